/*
 * Collects a six-digit payment password on a custom number keyboard and sends it to the payment
 * service, either to confirm a payment or to turn on password-free payment, depending on the
 * route's "type" parameter. Key presses fill the six boxes in order through currentIndex and the
 * password buffer, and the sixth digit triggers the request for that type. Server replies come
 * back through the @NetworkCallback methods, which either finish the screen or go through
 * showErrorInfo. Payment outcomes for the "pay" type are published as "sdg_pay" actions with msg
 * "success", "cancel" or "fail".
 */
package com.raldavik.apppay;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.bean.CommonResponse;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.runtime.Router;
import com.raldavik.security.Safe;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.view.SDialog;
import com.raldavik.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class PayActivity extends Activity implements XNumberKeyboardView.IOnKeyboardListener {

    private TextView[] tvList;
    private XNumberKeyboardView keyboardView;
    /**
     * Digits typed so far, in order; when the two stay in step its length is currentIndex + 1.
     */
    private StringBuilder password = new StringBuilder();
    private TextView tvForget;
    private ImageView mBack;

    private String type;
    private String fromString;
    private String orderInfo;
    private boolean isNoPwdToPay = false;
    /**
     * Index of the last filled box, from -1 (nothing typed) to 5 (all six boxes filled).
     */
    private int currentIndex = -1;
    /**
     * Set by the 503 and 502 error paths and passed to the password-setting route; nothing here
     * sets it back to false.
     */
    private boolean isChangePwd = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity);

        Uri uri = Router.getUri(this);

        type = uri.getQueryParameter("type");
        fromString =  uri.getQueryParameter("from");
        orderInfo = uri.getQueryParameter("orderInfo");
        // The decoded value replaces the one read on the line above.
        orderInfo = Uri.decode(uri.getQueryParameter("orderInfo"));

        keyboardView = (XNumberKeyboardView) this.findViewById(R.id.view_keyboard);
        keyboardView.setIOnKeyboardListener(this);

        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel is announced only for a payment, so callers waiting on "sdg_pay" are not
                // left without an outcome; other types just close.
                if(TextUtils.equals(type,"pay")) {
                    SActionMessage actionMessage = new SActionMessage();
                    actionMessage.msg  = "cancel";
                    SActionManager.getInstance().triggerAction("sdg_pay",actionMessage);
                }
                finish();
            }
        });

        TextView textView = (TextView) findViewById(R.id.title);

        if (TextUtils.equals(type, "pay")) {
            textView.setText("请输入支付密码完成支付");
        } else {
            textView.setText("请输入支付密码");
        }

        // Box i shows digit i of the password, so the array order must match the typing order.
        tvList = new TextView[6];
        tvList[0] = (TextView) this.findViewById(R.id.tv_pass1);
        tvList[1] = (TextView) this.findViewById(R.id.tv_pass2);
        tvList[2] = (TextView) this.findViewById(R.id.tv_pass3);
        tvList[3] = (TextView) this.findViewById(R.id.tv_pass4);
        tvList[4] = (TextView) this.findViewById(R.id.tv_pass5);
        tvList[5] = (TextView) this.findViewById(R.id.tv_pass6);

        tvForget = (TextView) this.findViewById(R.id.tv_forgetPwd);
        tvForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This always asks for a password change, whatever error state the screen is in.
                Router.openUri(UrlProvider.UIR_PAY_PWD_SET + "?isChangePwd=true" , PayActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Empties every box and the buffer each time the screen returns to the front, for example
        // after coming back from the password-setting page. With currentIndex 5 the loop clears
        // boxes 5 to 0 and ends at -1.
        while (currentIndex - 1 >= -1) {
            tvList[currentIndex--].setText("");
            int length = password.length();
            if (length - 1 >= 0) {
                password.delete(length - 1, length);
            }
        }
    }


    @Override
    public void onInsertKeyEvent(String text) {
        // Accepts a digit only while fewer than six are entered: at currentIndex 4 the fifth box
        // is filled, this key fills box 5, and further keys are ignored.
        if (currentIndex >= -1 && currentIndex < 5) {
            tvList[++currentIndex].setText(text);

            password.append(text);
            // Submits as soon as the sixth digit lands; for a type other than "pay" or "openNoPwd"
            // nothing is sent.
            if (currentIndex == 5 && password.length() == 6) {
                if(TextUtils.equals(type, "pay")) {
                    pay();
                }else if (TextUtils.equals(type,"openNoPwd")){
                    setNoPwdToPay();
                }
            }
        }
    }

    @Override
    public void onDeleteKeyEvent() {
        // Does nothing when currentIndex is -1, so a delete on an empty entry cannot index box -1
        // or shorten an empty buffer.
        if (currentIndex - 1 >= -1) {
            tvList[currentIndex--].setText("");
            int length = password.length();
            if (length - 1 >= 0) {
                password.delete(length - 1, length);
            }
        }
    }

    private void pay() {
        // The request carries the typed password with the route's "from" and the decoded
        // orderInfo.
        String gopayUrl = UrlProvider.getGoPayHttpsUrlPrefix() + "gopay/app/pay/confirm";
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("pwd", password.toString());
        requestMap.put("from", fromString);
        requestMap.put("orderInfo", orderInfo);

        String salt = PreferenceProvider.instance(this).getSalt();
        // The form fields are signed with the stored salt. The result arrives at the callbacks
        // named "pay"; when the signature cannot be built, nothing is sent and the payment fails.
        Map<String, Object> paramMap = Safe.getInstance().getPaySignature(requestMap, salt);
        if (paramMap == null) {
            // Passing a null code sends showErrorInfo to its generic branch, which reports "fail",
            // shows a toast and closes the screen.
            showErrorInfo("出错了！", null, "出错了！");
            return;
        }

        RequestBuilder.obtain().setUrl(gopayUrl).postFormEncode().addParams(paramMap).into(this, "pay").buildJsonRequest(CommonResponse.class).send();
    }

    @NetworkCallback(name = "pay", type = ResponseType.SUCCESS)
    private void paySuccess(CommonResponse response) {
        // A reply can arrive without a network failure yet still carry a false status; those go to
        // showErrorInfo with the server's code.
        if (response.isStatus()) {
            ToastUtils.show(PayActivity.this, ToastUtils.TYPE_SUCCESS, "支付成功！");

            SActionMessage actionMessage = new SActionMessage();
            actionMessage.msg  = "success";
            SActionManager.getInstance().triggerAction("sdg_pay",actionMessage);

            finish();
        } else {
            showErrorInfo(response.getMessage(), response.getResponseCode(), response.getMessage());
        }
    }

    @NetworkCallback(name = "pay", type = ResponseType.FAILED)
    private void payFailed(CommonError error) {
        showErrorInfo(error.getMessage(), error.getResponseCode(), error.getMessage());
    }

    /**
     * Picks the dialog buttons from the server code: 503 and 502 offer recovery and mark the
     * change as a reset, 501 offers first-time setup. Any other code, null included, reports
     * "fail" and closes the screen without a dialog.
     */
    private void showErrorInfo(String message, final String responseCode, String errorDetail) {
        String ok;
        String cancel;

        if (TextUtils.equals(responseCode, "503")) {
            ok = "找回密码";
            cancel = "取消";
            isChangePwd = true;
        } else if (TextUtils.equals(responseCode, "501")) {
            ok = "设置密码";
            cancel = "取消";
        } else if(TextUtils.equals(responseCode,"502")){
            ok = "忘记密码";
            cancel = "重新输入";
            isChangePwd = true;
        }else {

            // 其他错误，支付失败
            SActionMessage actionMessage = new SActionMessage();
            actionMessage.msg  = "fail";
            SActionManager.getInstance().triggerAction("sdg_pay",actionMessage);

            ToastUtils.show(this, ToastUtils.TYPE_SUCCESS, "支付失败！");
            finish();
            return;
        }

        // The dialog shows only message; errorDetail is not used.
        SDialog dialog = new SDialog(PayActivity.this, 8);
        dialog.setTitle("温馨提示");
        dialog.setDialogContent(message);
        dialog.setDialogOkAndCancelButton(ok, cancel);

        dialog.setDialogListener(new SDialog.DialogListener() {
            @Override
            public void whichClick(int which) {
                // A click value of 1 opens the password-setting page; any other value is handled
                // below.
                if (which == 1) {
                    Router.openUri(UrlProvider.UIR_PAY_PWD_SET + "?isChangePwd="+ isChangePwd, PayActivity.this);
                } else {
                    // For 503 and 501 the second button ends the flow, and cancel is announced
                    // only for a payment, as with the back button.
                    if (TextUtils.equals(responseCode, "503")
                            || TextUtils.equals(responseCode, "501")) {
                        if(TextUtils.equals(type,"pay")) {
                            SActionMessage actionMessage = new SActionMessage();
                            actionMessage.msg = "cancel";
                            SActionManager.getInstance().triggerAction("sdg_pay", actionMessage);
                        }
                        finish();

                    //取消重新输入
                    } else {
                        // For 502 the input is cleared so the user can type again; the buffer is
                        // emptied in one step after the boxes rather than digit by digit.
                        while (currentIndex - 1 >= -1) {
                            tvList[currentIndex--].setText("");
                        }

                        password.delete(0, password.length());
                    }
                }
            }
        });
    }

    /**
     * Sends the password alone, signed with the stored salt, to turn on password-free payment.
     */
    private void setNoPwdToPay() {
        String gopayUrl = UrlProvider.getGoPayHttpsUrlPrefix() + "gopay/app/account/security/openNoNeedPwdForPay";
        Map<String, String> map = new HashMap<String, String>();
        map.put("pwd", password.toString());

        String salt = PreferenceProvider.instance(this).getSalt();
        Map<String, Object> paramMap = Safe.getInstance().getPaySignature(map, salt);

        // Unlike pay, a failed signature shows an error toast and closes here without publishing
        // any "sdg_pay" action.
        if(paramMap == null) {
            ToastUtils.show(this,ToastUtils.TYPE_ERROR,"出错了！");
            finish();
            return;
        }

        RequestBuilder.obtain().setUrl(gopayUrl).postFormEncode().addParams(paramMap)
                .into(this, "setNoPwdToPay").buildJsonRequest(CommonResponse.class).send();
    }

    @NetworkCallback(name = "setNoPwdToPay", type = ResponseType.SUCCESS)
    private void setNoPwdToPaySuccess(CommonResponse response) {
        // On success the screen closes with a toast; a false status uses the same code-based
        // handling as a payment.
        if(response.isStatus()) {
            ToastUtils.show(this, ToastUtils.TYPE_SUCCESS, "已开启免密支付！");
            finish();
        } else {
            showErrorInfo(response.getMessage(), response.getResponseCode(), response.getMessage());
        }
    }

    @NetworkCallback(name = "setNoPwdToPay", type = ResponseType.FAILED)
    private void setNoPwdToPayFailed(CommonError error) {
        // Network failures get the same code-based handling as a false status.
        showErrorInfo(error.getMessage(), error.getResponseCode(), error.getMessage());
    }


}
