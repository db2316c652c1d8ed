/*
 * Runs the settings screen: onCreate creates and registers the WeChat API, wires a click handler
 * on each settings row, and starts watching "logout_msg". Every onResume re-reads the login flag
 * and refreshes the new-version label. Sharing goes from the recommend dialog through
 * shareLinkToWeixin or shareLinkToFriends into shareWeixinWeb or useDefaultIcon, which all send
 * through the same IWXAPI. The cache, update and login modules are fetched from ModuleManager, and
 * each lookup is skipped when the module is absent. onDestroy detaches the API and drops the
 * watch, undoing what onCreate set up.
 */
package com.raldavik.sjlh.app.usercenter.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.publiclib.Constants;
import com.raldavik.runtime.ICache;
import com.raldavik.runtime.ILogin;
import com.raldavik.runtime.IUpdate;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.app.usercenter.R;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.view.SDialog;
import com.raldavik.sjlh.wxapi.SnsUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.net.URL;

public class SettingActivity extends Activity implements SActionManager.SActionWatcher {

    /**
     * Written in every onResume, before any click can read it. It decides where the safety row
     * leads and whether openUrl redirects to login.
     */
    private boolean isLogin = false;
    /**
     * Created in onCreate and detached in onDestroy; both share methods return early while it is
     * null.
     */
    private IWXAPI mIWXAPI;

    /**
     * Set in initView so that checkAppUpdate, which runs from onResume after onCreate, can write
     * to it.
     */
    private TextView versionText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        // 通过WXAPIFactory工厂，获取IWXAPI的示例
        mIWXAPI = WXAPIFactory.createWXAPI(this, Constants.getWXAppId(), false);
        // Registering with the same app id must happen before any share path calls sendReq on this
        // instance.
        mIWXAPI.registerApp(Constants.getWXAppId());

        // Must follow setContentView, or each findViewById inside would return null.
        initView();
        // Paired with unregisterActionWatch in onDestroy; matching events arrive in onTrigger.
        SActionManager.getInstance().registerActionWatch(this, "logout_msg");

        IUpdate update = ModuleManager.getModule(IUpdate.class);
        if (update != null) {
            // Passes this activity to the update module only when one is registered.
            update.setShowUpdateActs(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIWXAPI != null) {
            // Releases the WeChat API instance created in onCreate; the null check keeps onDestroy
            // from throwing if creation never happened.
            mIWXAPI.detach();
        }
        SActionManager.getInstance().unregisterActionWatch(this);
    }

