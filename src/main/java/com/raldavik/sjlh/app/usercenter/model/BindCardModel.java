/*
 * Fetches the user's member profile and broadcasts it as a "show_bind_card" action, opening
 * BindCardActivity when no card is bound and the fetch came from a login. One lazily created
 * instance watches "login_status_changed"; registerLoginWatcher or requestMemberInfo must create
 * it first, and the network responses reach the "getMyProfile" success or failure method by name.
 */
package com.raldavik.sjlh.app.usercenter.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.sjlh.app.usercenter.activity.BindCardActivity;
import com.raldavik.sjlh.app.usercenter.bean.IdCardProfile;
import com.raldavik.sjlh.common.base.UrlProvider;

public class BindCardModel implements SActionManager.SActionWatcher {
	/**
	 * Whichever of registerLoginWatcher or requestMemberInfo runs first supplies the Context;
	 * Contexts passed on later calls are ignored.
	 */
	private static BindCardModel instance;
	private Context mContext;

	private BindCardModel(Context context, boolean isRequest) {
		this.mContext = context.getApplicationContext();
	}

	@Override
	public void onTrigger(String name, SActionMessage msg) {
		// Boolean.valueOf(String) is true only for "true" in any letter case and false for null,
		// so a logout message sends no request.
		if (TextUtils.equals(name, "login_status_changed")
				&& Boolean.valueOf(msg.msg)) {
			updateBindCard(true);
		}
	}

	private void updateBindCard(boolean isGoBindCard) {
		String url = getUserProfileUrl();
		// isGoBindCard comes back as the second parameter of both getMyProfile callbacks; only
		// this login path passes true, the static request paths pass false.
		RequestBuilder.obtain().get().setUrl(url)
				.into(this, "getMyProfile", isGoBindCard)
				.buildJsonRequest(IdCardProfile.class).send();
	}

	@NetworkCallback(name = "getMyProfile", type = ResponseType.SUCCESS)
	private void getMyProfileSuccess(IdCardProfile data, boolean isGoBindCard) {

		// A null body or null entry broadcasts nothing at all, unlike the failure path below.
		if (data != null && data.getEntry() != null) {

			SActionMessage msg = SActionMessage.obtain();
			IdCardProfile.IdCardProfileEntry entry = data.getEntry();

			final String cardNo = entry.getCardNo();
			Bundle bundle = null;
			// what = 1 needs both a true status and a non-empty card number, and only then does
			// the bundle carry cardType and accountId; otherwise what = 0 with points, coupon and
			// coinNum only.
			if (data.isStatus() && !TextUtils.isEmpty(cardNo)) {
				msg.what = 1;
				bundle = new Bundle();
				bundle.putInt("cardType", entry.getCardType());
				bundle.putString("accountId", cardNo);
				bundle.putLong("points", entry.getPoints());
				bundle.putInt("coupon", entry.getTotalCouponsNum());
				bundle.putLong("coinNum", entry.getCoinNum());
				msg.argObject = bundle;
			} else {
				msg.what = 0;
				bundle = new Bundle();
				bundle.putLong("points", entry.getPoints());
				bundle.putInt("coupon", entry.getTotalCouponsNum());
				bundle.putLong("coinNum", entry.getCoinNum());
				msg.argObject = bundle;

				if (isGoBindCard) {
					startBindCard(mContext, true);
				}
			}

			SActionManager.getInstance().triggerAction("show_bind_card",
					msg);
		}
	}

	@NetworkCallback(name = "getMyProfile", type = ResponseType.FAILED)
	private void getMyProfileFailed(CommonError error, boolean isGoBindCard) {

		// No argObject is set here, so show_bind_card listeners must handle what = 0 with no
		// bundle attached.
		SActionMessage msg = SActionMessage.obtain();
		msg.what = 0;
		SActionManager.getInstance().triggerAction("show_bind_card", msg);
	}

	public static String getBindCardUrl() {
		return UrlProvider.getUrlPrefix()
				+ "kamember/api/ka/lianhua_bind_card.do";
	}

	public static String getUserProfileUrl() {
		return UrlProvider.getUrlPrefix() + "kamember/api/user/myprofile.do";
	}

	public static void registerLoginWatcher(Context context, boolean isRequest) {
		if (instance == null) {
			instance = new BindCardModel(context, isRequest);
		}
		SActionManager.getInstance().registerActionWatch(instance,
				"login_status_changed");

		if (isRequest) {
			instance.updateBindCard(false);
		}

	}
	
	public static void requestMemberInfo(Context context){
		if (instance == null) {
			instance = new BindCardModel(context, true);
		}
		instance.updateBindCard(false);
	}

	public static void unRegisterWatcher() {
		if (instance == null) {
			return;
		}
		SActionManager.getInstance().unregisterActionWatch(instance);
	}

	public static void startBindCard(Context context, boolean isFromLogin) {

		Intent intent = new Intent(context, BindCardActivity.class);
		intent.putExtra("extra_from_login", isFromLogin);
		// Required because the Context may be the application context, which cannot start an
		// activity outside a task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
