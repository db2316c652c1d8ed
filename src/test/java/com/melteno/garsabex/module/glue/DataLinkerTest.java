/*
 * Exercises the page bridge's data actions through a WindVaneActivity opened on bridge.html, using
 * the ask, answer and call helpers from WindVaneActivityTest. ask returns what a synchronous
 * action gives back, prefixed with text/css; answer returns the javascript: URL with which an
 * asynchronous action calls the page's callback; call only runs an action. setUp installs the app,
 * launches the activity and lets it settle for 300 ms so the page is loaded before any action
 * runs. The tests cover keyed storage, GET and POST requests made for the page, device and
 * location data, and the web cache's size and clearing.
 */
package com.melteno.garsabex.module.glue;

import static com.melteno.garsabex.activity.WindVaneActivityTest.BASE;
import static com.melteno.garsabex.activity.WindVaneActivityTest.H5;
import static com.melteno.garsabex.activity.WindVaneActivityTest.answer;
import static com.melteno.garsabex.activity.WindVaneActivityTest.ask;
import static com.melteno.garsabex.activity.WindVaneActivityTest.call;
import static com.melteno.garsabex.activity.WindVaneActivityTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melteno.garsabex.activity.WindVaneActivity;
import com.melteno.garsabex.model.DeviceInfo;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;
import com.raldavik.webcache.WebCacheController;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Properties;

/** The data actions of a page's bridge (DataLinker), called as the stub's bridge.html calls them. */
@RunWith(RobolectricTestRunner.class)
public class DataLinkerTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private final Start app = new Start().quiet();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Start.install(context);
        app.launch(new Intent(context, WindVaneActivity.class).putExtra("entry_url", H5 + "bridge.html"));
        app.settle(300);
    }

    @Test
    public void thePageKeepsValuesInTheApp() throws Exception {
        // A synchronous action comes back as text/css, a space, then its value; set_sync answers
        // true on success.
        assertEquals("text/css true", ask(app, "set_sync", "{'key':'note','value':'milk'}"));
        assertEquals("text/css milk", ask(app, "get_sync", "{'key':'note'}"));
        // The asynchronous get answers by calling the named callback with the key and its value.
        assertEquals("javascript:onValue('note', 'milk')", answer(app, "get", "{'key':'note','callback':'onValue'}"));
        // save writes every key of its object: the second save overwrites note and adds count as a
        // number, read back as 3.
        call(app, "save", "{'note':'bread','list':'eggs'}");
        call(app, "save", "{'note':'bread','count':3}");
        assertEquals("text/css bread", ask(app, "get_sync", "{'key':'note'}"));
        assertEquals("text/css 3", ask(app, "get_sync", "{'key':'count'}"));
        assertEquals("text/css true", ask(app, "delete_sync", "{'key':'note'}"));
        // A missing key reads as the string false, not as an empty value.
        assertEquals("text/css false", ask(app, "get_sync", "{'key':'note'}"));
        call(app, "delete", "{'key':'list'}");
        // The callback form reports a deleted key the same way, as 'false'.
        assertEquals("javascript:onValue('list', 'false')", answer(app, "get", "{'key':'list','callback':'onValue'}"));
    }

    @Test
    public void theAppMakesThePagesRequests() throws Exception {
        // Without a sequence the callback gets only the server time as digits; with one, the
        // sequence comes first.
        assertTrue(answer(app, "sendGet", "{'url':'" + BASE + "getServTime','callback':'onTime'}").matches("javascript:onTime\\('\\d+'\\)"));
        assertTrue(answer(app, "sendGet", "{'url':'" + BASE + "getServTime','sequence':'7','callback':'onTime'}")
                .matches("javascript:onTime\\('7', '\\d+'\\)"));
        String sent = answer(app, "sendPost", "{'url':'" + BASE + "member/submitUserComment.do',"
                + "'data':{'comment':'bridge','contactInfo':'page'},'callback':'onSent'}");
        assertTrue(sent, sent.contains("Thanks for your feedback"));
        // A null contact and a comment with an ampersand must still be sent and accepted.
        sent = answer(app, "sendPost", "{'url':'" + BASE + "member/submitUserComment.do',"
                + "'data':{'comment':'Fish & chips were cold','contactInfo':null},'callback':'onSent'}");
        assertTrue(sent, sent.contains("Thanks for your feedback"));

        // fetch= asks the app's request/get handler for the page given in baseurl; its answer is
        // the content type, a space, then the body.
        app.perform("fetch=" + BASE + "request/get?baseurl=" + Uri.encode(H5 + "qa.html"));
        assertTrue(app.answer, app.answer.startsWith("text/html ") && app.answer.contains("<title>Questions</title>"));
        // setData keeps form fields under the name fb, which the request/post below sends through
        // formdata_flag.
        app.perform("js=HostApp.setData(fb,comment=sent by the app&contactInfo=bridge)");
        assertEquals("true", app.answer);
        // The post's parameter is a URL-encoded JSON object naming the target URL and the kept
        // form.
        app.perform("fetch=" + BASE + "request/post?" + Uri.encode("{\"baseurl\":\"" + BASE + "member/submitUserComment.do\",\"formdata_flag\":\"fb\"}"));
        assertTrue(app.answer, app.answer.contains("Thanks for your feedback"));
    }

    @Test
    public void thePageLearnsOfTheDeviceAndWhereItIs() throws Exception {
        // Both getUdid and getDeviceID answer with DeviceInfo's UDID.
        String udid = DeviceInfo.instance(context).getUDID();
        assertEquals("javascript:onUdid('" + udid + "')", answer(app, "getUdid", "{'callback':'onUdid'}"));
        assertEquals("javascript:onDevice('" + udid + "')", answer(app, "getDeviceID", "{'callback':'onDevice'}"));
        Properties settings = new Properties();
        // The expected location comes from the properties file named by the stub.settings system
        // property.
        try (InputStream in = new FileInputStream(System.getProperty("stub.settings"))) {
            settings.load(in);
        }
        assertEquals("javascript:onLocation('" + settings.getProperty("location.longitude") + "', '"
                + settings.getProperty("location.latitude") + "')", answer(app, "getLocation", "{'callback':'onLocation'}"));
        // The network type is taken from the synchronous action, minus its prefix, so the test
        // does not fix its value.
        String network = ask(app, "getnetwork_sync", "{}").substring("text/css ".length());
        assertEquals("javascript:onNetwork('" + network + "')", answer(app, "getNetwork", "{'callback':'onNetwork'}"));
        // The result is 32 lowercase hex digits, the length of an MD5 hex digest.
        assertTrue(ask(app, "getEncryptedValue", "{'data':'a=1&b=2'}").matches("text/css [0-9a-f]{32}"));
    }

    @Test
    public void thePageMeasuresAndClearsTheWebCache() throws Exception {
        // 4096 bytes kept make the size 4 KB, since 4096 / 1024 = 4.00; the match allows any two
        // decimals for whatever else is kept.
        WebCacheController.getInstance(context).saveWebCacheEntry(H5 + "big.html", new byte[4096],
                Collections.singletonMap("Content-Type", "text/html"));
        // loaded(app) is the message shown if the match fails.
        assertTrue(loaded(app), answer(app, "getCacheSize", "{'callback':'onSize'}").matches("javascript:onSize\\('4\\.\\d\\dKB'\\)"));
        assertEquals("javascript:onCleared('')", answer(app, "clearCache", "{'callback':'onCleared'}"));
        // After clearing, an empty cache reads 0K, with no decimals.
        assertEquals("javascript:onSize('0K')", answer(app, "getCacheSize", "{'callback':'onSize'}"));
    }
}
