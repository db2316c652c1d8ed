package com.raldavik.login.thirdparty;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.session.model.Session;

/**
 * Taobao authorisation through the Alibaba (Baichuan) login service. The result goes to the
 * TBCallbackListener; the owning activity must pass its onActivityResult on.
 */
public class TaobaoAPI {

	private final Activity activity;
	private final TBCallbackListener listener;

	public TaobaoAPI(Activity activity, TBCallbackListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * Fails at once when the login service is not there (the SDK was not initialised).
	 */
	public void login() {
		LoginService loginService = AlibabaSDK.getService(LoginService.class);
		if (loginService == null) {
			listener.onTaobaoFailure(-1, "淘宝授权服务不可用");
			return;
		}
		loginService.showLogin(activity, new LoginCallback() {
			@Override
			public void onSuccess(Session session) {
				String nick = session.getUser() == null ? null : session.getUser().nick;
				listener.onTaobaoSuccess(session.getUserId(), nick, session.getAuthorizationCode());
			}

			@Override
			public void onFailure(int code, String msg) {
				listener.onTaobaoFailure(code, msg);
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		CallbackContext.onActivityResult(requestCode, resultCode, data);
	}

	public interface TBCallbackListener {

		void onTaobaoSuccess(String userId, String nick, String authCode);

		void onTaobaoFailure(int code, String msg);
	}
}
