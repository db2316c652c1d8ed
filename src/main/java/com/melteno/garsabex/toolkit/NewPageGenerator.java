/*
 * Routes in-app navigation requests to the right screen. startNativePageByWebView maps a fixed set
 * of referrer URLs to native screens, login flows or an update check, and records a click
 * statistic when a screen opens. The startNewPage variants open a URL in WindVaneActivity; the
 * three-argument form first lets interceptConfigUrl send shop and category URLs to their native
 * activities. The other helpers open system settings, start a web page for a result, and show an
 * advertisement popup once its image has loaded.
 */
package com.melteno.garsabex.toolkit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.raldavik.cornerstone.utils.Utilities;
import com.raldavik.login.context.GetByCaptcha;
import com.raldavik.login.context.GetPwdModify;
import com.raldavik.login.context.LoginContext;
import com.melteno.garsabex.activity.AdvActivity;
import com.melteno.garsabex.activity.CategoryActivity;
import com.melteno.garsabex.activity.MapActivity;
import com.melteno.garsabex.activity.ShopActivity;
import com.melteno.garsabex.activity.WindVaneActivity;
import com.melteno.garsabex.activity.Workspace;
import com.melteno.garsabex.module.glue.SActionManager;
import com.melteno.garsabex.module.glue.SActionMessage;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.provider.AppUpdateManager;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.util.Utils;

import io.github.galvodex.droidfix.AntilazyLoad;

public class NewPageGenerator {
    public NewPageGenerator() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Only an exact match of webUrl against one of the referrer URLs does anything. Any other
     * value returns without starting a screen or recording statistics. The login, reset-password
     * and update branches cast the context, so they need an Activity.
     */
    public static void startNativePageByWebView(final Context context, String webUrl, String loginMsgTag, String referrer, String spmA) {
        Intent nintent = new Intent();
        if (TextUtils.equals(webUrl, UrlProvider.getMainPageReferrer())) {
            nintent.setClass(context, Workspace.class);
            nintent.putExtra("workspaceIndex", Workspace.PAGE_HOME);
        } else if (TextUtils.equals(webUrl, UrlProvider.getOrderReferrer2())) {
            nintent.setClass(context, Workspace.class);
            // NEW_TASK together with CLEAR_TASK clears the existing task so Workspace starts as
            // its new root. The order and personal-center branches use this, but the home-page
            // branches do not.
            nintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            nintent.putExtra("workspaceIndex", 2);
        } else if (TextUtils.equals(webUrl, UrlProvider.getPersonalCenterReferrer())) {
            nintent.setClass(context, Workspace.class);
            nintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            nintent.putExtra("workspaceIndex", Workspace.PAGE_USER);
        } else if (TextUtils.equals(webUrl, UrlProvider.getGlobalPageReferrer())) {
            nintent.setClass(context, Workspace.class);
            nintent.putExtra("workspaceIndex", Workspace.PAGE_HOME);
            SActionMessage message = new SActionMessage();
            message.arg1 = 1;
            SActionManager.getInstance().watchingAction("set_home_page", message);
        } else if (TextUtils.equals(webUrl, UrlProvider.getOneHourPageReferrer())) {
            nintent.setClass(context, Workspace.class);
            nintent.putExtra("workspaceIndex", Workspace.PAGE_HOME);
            SActionMessage message = new SActionMessage();
            message.arg1 = 0;
            SActionManager.getInstance().watchingAction("set_home_page", message);
        } else if (TextUtils.equals(webUrl, UrlProvider.getNativeMapReferrer())) {
            nintent.setClass(context, MapActivity.class);
        } else if (TextUtils.equals(webUrl, UrlProvider.getLoginReferrer())) {
            // These branches hand over to the login library and register loginMsgTag as a
            // "login_callback" message. They then return before the startActivity and click
            // statistics at the end.
            LoginContext.getInstance(context).startActivity((Activity) context,
                    new GetByCaptcha(), new Bundle());
            SActionMessage message = new SActionMessage();
            message.msg = loginMsgTag;
            SActionManager.getInstance().watchingAction("login_callback", message);
            return;
        } else if (TextUtils.equals(webUrl, UrlProvider.getResetPwdReferrer())) {
            String phoneNumber = PreferenceProvider.instance(context).getMobile();
            Bundle bundle = new Bundle();
            // The saved mobile number is passed only when non-empty, so otherwise the reset screen
            // gets no "mobile" key.
            if (!TextUtils.isEmpty(phoneNumber)) {
                bundle.putString("mobile", phoneNumber);
            }
            LoginContext.getInstance(context).startActivity((Activity) context,
                    new GetPwdModify(), bundle);
            SActionMessage message = new SActionMessage();
            message.msg = loginMsgTag;
            SActionManager.getInstance().watchingAction("login_callback", message);
            return;
        } else if (TextUtils.equals(webUrl, UrlProvider.getVersionUpdateDialogReferrer())) {
            AppUpdateManager mUpdateManager = new AppUpdateManager((Activity) context);
            mUpdateManager.checkAgain();
            return;
        } else {
            return;
        }

        // Reached only by the branches that filled nintent. The spm is built from webUrl and spmA
        // and logged with the referrer.
        context.startActivity(nintent);
        String spm = STAgent.spliceSpm(context, webUrl, spmA);
        STAgent.onClickEvent(context, spm, referrer);
    }

