package com.raldavik.login.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.raldavik.runtime.AppTraceTool;

import java.util.HashMap;
import java.util.Map;

public class StatistcsUtils {

	//打开登录页
	public static String getLoginReferrer() {
		// Each getter returns a constant literal, so repeated calls give equal strings and no
		// state is kept.
		return "daguanjia://go/login";
	}
	//点击使用账号密码登录按钮
	public static String getLoginByPwdReferrer() {
		return "daguanjia://go/login_pwd";
	}
	//点击忘记密码按钮
	public static String getResetPwdReferrer() {
		return "daguanjia://go/reset_pwd";
	}
	//点击修改密码按钮
	public static String getModifyPwdReferrer() {
		return "daguanjia://go/change_pwd";
	}
	//跳转到授权页面
	public static String getWxAuthReferrer() {
		return "daguanjia://go/wx_authorization";
	}
	//跳转到手机号绑定界面
	public static String getWxBindMobileReferrer() {
		return "daguanjia://go/binding_mobile";
	}
	//跳转到新浪授权
	public static String getWbAuthUrl() {
		return "daguanjia://go/xl_authorization";
	}
	//跳转到新浪绑定手机号
	public static String getSinaBindMobileUrl() {
		return "daguanjia://go/xlbinding_mobile";
	}
	//跳转到淘宝授权
	public static String getTaobaoAuthUrl() {
		return "daguanjia://go/taobao_authorization";
	}
	//跳转到淘宝绑定手机号
	public static String getTaobaoBindMobileUrl() {
		return "daguanjia://go/taobaobinding_mobile";
	}

	/**
	 * Keys are written exactly as "spm", "Id", "Referrer" and "actType". actType is only added
	 * when it is non-null, so a caller passing null gets an object with just the other three keys.
	 */
	public static void onClickEvent(Context context,String spm,String referrer,String Id,String actType){
		Map<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("spm", spm);
		valuesMap.put("Id", Id);
		valuesMap.put("Referrer", referrer);
		if (actType != null) {
			valuesMap.put("actType", actType);
		}
		String triggerValue = JSONObject.toJSONString(valuesMap);
		AppTraceTool.traceClickValue(triggerValue);
	}

	/**
	 * Same JSON shape as the five-argument overload, but Id is fixed to "00" and there is no
	 * actType key: spm S and referrer R give an object holding spm S, Id 00 and Referrer R.
	 */
	public static void onClickEvent(Context context,String spm,String referrer){
		Map<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("spm", spm);
		valuesMap.put("Id", "00");
		valuesMap.put("Referrer", referrer);
		String triggerValue = JSONObject.toJSONString(valuesMap);
		AppTraceTool.traceClickValue(triggerValue);
	}

	/**
	 * No map or JSON here: the raw spm goes to traceClickSpm, a different AppTraceTool entry point
	 * from the one the overloads above use.
	 */
	public static void onClickEvent(String spm){
		AppTraceTool.traceClickSpm(spm);
	}

	/**
	 * The b_ segment is not the same for every constant with a given suffix: COMMIT_ON_PWD uses
	 * b_login_pwd but RESETPWD_ON_PWD uses b_pwdLogin. Edit each literal on its own rather than
	 * deriving one from another.
	 */
	public static final String BYWX_ON_CAPTCHA = "a_lianhuajingxuan.b_login.c_loginStyle.d_wechat"; 
	
	public static final String BYTB_ON_CAPTCHA = "a_lianhuajingxuan.b_login.c_loginStyle.d_taobao";
	
	public static final String BYWB_ON_CAPTCHA = "a_lianhuajingxuan.b_login.c_other.d_3";
	
	public static final String BYPWD_ON_CAPTCHA = "a_lianhuajingxuan.b_login.c_loginStyle.d_pwd";
	
	public static final String SENDCAPTCHA_ON_CAPTCHA = "a_lianhuajingxuan.b_login.c_input.d_send";
	
	public static final String SENDVOICE_ON_CAPTCHA = "a_lianhuajingxuan.b_login.c_input.d_voice";
	
	public static final String COMMIT_ON_CAPTCHA = "a_lianhuajingxuan.b_login.c_login.d_2";
	
	public static final String COMMIT_ON_PWD = "a_lianhuajingxuan.b_login_pwd.c_login.d_1";
	
	public static final String RESETPWD_ON_PWD = "a_lianhuajingxuan.b_pwdLogin.c_0.d_fogetPwd";
	
	public static final String COMMIT_ON_MODIFY_PWD = "a_lianhuajingxuan.b_login_changePwd.c_login_changePwd.d_2";
	
	public static final String SENDCAPTCHA_ON_MODIFY_PWD = "a_lianhuajingxuan.b_resetPwd.c_0.d_send";
	
	public static final String SENDVOICE_ON_MODIFY_PWD = "a_lianhuajingxuan.b_resetPwd.c_0.d_voice";
	
	/**
	 * The three _ON_RESET constants differ only in the last segment: d_2 for commit, d_0 for
	 * sending a code and d_1 for voice. The _ON_WX_BIND group follows the same d_2, d_0, d_1
	 * pattern.
	 */
	public static final String COMMIT_ON_RESET = "a_lianhuajingxuan.b_login_reset.c_login.d_2";
	
	public static final String SENDCAPTCHA_ON_RESET = "a_lianhuajingxuan.b_login_reset.c_login.d_0";
	
	public static final String SENDVOICE_ON_RESET = "a_lianhuajingxuan.b_login_reset.c_login.d_1";
	
	public static final String COMMIT_ON_SINA_AUTH = "a_lianhuajingxuan.b_login_xinlang.c_shouquan.d_0";
	
	public static final String COMMIT_ON_SINA_BIND = "a_lianhuajingxuan.b_login_xinlang_bd.c_1.d_0";
	
	public static final String SENDCAPTCHA_ON_SINA_BIND = "a_lianhuajingxuan.b_login_xinlang_bd.c_0.d_0";
	
	public static final String SENDVOICE_ON_SINA_BIND = "a_lianhuajingxuan.b_login_xinlang_bd.c_2.d_0";
	
	public static final String COMMIT_ON_TAOBAO_AUTH = "a_lianhuajingxuan.b_login_taobao.c_shouquan.d_0";
	
	public static final String COMMIT_ON_WX_BIND = "a_lianhuajingxuan.b_login_binding.c_login.d_2";
	
	public static final String SENDCAPTCHA_ON_WX_BIND = "a_lianhuajingxuan.b_login_binding.c_login.d_0";
	
	public static final String SENDVOICE_ON_WX_BIND = "a_lianhuajingxuan.b_login_binding.c_login.d_1";
	
	/**
	 * The Taobao bind constants vary the c_ segment instead (c_1 commit, c_0 code, c_2 voice) and
	 * keep d_0 throughout, the same layout as the Sina bind group.
	 */
	public static final String COMMIT_ON_TAOBAO_BIND = "a_lianhuajingxuan.b_login_taobao_bd.c_1.d_0";
	
	public static final String SENDCAPTCHA_ON_TAOBAO_BIND = "a_lianhuajingxuan.b_login_taobao_bd.c_0.d_0";
	
	public static final String SENDVOICE_ON_TAOBAO_BIND = "a_lianhuajingxuan.b_login_taobao_bd.c_2.d_0";
}
