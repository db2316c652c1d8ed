/*
 * Provides the payment entry points of the IPay module; its lifecycle hooks and identifyRealName
 * are empty. sdgPay routes to the password-entry screen with type=pay. sdgPayWithoutPassword first
 * tries a signed confirmation without a password, reports the outcome on the
 * "sdg_pay_without_password" action (what 0 success, 1 fail), and on error codes 500 or 501
 * switches to the password screen or the password-setting page. queryStoreCard fetches card
 * balances and publishes them on "query_story_card" only when the reply is usable.
 */
package com.raldavik.apppay;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.bean.CommonResponse;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.runtime.IModule;
import com.raldavik.runtime.IPay;
import com.raldavik.runtime.Router;
import com.raldavik.security.Safe;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;

import java.util.HashMap;
import java.util.Map;

public class PayModule extends IModule implements IPay {

    @Override
    protected void appLaunch() {

    }

    @Override
    public void onCreate() {

    }

    @Override
    protected void enterForeground() {

    }

    @Override
    protected void enterBackground() {

    }

    @Override
    public void identifyRealName(Activity activity) {

    }

    @Override
    public String getName() {
        // Returns the interface's name, not this class's.
        return IPay.class.getName();
    }

    @Override
    public void sdgPay(Context context,String from, String orderInfo, String price) {
        // orderInfo is encoded so characters such as & or = inside it cannot split the query; the
        // other values are added as they are.
        String encodedOrderInfo = Uri.encode(orderInfo);
        Router.openUri(UrlProvider.UIR_PAY+ "?from="+from+"&orderInfo="+ encodedOrderInfo +"&price="+price+"&type=pay",context);

    }

    @Override
    public void sdgPayWithoutPassword(Context context, final String from,final String orderInfo,final String price) {
        // Same endpoint as the password payment, but without a "pwd" field.
        String gopayUrl = UrlProvider.getGoPayHttpsUrlPrefix() + "gopay/app/pay/confirm";
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("from", from);
        requestMap.put("orderInfo", orderInfo);

        String salt = PreferenceProvider.instance(context).getSalt();
        Map<String, Object> paramMap = Safe.getInstance().getPaySignature(requestMap, salt);
        // When the signature cannot be built, nothing is sent and the payment fails.
        if (paramMap == null) {
            SActionMessage msg = new SActionMessage();
            msg.what = 1;
            msg.msg = "fail";
            SActionManager.getInstance().triggerAction("sdg_pay_without_password", msg);
            return;
        }

        // The extra values passed to into match, in order, the trailing parameters of both
        // payWithoutPassword callbacks, so the two lists must change together.
        RequestBuilder.obtain().setUrl(gopayUrl).postFormEncode().addParams(paramMap)
                .into(this, "payWithoutPassword",context,from,orderInfo,price).buildJsonRequest(CommonResponse.class).send();


    }

    @NetworkCallback(name = "payWithoutPassword", type = ResponseType.SUCCESS)
    private void payWithoutPasswordSuccess(CommonResponse response,Context context,String from ,String orderInfo,String price) {
        SActionMessage msg = new SActionMessage();

        // A reply with a false status is reported as the same failure (what 1) as a failed
        // signature or an unhandled error code.
        if (response.isStatus()) {
            msg.what = 0;
            msg.msg = "success";
            SActionManager.getInstance().triggerAction("sdg_pay_without_password", msg);
        } else {
            msg.what = 1;
            msg.msg = "fail";
            SActionManager.getInstance().triggerAction("sdg_pay_without_password", msg);
        }

    }

    @NetworkCallback(name = "payWithoutPassword", type = ResponseType.FAILED)
    private void payWithoutPasswordFailed(CommonError error,Context context,String from,String orderInfo,String price) {
        // Code 500 falls back to the normal password payment; no "sdg_pay_without_password"
        // message is sent on this path.
        if(TextUtils.equals(error.getResponseCode(),"500")){
            sdgPay(context,from,orderInfo,price);
        }else if(TextUtils.equals(error.getResponseCode(),"501")){
            SActionMessage msg = new SActionMessage();
            SActionManager.getInstance().triggerAction("need_set_pwd_to_pay", msg);

            String encodedOrderInfo = Uri.encode(orderInfo);
            Router.openUri(UrlProvider.UIR_PAY_PWD_SET + "?from="+from+"&orderInfo="+ encodedOrderInfo +"&isFromPay=true" , context );
        }else {
            SActionMessage msg = new SActionMessage();

            msg.what = 1;
            msg.msg = "fail";
            SActionManager.getInstance().triggerAction("sdg_pay_without_password", msg);
        }

    }


    @Override
    public void queryStoreCard() {

        // A plain GET with no signed parameters.
        String url = UrlProvider.getGoPayHttpsUrlPrefix() + "gopay/app/account/security/queryStoreCard";
        RequestBuilder.obtain().get().setUrl(url)
                .into(this, "queryStoreCard").buildJsonRequest(StoreCardRes.class).send();
    }

    @NetworkCallback(name = "queryStoreCard", type = ResponseType.SUCCESS)
    private void queryStoreCardSuccess(StoreCardRes response) {

        // A null reply, a missing entry or a false status publishes nothing, so listeners get no
        // message in those cases.
        if(null != response && null != response.getEntry()) {
            SActionMessage msg = SActionMessage.obtain();
            if (response.isStatus()) {
                Bundle bundle = new Bundle();
                bundle.putInt("allBalance", response.getEntry().getAllBalance());
                bundle.putInt("availableBalance",response.getEntry().getAvailableBalance());
                bundle.putBoolean("isOpen",response.getEntry().isOpen());
                bundle.putString("status" , response.getEntry().getStatus());

                msg.argObject = bundle;

                SActionManager.getInstance().triggerAction("query_story_card", msg);
            }
        }
    }

    @NetworkCallback(name = "queryStoreCard", type = ResponseType.FAILED)
    private void queryStoreCardFailed(CommonError error) {
    }



}