    private void initView() {
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText("设置");
        findViewById(R.id.safe_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the flag from the last onResume: logged in opens account safety, otherwise
                // the captcha login page.
                String uri = isLogin ? UrlProvider.UIR_ACCOUNT_SAFE : UrlProvider.UIR_LOGIN_BY_CAPTCHA;
                Router.openUri(uri, SettingActivity.this);
            }
        });
        findViewById(R.id.service_rule_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // needCheckLogin is false, so this page opens for logged-out users too.
                openUrlByPageTag("article", false);
            }
        });

        findViewById(R.id.clear_cache_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ICache iCache = ModuleManager.getModule(ICache.class);
                if (iCache != null) {
                    iCache.clear();
                }
                // The broadcast and the success toast happen even when no cache module exists and
                // nothing was cleared.
                SActionManager.getInstance().triggerAction("clear_cache", null);
                Toast.makeText(SettingActivity.this, "清除成功！", Toast.LENGTH_LONG).show();
            }
        });

        findViewById(R.id.check_update_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IUpdate iUpdate = ModuleManager.getModule(IUpdate.class);
                if (iUpdate != null) {
                    // With no update module the tap does nothing.
                    iUpdate.checkUpdate();
                }
            }
        });

        versionText = (TextView) findViewById(R.id.version_text);

        findViewById(R.id.share_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 11 is passed to SDialog as is. In the listener, code 1 shares to a chat session,
                // code 2 to the timeline, and any other code is ignored.
                final SDialog dialog = new SDialog(SettingActivity.this, 11);
                dialog.setTitle("推荐");
                dialog.setDialogListener(new SDialog.DialogListener() {
                    @Override
                    public void whichClick(int code) {
                        // The link is resolved from the "lianhua_downurl" config key on each
                        // dialog click, not once when the row is set up.
                        String shareUrl = UrlProvider.getConfigUrl(SettingActivity.this,
                                "lianhua_downurl");
                        String shareTitle = "联华鲸选APP，手机逛联华，下单一小时后送到家";
                        String shareContent = "绑定联华会员卡，再也不担心会员卡找不到啦";
                        if (code == 1) {//分享微信
                            // The image argument is null, so shareWeixinWeb takes the
                            // launcher-icon path and skips the download thread.
                            shareLinkToWeixin(shareTitle, shareContent, shareUrl
                                    , null);
                        } else if (code == 2) {
                            shareLinkToFriends(shareTitle, shareContent,
                                    shareUrl, null);
                        }
                    }
                });
            }
        });
        final View logoutLayout = findViewById(R.id.logout_layout);
        final ILogin iLogin = ModuleManager.getModule(ILogin.class);
        // Row visibility is decided once, here in onCreate; onResume does not revisit it. After
        // logOut the "logout_msg" watch closes the screen.
        if (iLogin != null && iLogin.getIsLogin(this.getApplicationContext())) {
            logoutLayout.setVisibility(View.VISIBLE);
            logoutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iLogin.logOut("");
                }
            });
        } else {
            logoutLayout.setVisibility(View.GONE);
        }

        findViewById(R.id.license_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fixed page path appended to the mobile URL prefix, then routed like any other
                // URI.
                String url = UrlProvider.getMUrlPrefix() + "personalcenter/license-android.html";
                Router.openUri(url, SettingActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so that coming back from the login page updates the flag the
        // click handlers read.
        isLogin = PreferenceProvider.instance(this).getIsLogin();
        checkAppUpdate();
    }

    /**
     * The label reads "新版本 v" plus getLastVersion() only when isNeedUpdate() is true. It is
     * cleared in every other case, including a missing module, so a label from an earlier resume
     * does not stay on screen.
     */
    private void checkAppUpdate() {
        IUpdate iUpdate = ModuleManager.getModule(IUpdate.class);
        if (iUpdate != null) {
            boolean needUpdate = iUpdate.isNeedUpdate();
            String lastVersion = iUpdate.getLastVersion();
            if (needUpdate) {
                versionText.setText("新版本 v" + lastVersion);
            } else {
                versionText.setText("");
            }
        } else {
            versionText.setText("");
        }
    }

    /**
     * Resolves the page URL from its config tag, then hands it to openUrl with the same login
     * rule.
     */
    private void openUrlByPageTag(String pageTag, boolean needCheckLogin) {
        String url = UrlProvider.getConfigUrl(this, pageTag);
        openUrl(url, needCheckLogin);
    }

    private void openUrl(String url, boolean needCheckLogin) {
        // The login page replaces the target only when login is required and the flag is false.
        // The return keeps the target from opening as well.
        if (needCheckLogin && !isLogin) {
            Router.openUri(UrlProvider.UIR_LOGIN_BY_CAPTCHA, this);
            return;
        }
        Router.openUri(url, this);
    }

    /**
     * Lower bound compared with getWXAppSupportAPI() in shareLinkToFriends; below it, timeline
     * sharing is refused with a toast.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    /**
     * Three outcomes. Installed and supported: an analytics event, then a send to the chat-session
     * scene. Not installed: the install toast. Installed but unsupported: the version toast. The
     * last branch runs only in that case, because the branch before it already caught the
     * not-installed case.
     */
    public void shareLinkToWeixin(String title, String content,
                                  String shareUrl, String pic) {
        if (mIWXAPI == null) {
            return;
        }
        if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
            MobclickAgent.onEvent(this, "shareLinkToWeixin");
            shareWeixinWeb(SendMessageToWX.Req.WXSceneSession, shareUrl, title,
                    content, pic);
        } else if (!mIWXAPI.isWXAppInstalled()) {
            Toast.makeText(this, R.string.save_share_weixin_install,
                    Toast.LENGTH_LONG).show();
        } else if (!mIWXAPI.isWXAppSupportAPI()) {
            Toast.makeText(this, R.string.save_share_weixin_version,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same checks as shareLinkToWeixin, plus one more: the reported API level must reach
     * TIMELINE_SUPPORTED_VERSION before a send to the timeline scene.
     */
    public void shareLinkToFriends(String title, String content,
                                   String shareUrl, String pic) {
        if (mIWXAPI == null) {
            return;
        }
        if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
            if (mIWXAPI.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
                MobclickAgent.onEvent(this, "sharelinkToFriends");
                shareWeixinWeb(SendMessageToWX.Req.WXSceneTimeline, shareUrl,
                        title, content, pic);
            } else {
                Toast.makeText(this,
                        R.string.save_share_weixin_timeline_not_support,
                        Toast.LENGTH_LONG).show();
            }
        } else if (!mIWXAPI.isWXAppInstalled()) {
            Toast.makeText(this, R.string.save_share_weixin_install,
                    Toast.LENGTH_LONG).show();
        } else if (!mIWXAPI.isWXAppSupportAPI()) {
            Toast.makeText(this, R.string.save_share_weixin_version,
                    Toast.LENGTH_LONG).show();
        }
    }

    private void shareWeixinWeb(final int sence, final String url,
                                final String title, final String description, final String urlImg) {
        // An empty image URL, or the literal text "null", skips the download, and the message is
        // sent right away on the calling thread.
        if (TextUtils.isEmpty(urlImg) || urlImg.equals("null")) {
            useDefaultIcon(sence, url, title, description);
            return;
        }
        // Any other URL is downloaded on a new thread, so the network read stays off the calling
        // thread.
        new Thread() {
            public void run() {
                try {
                    // 初始化一个WXWebpageObject对象
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = description;
                    URL imgurl = new URL(urlImg);
                    InputStream in = imgurl.openStream();
                    Bitmap bmp;
                    // The stream is closed in finally even when decoding throws.
                    try {
                        bmp = BitmapFactory
                                .decodeStream(in);
                    } finally {
                        in.close();
                    }
                    // decodeStream returns null for data it cannot decode; the launcher icon then
                    // serves as the thumbnail.
                    if (bmp == null) {
                        bmp = BitmapFactory.decodeResource(getResources(),
                                R.drawable.ic_launcher);
                    }
                    msg.thumbData = SnsUtils.getThumbData(bmp);
                    // 构造一个Req
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = SnsUtils.buildTransaction("webpage");
                    req.message = msg;
                    req.scene = sence;
                    // 调用api接口发送数据到微信
                    mIWXAPI.sendReq(req);
                } catch (Exception e) {
                    // Any failure, such as a malformed URL, a network error or an exception during
                    // send, falls back to the launcher-icon message. That message is built and
                    // sent from this background thread.
                    useDefaultIcon(sence, url, title, description);
                }
            }
        }.start();
    }


    /**
     * Builds the same webpage request as shareWeixinWeb, always with the launcher icon as
     * thumbnail. It runs on whichever thread calls it.
     */
    public void useDefaultIcon(int sence, String url, String title,
                               String description) {
        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);
        msg.thumbData = SnsUtils.getThumbData(bmp);
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = SnsUtils.buildTransaction("webpage");
        req.message = msg;
        req.scene = sence;
        // 调用api接口发送数据到微信
        mIWXAPI.sendReq(req);
    }

    @Override
    public void onTrigger(String eventName, SActionMessage msg) {
        // Only "logout_msg" with a non-null message whose what is 0 closes the screen; other
        // events and what values are ignored.
        if (TextUtils.equals(eventName, "logout_msg") && msg != null && msg.what == 0) {
            finish();
        }
    }
}
