/*
 * Starts Weibo single sign-on and turns its three outcomes into listener calls: uid and token on a
 * valid session, a message on an invalid token or SDK exception, or a cancel. The SsoHandler is
 * created on the first login and then reused. onActivityResult forwards the activity result to
 * that same handler, so a result only reaches the SDK once login has run.
 */
package com.raldavik.login.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Weibo authorisation through the Weibo SDK (the Weibo client, or its web page when the client is
 * missing). The result goes to the WBCallbackListener; the owning activity must pass its
 * onActivityResult on.
 */
public class WeiboAPI {

	/**
	 * These three values build the AuthInfo handed to the SsoHandler.
	 */
	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	private static final String SCOPE = "all";

	private final Activity activity;
	private final WBCallbackListener listener;
	private SsoHandler ssoHandler;

	public WeiboAPI(Activity activity, WBCallbackListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void login() {
		// Reusing one handler keeps authorizeCallBack on the handler whose authorize call is
		// waiting for the result.
		if (ssoHandler == null) {
			ssoHandler = new SsoHandler(activity, new AuthInfo(activity, APP_KEY, REDIRECT_URL, SCOPE));
		}
		ssoHandler.authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
				// A bundle that parses to no token, or to a token whose session is not valid, is
				// reported as an exception with a fixed message rather than as complete.
				if (token != null && token.isSessionValid()) {
					listener.onWeiboComplete(token.getUid(), token.getToken());
				} else {
					listener.onWeiboException("微博授权失败");
				}
			}

			@Override
			public void onWeiboException(WeiboException e) {
				listener.onWeiboException(e.getMessage());
			}

			@Override
			public void onCancel() {
				listener.onWeiboCancel();
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that arrive before any login are dropped.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	public interface WBCallbackListener {

		void onWeiboComplete(String uid, String token);

		void onWeiboException(String msg);

		void onWeiboCancel();
	}
}