    public static void startNewPage(Context context, String url, String referrer) {
        // An empty or null url is ignored. If not intercepted, the url passes through getFullUrl
        // and is sent as "entry_url". FLAG_ACTIVITY_NEW_TASK lets the page start from a
        // non-Activity context.
        if (!TextUtils.isEmpty(url)) {
            if (!interceptConfigUrl(context, url, referrer)) {
                String mUrl = UrlProvider.getFullUrl(url);
                Intent nintent = new Intent();
                nintent.setClass(context, WindVaneActivity.class);
                nintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                nintent.putExtra("entry_url", mUrl);
                nintent.putExtra("referrer", referrer);
                context.startActivity(nintent);
            }
        }
    }

    public static void startNewPage(Context context, String url) {
        // Works like the three-argument form but skips interceptConfigUrl and sends no referrer,
        // so shop and category URLs also open in WindVaneActivity.
        if (!TextUtils.isEmpty(url)) {
            String mUrl = UrlProvider.getFullUrl(url);
            Intent nintent = new Intent();
            nintent.setClass(context, WindVaneActivity.class);
            nintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            nintent.putExtra("entry_url", mUrl);
            context.startActivity(nintent);
        }
    }

    /**
     * Returns true only if it opened a native shop or category screen, in which case the caller
     * opens nothing else. The shop check runs first and returns at once. The category check runs
     * only when the shop URL did not match.
     */
    private static boolean interceptConfigUrl(Context context, String url, String referrer) {
        boolean ret = false;
        if (TextUtils.isEmpty(url)) return ret;

        String spmh5 = null;

        /**
         *  check if shop url
         */
        String shopUrl = UrlProvider.getConfigUrl(context, "shop_detail");
        if (!TextUtils.isEmpty(shopUrl)) {
            int index;
            if ((index = shopUrl.indexOf("?")) > 0
                    && shopUrl.contains("page=new-app-page"))
                shopUrl = shopUrl.substring(0, index);
            if (!TextUtils.isEmpty(shopUrl) && url.startsWith(shopUrl)) {
                Intent nintent = new Intent();
                nintent.setClass(context, ShopActivity.class);
                nintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                nintent.putExtra("shop_url", url);
                context.startActivity(nintent);
                // Without a '?', indexOf gives -1, so params is the whole url. The last "spm="
                // parameter wins. In the example above spmh5 is "a.b", and it stays null when no
                // such parameter is present.
                String params = url.substring(url.indexOf("?") + 1);
                if (params != null) {
                    String[] paramsArray = params.split("&");
                    for (String s : paramsArray) {
                        if (s.startsWith("spm=")) {
                            int i = s.indexOf("=");
                            spmh5 = s.substring(i + 1);
                        }
                    }
                }
                String spm = STAgent.spliceSpm(context, UrlProvider.getShopReferrer(), spmh5);
                STAgent.onClickEvent(context, spm, referrer);
                return true;
            }
        }

        String categoryUrl = UrlProvider.getConfigUrl(context, "newCategory");
        if (!TextUtils.isEmpty(categoryUrl)) {
            int index = url.indexOf("?");
            // The category URL is matched by prefix exactly as configured, without the query
            // stripping used for shops.
            if (!TextUtils.isEmpty(categoryUrl) && url.startsWith(categoryUrl)) {
                Intent nintent = new Intent();
                nintent.setClass(context, CategoryActivity.class);
                nintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                nintent.putExtra("category_url", url);
                context.startActivity(nintent);
                ret = true;
                String params = url.substring(index + 1);
                if (params != null) {
                    String[] paramsArray = params.split("&");
                    for (String s : paramsArray) {
                        if (s.startsWith("spm=")) {
                            int i = s.indexOf("=");
                            spmh5 = s.substring(i + 1);
                        }
                    }
                }
                String spm = STAgent.spliceSpm(context, UrlProvider.getCategoryReferrer(), spmh5);
                STAgent.onClickEvent(context, spm, referrer);
            }
        }
        return ret;
    }


