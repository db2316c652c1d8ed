/*
 * Wraps the WeChat SDK for login: one static IWXAPI is created and registered with the app id on
 * first use, isSurportWeixin checks that WeChat is installed and supports the API and shows a
 * toast when either check fails, and wxLogin sends an authorization request only after that check
 * passes.
 */
package com.raldavik.login.thirdparty;

import android.content.Context;
import android.widget.Toast;

import com.raldavik.login.R;
import com.raldavik.publiclib.Constants;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXAPI{

	private static IWXAPI api;
	
	private static void registerWX(Context context){
		api = WXAPIFactory.createWXAPI(context, Constants.getWXAppId(), false);
		api.registerApp(Constants.getWXAppId());
	}
	
	public static boolean isSurportWeixin(Context context){
    	if (!isWXAppInstalled(context)){
    		Toast.makeText(context, R.string.uninstall_weixin_tips, Toast.LENGTH_SHORT).show();
    		return false;
    	}else if(!api.isWXAppSupportAPI()){
    		Toast.makeText(context, R.string.low_weixin_version, Toast.LENGTH_SHORT).show();
    		return false;
    	}
    	return true;
    }
	
	public static boolean isWXAppInstalled(Context context){
		// Lazy creation happens here, and isSurportWeixin calls this method before it reads api,
		// so api is never null by the time api.isWXAppSupportAPI() or sendReq runs.
		if(api == null){
			registerWX(context);
		}
		return api.isWXAppInstalled();
	}
	
	public static boolean wxLogin(Context context, String strfrom){
		if(isSurportWeixin(context)){
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = strfrom;
			api.sendReq(req);
			return true;
		}
		return false;
	}
}
