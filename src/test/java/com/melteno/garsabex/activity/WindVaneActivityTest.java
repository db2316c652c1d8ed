package com.melteno.garsabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melteno.garsabex.R;
import com.melteno.garsabex.module.glue.SActionManager;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;
import com.melteno.garsabex.view.ChangeColorText;
import com.raldavik.login.mcaptcha.LoginByCaptchaActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

/** A web page in WindVaneActivity and the activity actions of its bridge, called as the stub's bridge.html calls them. */
@RunWith(RobolectricTestRunner.class)
public class WindVaneActivityTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    public static final String BASE = "http://www.flashmart.example/";
    public static final String H5 = BASE + "h5/";

    private final Start app = new Start().quiet();
    private Activity page;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Start.install(context);
        app.launch(new Intent(context, WindVaneActivity.class).putExtra("entry_url", H5 + "bridge.html"));
        app.settle(300);
        page = app.top();
    }

    /** The action and its params (JSON, ' for ") as a page encodes them after "operation?". */
    private static String operation(String action, String params) {
        // Single quotes become double quotes, then the whole object is percent-encoded:
        // operation("getVersion", "{'callback':'onVersion'}") encodes
        // {"action":"getVersion","params":{"callback":"onVersion"}}. A ' meant as text inside a
        // value would be turned into " as well.
        return Uri.encode("{\"action\":\"" + action + "\",\"params\":" + params.replace('\'', '"') + "}");
    }

    /** What the page's link does: navigates to the operation URL of the action. */
    public static void call(Start app, String action, String params) throws Exception {
        app.perform("page=daguanjia://operation?" + operation(action, params));
    }

    /** What the page's XMLHttpRequest to /bridge/operation gets back. */
    public static String ask(Start app, String action, String params) throws Exception {
        app.perform("fetch=" + BASE + "bridge/operation?" + operation(action, params));
        // app.answer holds what the last fetch step got, content type and body, for example
        // "text/css false".
        return app.answer;
    }

    public static String loaded(Start app) {
        return shadowOf(app.webView()).getLastLoadedUrl();
    }

    private void call(String action, String params) throws Exception {
        call(app, action, params);
    }

    private String loaded() {
        return loaded(app);
    }

    /** Calls the action and returns what the web view is then asked to load, waiting for an answer from the server. */
    public static String answer(Start app, String action, String params) throws Exception {
        return answer(app, "page=daguanjia://operation?" + operation(action, params));
    }

    /**
     * Records the URL loaded before the step, then settles in 100 ms steps, up to 50 times, while
     * the last loaded URL is still that same reference, so an answer arriving later from the
     * server is caught. If nothing new comes within 5 s the old URL is returned and the caller's
     * check fails.
     */
    static String answer(Start app, String step) throws Exception {
        String before = loaded(app);
        app.perform(step);
        for (int i = 0; i < 50 && loaded(app) == before; i++) {
            app.settle(100);
        }
        return loaded(app);
    }

    @Test
    public void theTitleBarFollowsThePageAndItsCalls() throws Exception {
        WebView web = app.webView();
        // The chrome client's onReceivedTitle is called directly, as the engine would when the
        // page's title arrives.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Bridge test");
        app.settle(100);
        ChangeColorText title = (ChangeColorText) page.findViewById(R.id.text_middle_s);
        assertEquals("Bridge test", title.getText());
        call("setTitleBarMiddle", "{'text':'Offers'}");
        assertEquals("Offers", title.getText());
        call("hideTitleBar", "{}");
        assertFalse(((WindVaneActivity) page).getTitleBarController().getTitleBarVisibility());
        call("showTitleBar", "{}");
        assertTrue(((WindVaneActivity) page).getTitleBarController().getTitleBarVisibility());
    }

    @Test
    public void theBridgeAnswersFalseForAnUnknownActionAndLeavesBrokenJsonToTheEngine() throws Exception {
        // An unknown action is still taken by the bridge and answered false, with the content type
        // first.
        assertEquals("text/css false", ask(app, "noSuchAction", "{}"));
        // Unencoded, broken JSON: the app leaves the request to the engine.
        app.perform("fetch=" + BASE + "bridge/operation?{\"action\":");
        assertEquals("(not taken by the app: the engine fetches it)", app.answer);

        call("noSuchAction", "{}");
        // An unknown action sent by navigation loads nothing, so the bridge page is still the last
        // URL loaded.
        assertEquals(H5 + "bridge.html", loaded());
        app.perform("page=daguanjia://operation?{\"action\":");
        // Broken JSON in a navigation is passed on to the web view as an ordinary load.
        assertEquals("daguanjia://operation?{\"action\":", loaded());
    }

    @Test
    public void aPageOpensAnotherAndBackClosesItUnlessThePageAsked() throws Exception {
        // Registers a callback for when this page is shown again; it is checked after the second
        // page closes.
        call("displayReload", "{'callback':'onShown'}");
        // Reads SActionManager's private mapAction map by reflection; its size before the second
        // page opens is the baseline that closing that page must restore.
        Field watchers = SActionManager.class.getDeclaredField("mapAction");
        watchers.setAccessible(true);
        Map<?, ?> watching = (Map<?, ?>) watchers.get(SActionManager.getInstance());
        int pagesWatching = watching.size();
        call("page", "{'url':'" + H5 + "about.html'}");
        assertTrue(app.top() instanceof WindVaneActivity);
        assertEquals(H5 + "about.html", loaded());
        call("backNavigation", "{}");
        assertSame(page, app.top());
        // The closed page's fragment no longer watches for login callbacks.
        assertEquals(pagesWatching, watching.size());
        // Coming back to this page calls the displayReload callback with an empty argument.
        assertEquals("javascript:onShown('')", loaded());

        call("gobackself", "{'callback':'onBack'}");
        app.perform("back");
        // After gobackself, the back key calls onBack instead of closing the page.
        assertEquals("javascript:onBack('')", loaded());
        // Once a callback is stored under backCallback, the next back key calls onKey.
        ask(app, "set_sync", "{'key':'backCallback','value':'onKey'}");
        app.perform("back");
        assertEquals("javascript:onKey('')", loaded());
        // The third back key is no longer intercepted, so the page finishes.
        app.perform("back");
        assertTrue(page.isFinishing());
    }

    @Test
    public void pullingThePageReloadsItOrCallsItsRefresh() throws Exception {
        app.perform("pull=rotate_header_web_view_frame");
        assertEquals(1, shadowOf(app.webView()).getReloadInvocations());
        // Ends the refresh state left by the reload, then registers onRefresh, which the next pull
        // calls.
        call("pullRefreshFinish", "{'done':'1'}");
        call("pullRefreshStart", "{'startRefresh':'onRefresh'}");
        app.perform("pull=rotate_header_web_view_frame");
        assertEquals("javascript:onRefresh('')", loaded());
    }

    @Test
    public void thePageLogsInThroughTheAppAndIsToldTheState() throws Exception {
        assertEquals("javascript:onLogin('false')", answer(app, "checkLogin", "{'type':'isLogin','callback':'onLogin'}"));
        // Navigating to login_in_app with a redirect address opens the app's captcha login screen.
        app.perform("page=" + H5 + "login_in_app?redirectUrl=" + Uri.encode(H5 + "user.html"));
        assertTrue(app.top() instanceof LoginByCaptchaActivity);
        Properties settings = new Properties();
        // The stub server's settings file, named by the stub.settings system property, holds the
        // captcha the server accepts.
        try (InputStream in = new FileInputStream(System.getProperty("stub.settings"))) {
            settings.load(in);
        }
        app.perform("type=mobile_edit:13800000000");
        app.perform("click=send_verify_code_btn");
        app.perform("type=verify_code_edit:" + settings.getProperty("stubserver.captcha"));
        app.perform("click=commit_btn");
        app.settle(1500);
        assertSame(page, app.top());
        // Login returns to this same page, which reloads once to pick up the new state.
        assertEquals(1, shadowOf(app.webView()).getReloadInvocations());

        assertEquals("javascript:onLogin('true')", answer(app, "checkLogin", "{'type':'isLogin','callback':'onLogin'}"));

        // a later login the page asks for and the user leaves keeps the page
        call("startNativePage", "{'url':'daguanjia://go/login','callback':'onLogin'}");
        assertTrue(app.top() instanceof LoginByCaptchaActivity);
        app.perform("back");
        assertSame(page, app.top());
        assertFalse(page.isFinishing());
    }

    @Test
    public void thePageUsesTheAppsServicesAndNativeScreens() throws Exception {
        call("copyToClipboard", "{'data':'GARSABEX-2024'}");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GARSABEX-2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        call("getVersion", "{'callback':'onVersion'}");
        // The first argument is true or false, and the second is a dotted version that may be
        // empty.
        assertTrue(loaded(), loaded().matches("javascript:onVersion\\('(true|false)','[\\d.]*'\\)"));
        call("opengps", "{}");
        // The location settings intent leaves the app, and the test reads it from app.otherApp.
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, app.otherApp.getAction());
        call("startNativePage", "{'url':'daguanjia://www.flashmart.example/nativemap.html'}");
        assertTrue(app.top() instanceof MapActivity);
    }

    @Test
    public void paymentsAreNotPaidAndShareAndSignInAreRefused() throws Exception {
        call("alipay", "{'productName':'Fuji Apple','productDescription':'500g','amount':'8.80','tradeNO':'900001',"
                + "'notifyURL':'" + BASE + "pay/notify','callbackURL':'" + H5 + "pay.html?bizOrderId=900001&token=OTAwMDE='}");
        app.settle(300);
        // With no payment app the payment is not made, and the callback page is loaded with
        // payback=fail added to its query, which here also ends in &.
        assertEquals(H5 + "pay.html?bizOrderId=900001&payback=fail&token=OTAwMDE=&", loaded());
        call("weixinpay", "{'partnerid':'1900000109','prepayid':'wx1','noncestr':'n','timestamp':'1','sign':'s','callbackURL':'" + H5 + "pay.html'}");
        assertEquals("WeChat is not installed, so WeChat Pay cannot be used", ShadowToast.getTextOfLatestToast());

        call("weixin", "{'type':'shareFriend','title':'Garsabex','description':'d','url':'" + H5 + "about.html','callback':'onShared'}");
        assertEquals("Please install WeChat first", ShadowToast.getTextOfLatestToast());
        // Each binding answers false; about:blank is loaded after each one so the next check
        // cannot pass on the previous callback's URL.
        for (String bind : Arrays.asList("weixinAuthorize", "weiboAuthorize", "taobaoAuthorize")) {
            call(bind, "{'callback':'onBound'}");
            assertEquals(bind, "javascript:onBound('false')", loaded());
            app.webView().loadUrl("about:blank");
        }
    }

    @Test
    public void aPictureFromTheGalleryIsUploadedForThePageOrCroppedFirst() throws Exception {
        String picture = "src/main/res/drawable-xhdpi/default_adv.png";
        call("openPicPicker", "{'callback':'onPicture'}");
        assertEquals("image/*", app.otherApp.getType());
        String answer = answer(app, "pick=" + picture);
        // The pick= step returns the picture as the gallery's result; the callback then gets the
        // name the upload was stored under, up/<number>.png.
        assertTrue(answer, answer.matches("javascript:onPicture\\('up/\\d+\\.png'\\)"));

        call("openPicPicker", "{'callback':'onPicture','needCrop':'true'}");
        app.perform("pick=" + picture);
        // With needCrop the picture goes to the crop screen before any upload.
        assertTrue(app.top() instanceof CropActivity);
    }

    @Test
    public void aScannedCodeGoesBackToThePage() throws Exception {
        // Registers camera 0 so the scan screen finds a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        call("openScan", "{'callback':'onScan'}");
        ScanActivity scan = (ScanActivity) app.top();
        // The surface callback is called directly with the holder of the screen's SurfaceView, so
        // the scanner sets up its preview.
        scan.surfaceCreated(find(scan.getWindow().getDecorView()).getHolder());
        // a preview frame (NV21, 640x480 as the camera gives) showing the code in the middle
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // 640*480*3/2 = 460800 bytes: a 307200-byte luminance plane followed by the chroma bytes,
        // all set to 255 so that only the code is dark.
        Arrays.fill(frame, (byte) 255);
        BitMatrix code = new QRCodeWriter().encode("coupon SAVE5", BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Only the luminance plane is written. The 300x300 code covers x 170..469 and y
                // 90..389, centred because (640-300)/2 = 170 and (480-300)/2 = 90. Dark modules
                // are 0.
                frame[(y + 90) * 640 + x + 170] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        scan.onPreviewFrame(frame, null);
        app.settle(1000);
        assertSame(page, app.top());
        assertEquals("javascript:onScan('coupon SAVE5')", loaded());
    }

    /**
     * Depth-first, like the WebView search; the first SurfaceView in child order is returned, or
     * null.
     */
    private static SurfaceView find(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SurfaceView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void shakingThePhoneOffersAnErrorReport() throws Exception {
        app.perform("shake");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The question text has no id, so it is read as the first child of the OK button's parent.
        TextView question = (TextView) ((ViewGroup) dialog.findViewById(R.id.ok_id).getParent()).getChildAt(0);
        assertEquals("Something went wrong. Send an error report?", question.getText().toString());
    }
}
