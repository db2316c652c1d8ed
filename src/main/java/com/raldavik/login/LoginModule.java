/*
 * Implements ILogin by keeping login state in PreferenceProvider and sending three requests (user
 * info, logout, login check) through RequestBuilder. Each request passes a name to into(...), and
 * the result comes back to the methods whose @NetworkCallback carries that name and result type,
 * plus any extra arguments given to into. Outcomes are published through SActionManager under
 * "user_info_changed", "logout_msg", "check_login_status" and SAction.ACTION_LOGIN_CHANGED.
 * logOutSuccess also acts as the local logout: called with nulls, it clears the stored state
 * without sending "logout_msg".
 */
package com.raldavik.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.raldavik.glue.SAction;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.login.bean.LoginUserInfo;
import com.raldavik.login.context.LoginErrorCode;
import com.raldavik.login.provider.LoginUrlProvider;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.bean.CommonResponse;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.publiclib.Constants;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.ILogin;
import com.raldavik.runtime.IModule;
import com.raldavik.runtime.IPush;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.TraceBuilder;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.company.sdk.util.JsonMapper;

import java.util.Map;

import org.json.JSONObject;

public class LoginModule extends IModule implements ILogin {

    /**
     * Holds a JSON form of LoginUserInfo (encrypted user info and iv); logout sets it to "".
     */
    private static final String KEY_LOGIN_USER_INFO = "loginUserInfo";
    /**
     * Set to true only by getUserInfoSuccess and to false only by logOutSuccess; getIsLogin reads
     * it.
     */
    private static final String KEY_IS_LOGIN = "user_isLogin";
    /**
     * Logout does not clear this key, nor nick, avatar or has_pwd, so they keep the last user's
     * values.
     */
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NICK = "user_nick";
    private static final String KEY_USER_AVATAR = "user_avatar";
    private static final String KEY_MOBILE = "mobile";
    /**
     * Written here only when cleared on logout.
     */
    private static final String KEY_USER_ICON_LOCAL_PATH = "user_icon_local_path";
    private static final String KEY_HAS_PWD = "has_pwd";

    /**
     * The lifecycle hooks do nothing; all work starts from ILogin calls.
     */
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
    protected void appLaunch() {

    }

    @Override
    public boolean getIsLogin(Context context) {
        // Reads the stored flag only and sends no request, so it can lag behind the server.
        return PreferenceProvider.instance(context).getBooleanValue(KEY_IS_LOGIN);
    }

    @Override
    public void getUserInfo() {
        String url = LoginUrlProvider.getUserInfoUrlV2();
        // The raw response string goes to getUserInfoSuccess; failures go to getUserInfoFailed.
        RequestBuilder.obtain()
                .get()
                .setUrl(url)
                .addParam("kaId", Constants.getKAId())
                .into(this, "getUserInfo")
                .buildStringRequest()
                .send();
    }

