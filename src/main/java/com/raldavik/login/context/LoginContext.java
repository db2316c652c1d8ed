/*
 * Process-wide singleton, built from the application context, through which the host app drives
 * the login SDK. It opens login pages by class name and keeps the app's IBase hooks and a
 * DeviceInfo holding the role and push tokens. Header and cookie calls go to HttpHelper, and
 * logout, login checks, user info and third-party binding go to LoginUtils. It holds a list of
 * LoginStatusObserver instances. The package-private loginSuccees, loginFail and cancel, and the
 * logout paths, notify every registered observer in registration order.
 */
package com.raldavik.login.context;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.raldavik.login.base.inf.IBase;
import com.raldavik.login.network.HttpHelper;
import com.raldavik.login.provider.GlobalProvider;
import com.raldavik.login.provider.LoginUrlProvider;
import com.raldavik.login.utils.LoginUtils;
import com.raldavik.login.widgets.CustomToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoginContext {

  public class IUIPage {

    public static final int DEFAULT_STATUS = 0;//默认状态
    public static final int KEEP_STATUS = 1;   //保持页面当前状态
  }

  public interface LoginStatusObserver {

    /**
     * message is the server's login answer (JSON text); cookies are the session cookies, each a
     * "name=value" text.
     */
    public void loginSuccess(String message, List<String> cookies);

    public void loginFail();

    public void logout();

    public void cancel();
  }

  /**
   * Always the application context, so the singleton keeps no Activity alive.
   */
  private Context mContext;
  private DeviceInfo mDeviceInfo;
  private IBase base;

  public static final String ACTION_TRY_LOGOUT = "action_try_logout";
  public static final String ACTION_ALLOW_LOGOUT = "action_allow_logout";
  public static final String ACTION_USER_INFO_CHANGED = "user_info_changed";

  /**
   * Holds no nulls and no duplicates, because registerLoginStatusObserver checks for both.
   */
  private List<LoginStatusObserver> mLoginStatusObserverList;

  /**
   * Opens the captcha login page; a non-Activity context makes openActivity add
   * FLAG_ACTIVITY_NEW_TASK.
   */
  public static void startLoginActivity(Context context) {
    openActivity(context, new GetByCaptcha().getTargetActivityName(), null);
  }

  /**
   * An empty uiType does nothing. Otherwise uiType is the class name of the login SDK page to
   * open.
   */
  public static void startLoginActivity(Activity activity, String uiType) {
    if (TextUtils.isEmpty(uiType)) {
      return;
    }
    openActivity(activity, uiType, null);
  }

  /**
   * Opens the page getActivity describes, with bundle (may be null) as the intent's extras.
   */
  public void startActivity(Activity activity, GetActivity getActivity, Bundle bundle) {
    Intent intent = new Intent();
    intent.setClassName(activity, getActivity.getTargetActivityName());
    if (bundle != null) {
      intent.putExtras(bundle);
    }
    // This runs after the caller's bundle has been copied, so any key it writes replaces the
    // bundle's value. For example, GetPwdModify's mobile wins over a "mobile" in the bundle.
    getActivity.putExtras(intent);
    activity.startActivity(intent);
  }

  private static void openActivity(Context context, String className, Bundle bundle) {
    Intent intent = new Intent();
    intent.setClassName(context, className);
    if (bundle != null) {
      intent.putExtras(bundle);
    }
    // Starting an Activity from a non-Activity context, such as the application context, needs
    // FLAG_ACTIVITY_NEW_TASK. An Activity context starts the page in its own task.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  private static LoginContext instance;

  /**
   * Created lazily under the class lock. Only the first caller's context is used, and only for its
   * application context; later contexts are ignored.
   */
  public static synchronized LoginContext getInstance(Context context) {
    if (instance == null) {
      instance = new LoginContext(context);
    }
    return instance;
  }

  private LoginContext(Context context) {
    mContext = context.getApplicationContext();
    mDeviceInfo = new DeviceInfo();
    mLoginStatusObserverList = new ArrayList<>();
  }

  /**
   * Prepares the SDK's HTTP client, which also holds the session cookies.
   */
  public void initSDK(Context context) {
    HttpHelper.getInstance(context);
  }

  /**
   * The app's lifecycle hooks, called by every login SDK screen.
   */
  public void setBaseListener(IBase base) {
    this.base = base;
  }

  IBase getBaseListener() {
    return base;
  }

  /**
   * The app's request headers, added to every login SDK request.
   */
  public void setHeaderListener(HttpHelper.LoginHeaderListener listener) {
    HttpHelper.getInstance(mContext).setHeaderListener(listener);
  }

  /**
   * The session cookies the SDK holds, each a "name=value" text.
   */
  public List<String> getCookies() {
    return HttpHelper.getInstance(mContext).getCookies();
  }

  /**
   * Hands the SDK the session cookies the app stored, each a "name=value" text.
   */
  public void setCookies(List<String> cookies) {
    HttpHelper.getInstance(mContext).setCookies(cookies);
  }

  /**
   * Each setter stores its value in the shared DeviceInfo and returns the singleton, so calls
   * chain, for example getInstance(ctx).setRole(r).setGetuiToken(t).
   */
  public LoginContext setRole(String role) {
    mDeviceInfo.setRole(role);
    return instance;
  }

  public LoginContext setIosToken(String iosToken) {
    mDeviceInfo.setIosToken(iosToken);
    return instance;
  }

  public LoginContext setGetuiToken(String getuiToken) {
    mDeviceInfo.setGetuiToken(getuiToken);
    return instance;
  }

  public LoginContext setUmengToken(String umengToken) {
    mDeviceInfo.setUmengToken(umengToken);
    return instance;
  }

  public LoginContext setMipushToken(String mipushToken) {
    mDeviceInfo.setMipushToken(mipushToken);
    return instance;
  }

  /**
   * A null observer or one already registered is ignored, so each observer gets every event once.
   */
  public void registerLoginStatusObserver(LoginStatusObserver observer) {
    if (observer != null && !mLoginStatusObserverList.contains(observer)) {
      mLoginStatusObserverList.add(observer);
    }
  }

  /**
   * Removes by identity (==), not equals, and only the first match. A null or unregistered
   * observer changes nothing.
   */
  public void unRegisterLoginStatusObserver(LoginStatusObserver observer) {
    if (observer == null) {
      return;
    }
    Iterator<LoginStatusObserver> iterator = mLoginStatusObserverList.iterator();
    while (iterator.hasNext()) {
      LoginStatusObserver loginStatusObserver = iterator.next();
      if (loginStatusObserver == observer) {
        iterator.remove();
        return;
      }
    }
  }

  /**
   * With an empty token or flag false, observers are told of logout locally and no server call is
   * made. Otherwise LoginUtils.logout runs, and observers plus a success toast follow only when
   * the status equals SUCCESS; any other status is ignored.
   */
  public void logout(String token, boolean flag) {
    if (TextUtils.isEmpty(token) || !flag) {
      for (LoginStatusObserver loginStatusObserver : mLoginStatusObserverList) {
        loginStatusObserver.logout();
      }
      return;
    }
    LoginUtils.logout(mContext, token, new LoginCallback() {
      @Override
      public void loginStatus(String message, int status) {
        if (status == LoginErrorCode.SUCCESS.getValue()) {
          for (LoginStatusObserver loginStatusObserver : mLoginStatusObserverList) {
            loginStatusObserver.logout();
          }
          CustomToast.show(mContext.getApplicationContext(), CustomToast.TYPE_SUCCESS, message);
        }
      }
    });
  }

  /**
   * 用户登出
   */
  public void logout(String token, LoginCallback callback) {
    LoginUtils.logout(mContext, token, callback);
  }

  /**
   * 检测登陆状态，若用户未登陆，提示用户登陆
   */
  public void checkLoginStatus() {
    // Only USER_NOT_LOGIN_ERROR triggers observer logout and a notice toast with the server's
    // message. Every other status, success included, does nothing.
    LoginUtils.checkLoginStatus(mContext, new LoginCallback() {
      @Override
      public void loginStatus(String msg, int status) {
        if (status == LoginErrorCode.USER_NOT_LOGIN_ERROR.getValue()) {
          for (LoginStatusObserver loginStatusObserver : mLoginStatusObserverList) {
            loginStatusObserver.logout();
          }
          CustomToast.show(mContext.getApplicationContext(), CustomToast.TYPE_NOTICE, msg);
        }
      }
    });
  }


  /**
   * 检测登陆状态
   */
  public void checkLoginStatus(LoginCallback callback) {
    LoginUtils.checkLoginStatus(mContext, callback);
  }

  /**
   * 获取用户Info
   */
  public void getUserInfo(LoginCallback callback) {
    LoginUtils.getUserInfo(mContext, callback);
  }

  /**
   * 获取用户Info
   */
  public void getUserInfoV2(LoginCallback callback) {
    // Same as getUserInfo, but passes the V2 user-info URL to LoginUtils.
    String url = LoginUrlProvider.getUserInfoUrlV2();
    LoginUtils.getUserInfo(mContext, callback, url);
  }

  public void bindWeixin(String code, LoginCallback callback) {
    LoginUtils.bindWeixin(mContext, code, callback);
  }

  public void bindWeibo(String accessToken, String uid, LoginCallback callback) {
    LoginUtils.bindWeibo(mContext, accessToken, uid, callback);
  }

  public void bindTaobao(String code, String state, LoginCallback callback) {
    LoginUtils.bindTaobao(mContext, code, state, callback);
  }

  /**
   * 设置地址ID
   */
  public void setLandmarkId(String landmarkId) {
    GlobalProvider.setLandmarkId(mContext, landmarkId);
  }

  public void showToast(int type, String msg) {
    CustomToast.show(mContext, type, msg);
  }

  DeviceInfo getDeviceInfo() {
    return mDeviceInfo;
  }

  /**
   * LoginHelper.loginSuccees calls this only after the message has passed its status check. The
   * raw JSON text and cookies are passed on unchanged.
   */
  void loginSuccees(String msg, List<String> cookies) {
    for (LoginStatusObserver loginStatusObserver : mLoginStatusObserverList) {
      loginStatusObserver.loginSuccess(msg, cookies);
    }
  }

  /**
   * Reached through LoginHelper.loginFail, which loginSuccees also calls when the answer is not a
   * valid success.
   */
  void loginFail() {
    for (LoginStatusObserver loginStatusObserver : mLoginStatusObserverList) {
      loginStatusObserver.loginFail();
    }
  }

  void cancel() {
    for (LoginStatusObserver loginStatusObserver : mLoginStatusObserverList) {
      loginStatusObserver.cancel();
    }
  }

}