    public static void startNewPage(Context context, String url, String referrer, int requestCode) {
        // 调用带返回的进入页面
        String mUrl = UrlProvider.getFullUrl(url);
        Intent nintent = new Intent();
        nintent.setClass(context, WindVaneActivity.class);
        nintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code travels only as the "request_code" extra, because the page is started
        // with startActivity.
        nintent.putExtra("request_code", requestCode);
        nintent.putExtra("entry_url", mUrl);
        nintent.putExtra("referrer", referrer);
        context.startActivity(nintent);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void startNewPageForResult(Activity context, String url, int requestCode) {
        // 调用带返回的页面
        Intent nintent = new Intent();
        nintent.setClass(context, WindVaneActivity.class);
        nintent.putExtra("entry_url", UrlProvider.getFullUrl(url));
        nintent.putExtra("request_code", requestCode);
        // The referrer is always the main page referrer, whoever the caller is.
        nintent.putExtra("referrer", UrlProvider.getMainPageReferrer());

        // The startActivityForResult overload taking an options Bundle exists from API 16. Older
        // versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            context.startActivityForResult(nintent, requestCode, null);
        } else {
            context.startActivityForResult(nintent, requestCode);
        }
    }

    public static void startSystemLocation(Context context) {
        // Opens the installed-applications settings screen. If no activity handles it, the intent
        // is retried with the general settings action, and a second failure is only printed.
        Intent localIntent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
        if (Utilities.isMIUI()) {
        }
        try {
            context.startActivity(localIntent);
        } catch (ActivityNotFoundException localActivityNotFoundException) {
            localActivityNotFoundException.printStackTrace();
            localIntent.setAction("android.settings.SETTINGS");
            try {
                context.startActivity(localIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void startAdvertisementPage(final Context context, final String contentUrl, final String imgUrl) {
        // The image is requested at 80% of the screen width, for example 864 px on a 1080 px wide
        // screen. The same sized URL is passed to AdvActivity as "adv_image".
        final int width = (int) (Utilities.getScreenWidthPixels(context) * 0.8);
        final String img = UrlProvider.getImageUrl(context, imgUrl, width);
        ImageLoader
                .getInstance()
                .loadImage(img,
                        new ImageLoadingListener() {
                            {
                                if (Boolean.FALSE) {
                                    System.out.println(AntilazyLoad.class);
                                }
                            }

                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // Checked when loading completes: the popup opens only if a bitmap
                                // arrived, Workspace's home page is current and Workspace is on top.
                                // Failure and cancel do nothing.
                                if (Workspace.mCurrentPage == Workspace.PAGE_HOME && bitmap != null
                                        && Utils.isTopActivity(context, Workspace.class.getName())) {
                                    Intent nintent = new Intent();
                                    nintent.setClass(context, AdvActivity.class);
                                    nintent.putExtra("adv_content", contentUrl);
                                    nintent.putExtra("adv_image", img);
                                    context.startActivity(nintent);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
    }
}