    @NetworkCallback(name = "getUserInfo", type = ResponseType.SUCCESS)
    public void getUserInfoSuccess(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing "status" throws, and the catch below then skips all saving and
            // broadcasting.
            boolean islogin = jsonObject.getBoolean("status");
            boolean hasPwd = false;
            if (islogin) {

                // "entry" must hold "userInfo" (a JSON string parsed a second time),
                // "encryptedUserInfo" and "iv".
                JSONObject jsonObject2 = jsonObject.getJSONObject("entry");// 信息

                // 解析用户信息
                Map<String, Object> userInfo = JsonMapper.json2map(jsonObject2
                        .getString("userInfo"));

                String nick = (String) userInfo.get("userNick");
                String avatar = (String) userInfo.get("avatar");
                String phone = (String) userInfo.get("mobile");
                String userId = (String) userInfo.get("userId");
                // A missing or non-Boolean hasPwd throws here, so nothing below runs and the
                // stored state stays as it was.
                hasPwd = (Boolean) userInfo.get("hasPwd");

                // 保存信息
                LoginUserInfo loginUserInfo = new LoginUserInfo();
                loginUserInfo.setEncryptedUserInfo(jsonObject2
                        .getString("encryptedUserInfo"));
                loginUserInfo.setIv(jsonObject2.getString("iv"));

                String json = JSON.toJSONString(loginUserInfo);
                PreferenceProvider preferenceProvider = PreferenceProvider.instance(mContext);
                preferenceProvider.setStringValue(KEY_LOGIN_USER_INFO, json);
                preferenceProvider.setStringValue(KEY_USER_NICK, nick);
                preferenceProvider.setBooleanValue(KEY_IS_LOGIN, true);

                // 获取失败的情况下，不要覆盖原来的用户唯一 ID
                if (!TextUtils.isEmpty(avatar)) {
                    preferenceProvider
                            .setStringValue(KEY_USER_AVATAR, avatar);
                }
                if (!TextUtils.isEmpty(userId)) {
                    preferenceProvider.setStringValue(KEY_USER_ID, userId);
                }
                preferenceProvider.setStringValue(KEY_MOBILE, phone);
                preferenceProvider.setBooleanValue(KEY_HAS_PWD, hasPwd);
                // hasPwd is stored twice: under KEY_HAS_PWD and through setIsSetPwd.
                PreferenceProvider.instance(mContext).setIsSetPwd(hasPwd);


                Bundle bundle = new Bundle();
                bundle.putBoolean("login", true);
                bundle.putString("userNick", nick);
                bundle.putString("mobile", phone);
                bundle.putString("avatar", avatar);
                bundle.putBoolean("hasPwd", hasPwd);
                // Listeners get a Bundle with login, userNick, mobile, avatar and hasPwd; the
                // message's what is left at its default.
                notifyActionNyBundle(bundle, "user_info_changed");

                // bind push info
                IPush iPush = ModuleManager.getModule(IPush.class);
                // The push module is optional; without one, binding is skipped.
                if (iPush != null) {
                    iPush.bindData("pushPhone", phone);
                    iPush.bindAccount();
                }
                TraceBuilder builder = TraceBuilder.obtain();
                builder.phone(phone);
                AppTraceTool.build(builder);
            } else {
                // A false status is handled as a local logout: ACTION_LOGIN_CHANGED fires, then
                // "user_info_changed" fires twice, first with the full emptied Bundle and then
                // with only login=false.
                logOutSuccess(null, null);
                Bundle bundle = new Bundle();
                bundle.putBoolean("login", false);
                notifyActionNyBundle(bundle, "user_info_changed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NetworkCallback(name = "getUserInfo", type = ResponseType.FAILED)
    private void getUserInfoFailed(CommonError commonError) {

    }

    @Override
    public void logOut(String message) {
        String url = LoginUrlProvider.getLogoutUrl();
        RequestBuilder.obtain()
                .postJson()
                .setUrl(url)
                .addParam("role", "buyer")
                .addParam("kaId", Constants.getKAId())
                .into(this, "logOut", message)
                .buildJsonRequest(CommonResponse.class)
                .send();
    }

    @NetworkCallback(name = "logOut", type = ResponseType.SUCCESS)
    public void logOutSuccess(CommonResponse commonResponse, String message) {

        // The message carries the string "false", not a Boolean.
        notifyLoginStatusChanged(false);

        PreferenceProvider preferenceProvider = PreferenceProvider.instance(mContext);
        preferenceProvider.setBooleanValue(KEY_IS_LOGIN, false);
        preferenceProvider.setStringValue(KEY_LOGIN_USER_INFO, "");
        preferenceProvider.setStringValue(KEY_MOBILE, "");
        preferenceProvider.setStringValue(KEY_USER_ICON_LOCAL_PATH, "");


        Bundle bundle = new Bundle();
        bundle.putBoolean("login", false);
        bundle.putString("userNick", "");
        bundle.putString("mobile", "");
        bundle.putString("avatar", "");
        bundle.putBoolean("hasPwd", false);
        SActionMessage actionMessage = new SActionMessage();
        // what=0 here; notifyActionNyBundle leaves it unset.
        actionMessage.what = 0;
        actionMessage.argObject = bundle;
        SActionManager.getInstance().triggerAction("user_info_changed", actionMessage);

        // A null response (a local logout) sends no "logout_msg". Otherwise the caller's text
        // wins: logOut("Bye") reports "Bye", and logOut("") reports the server's message.
        if (commonResponse != null) {
            if (TextUtils.isEmpty(message)) {
                notifyLogOutStatus(0, commonResponse.getMessage());
            } else {
                notifyLogOutStatus(0, message);
            }
        }
        // clear push phone
        IPush iPush = ModuleManager.getModule(IPush.class);
        if (iPush != null) {
            iPush.bindData("pushPhone", "");
            // Unbinding mirrors bindAccount in getUserInfoSuccess, so push stops targeting the old
            // phone.
            iPush.unBindAccount();
        }

        TraceBuilder builder = TraceBuilder.obtain();
        builder.phone("");
        AppTraceTool.build(builder);
    }

    @NetworkCallback(name = "logOut", type = ResponseType.FAILED)
    private void logOutFailed(CommonError commonError, String message) {
        if (TextUtils.isEmpty(message)) {
            // what=1 marks a failed logout; nothing local is cleared, so the user stays logged in.
            notifyLogOutStatus(1, commonError.getMessage());
        } else {
            notifyLogOutStatus(1, message);
        }
    }

    @Override
    public void checkLoginStatus(String message) {
        String url = LoginUrlProvider.getLoginStatusUrl();
        RequestBuilder.obtain()
                .get()
                .setUrl(url)
                .addParam("kaId", Constants.getKAId())
                .into(this, "checkLoginStatus", message)
                .buildJsonRequest(CommonResponse.class)
                .send();
    }

    @NetworkCallback(name = "checkLoginStatus", type = ResponseType.SUCCESS)
    public void checkLoginStatusSuccess(CommonResponse commonResponse, String message) {
        // what=0 means the server accepted the session; the caller's message is passed back
        // unchanged.
        notifyCheckLoginStatus(0, message);
    }

    @NetworkCallback(name = "checkLoginStatus", type = ResponseType.FAILED)
    public void checkLoginStatusFailed(CommonResponse commonResponse, String message) {
        // The response code is a string parsed here; a non-numeric code throws
        // NumberFormatException. On the not-logged-in code, listeners get what=1 before local
        // state is cleared; any other code gives what=2 with the server's message.
        if (Integer.valueOf(commonResponse.getResponseCode()) == LoginErrorCode.USER_NOT_LOGIN_ERROR.getValue()) {
            notifyCheckLoginStatus(1, message);
            logOutSuccess(null, null);
        } else {
            notifyCheckLoginStatus(2, commonResponse.getMessage());
        }
    }

    @Override
    public String getName() {
        // Returns the interface's name, not this class's name.
        return ILogin.class.getName();
    }

    private void notifyLogOutStatus(int what, String msg) {
        SActionMessage actionMessage = new SActionMessage();
        actionMessage.what = what;
        actionMessage.msg = msg;

        SActionManager.getInstance().triggerAction("logout_msg", actionMessage);
    }

    private void notifyCheckLoginStatus(int what, String msg) {
        SActionMessage actionMessage = new SActionMessage();
        actionMessage.what = what;
        actionMessage.msg = msg;

        SActionManager.getInstance().triggerAction("check_login_status", actionMessage);
    }

    private void notifyActionNyBundle(Bundle obj, String action) {
        SActionMessage actionMessage = new SActionMessage();
        actionMessage.argObject = obj;

        SActionManager.getInstance().triggerAction(action, actionMessage);
    }

    private void notifyLoginStatusChanged(boolean isLogin) {
        SActionMessage message = new SActionMessage();
        // Sends isLogin as text; this file only ever sends "false".
        message.msg = String.valueOf(isLogin);
        SActionManager.getInstance().triggerAction(SAction.ACTION_LOGIN_CHANGED, message);
    }
}
