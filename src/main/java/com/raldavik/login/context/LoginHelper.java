/*
 * Static bridge between the login pages and the LoginContext singleton. loginSuccees checks the
 * server's JSON answer, then saveLoginInfo stores the salt, profile and login flag in
 * PreferenceProvider, binds the mobile to the push module and broadcasts user_info_changed. After
 * that, login_status_changed is broadcast through SActionManager and LoginContext's observers are
 * notified. A null, unparsable or false-status answer leads to loginFail instead.
 */
package com.raldavik.login.context;

import android.content.Context;
import android.os.Bundle;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.login.base.inf.IBase;
import com.raldavik.runtime.IPush;
import com.raldavik.runtime.ModuleManager;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.company.sdk.util.JsonMapper;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginHelper {

  public static final String ACTION_USER_INFO_CHANGED = "user_info_changed";

  /**
   * The app's hooks given to LoginContext.setBaseListener; null when the app gave none.
   */
  public static IBase getBaseImpl(Context context) {
    return LoginContext.getInstance(context).getBaseListener();
  }

  public static DeviceInfo getDeviceInfo(Context context) {
    return LoginContext.getInstance(context).getDeviceInfo();
  }

  /**
   * Login info is saved only when msg parses as JSON with status true. Parse errors are printed
   * and swallowed. cookies are the session cookies of this login.
   */
  public static void loginSuccees(Context context, String msg, List<String> cookies) {
    // ok becomes true once status is true and saveLoginInfo returns. saveLoginInfo catches its own
    // exceptions, so a malformed entry does not turn a true status into a failure.
    boolean ok = false;
    if (msg != null) {
      try {
        JSONObject msgJsonObj = new JSONObject(msg);
        // A missing or non-boolean "status" throws into the catch, which leads to the failure
        // path. For example, {"status":false} fails, while {"status":true,...} saves and succeeds.
        boolean status = msgJsonObj.getBoolean("status");
        if (status) {
          saveLoginInfo(context, msgJsonObj);
          ok = true;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // When msg is null, unparsable, or reports status false, the login is reported as failed.
    if (!ok) {
      loginFail(context);
      return;
    }
    // The app-wide action fires with "true" before the LoginContext observers receive the message
    // and cookies.
    LoginHelper.notifyLoginStatusChanged(true);
    LoginContext.getInstance(context).loginSuccees(msg, cookies);
  }

  public static void loginFail(Context context) {
    LoginContext.getInstance(context).loginFail();
  }

  public static void cancel(Context context) {
    LoginContext.getInstance(context).cancel();
  }

  /**
   * 保存用户登录信息
   *
   * @param msgJsonObj 用户返回信息
   */
  private static void saveLoginInfo(Context context, JSONObject msgJsonObj) {
    try {
      // entry is read as text and parsed again; a missing entry or sk throws before anything is
      // stored.
      String entryStr = msgJsonObj.getString("entry");
      JSONObject entry = new JSONObject(entryStr);
      boolean isNewUser;
      // A missing or null isNewUser counts as false.
      if (!entry.isNull("isNewUser")) {
        isNewUser = entry.getBoolean("isNewUser");
      } else {
        isNewUser = false;
      }
      String salt = entry.getString("sk");

      PreferenceProvider preferenceProvider = PreferenceProvider.instance(context);
      // Steps run in order, so an exception after setSalt leaves the earlier values stored and
      // skips the later ones, setIsLogin included.
      preferenceProvider.setSalt(salt);

      String userInfoStr = entry.getString("userInfo");
      Map userInfoMap = JsonMapper.json2map(userInfoStr);
      String userNick = (String) userInfoMap.get("userNick");
      String userAvatar = (String) userInfoMap.get("avatar");
      // String.valueOf turns a missing mobile or userId into the text "null" and a number into its
      // decimal text. userNick and avatar are cast instead and stay null when missing.
      String mobile = String.valueOf(userInfoMap.get("mobile"));
      String userId = String.valueOf(userInfoMap.get("userId"));
      preferenceProvider.setUserNick(userNick);
      preferenceProvider.setUserAvatar(userAvatar);
      preferenceProvider.setUserId(userId);
      preferenceProvider.setMobile(mobile);
      preferenceProvider.setIsNewUser(isNewUser);
      preferenceProvider.setIsLogin(true);

      // The push binding is skipped when no IPush module is registered.
      IPush push = ModuleManager.getModule(IPush.class);
      if (push != null) {
        push.bindData("pushPhone", mobile);
      }
      // Keys read by user_info_changed listeners: login, userNick, mobile, avatar, and logoPath,
      // the locally stored icon path.
      Bundle bundle = new Bundle();
      bundle.putBoolean("login", true);
      bundle.putString("userNick", userNick);
      bundle.putString("mobile", mobile);
      bundle.putString("avatar", userAvatar);
      bundle.putString("logoPath", preferenceProvider.getUserIconLocalPath());
      LoginHelper.notifyUserInfoChanged(bundle);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * The bundle travels as argObject under "user_info_changed", the same text as LoginContext's
   * constant.
   */
  public static void notifyUserInfoChanged(Bundle argObject) {
    SActionMessage message = new SActionMessage();
    message.argObject = argObject;
    SActionManager.getInstance().triggerAction(ACTION_USER_INFO_CHANGED, message);
  }

  /**
   * The login flag is carried as the text "true" or "false" in msg.
   */
  public static void notifyLoginStatusChanged(boolean isLogin) {
    SActionMessage message = new SActionMessage();
    message.msg = String.valueOf(isLogin);
    SActionManager.getInstance().triggerAction("login_status_changed", message);
  }
}
