/*
 * Builds ActionEvents from URLs with a null first argument and checks the action and params each
 * one reads, or that it reads none. Operation URLs carry JSON either percent-encoded or raw, and
 * the h5/ and request/ paths map to fixed action names.
 */
package com.melteno.garsabex.module.glue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.melteno.garsabex.start.FreshApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The URLs a page navigates to or requests, read as bridge actions. */
@RunWith(RobolectricTestRunner.class)
public class ActionEventTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    /**
     * Base for web paths; the bridge, h5 and request paths below are appended to it.
     */
    private static final String BASE = "http://www.flashmart.example/";

    @Test
    public void theOperationUrlsCarryTheActionAndItsParams() {
        // as a page encodes it (encodeURIComponent), and with a stray % the page did not encode
        ActionEvent event = new ActionEvent(null, "daguanjia://operation?"
                + Uri.encode("{\"action\":\"showAlert\",\"params\":{\"title\":\"Sale\",\"content\":\"a+b\"}}"));
        assertEquals("showAlert", event.getAction());
        assertEquals("a+b", event.getParams().get("content"));
        // Raw JSON after the bridge path, with a literal % that is not an escape, still yields its
        // params.
        event = new ActionEvent(null, BASE + "bridge/operation?{\"action\":\"showAlert\",\"params\":{\"content\":\"50% off\"}}");
        assertEquals("50% off", event.getParams().get("content"));

        assertEquals("login_in_app", new ActionEvent(null, BASE + "h5/login_in_app?redirectUrl=x").getAction());
        // request/get carries its params in query form, request/post as raw JSON.
        assertEquals("ajax_get", new ActionEvent(null, BASE + "request/get?baseurl=" + Uri.encode(BASE + "h5/qa.html")).getAction());
        assertEquals("ajax_post", new ActionEvent(null, BASE + "request/post?{\"baseurl\":\"x\"}").getAction());
    }

    @Test
    public void aPageUrlOrBrokenJsonIsNoAction() {
        // A plain page URL, cut-off JSON and JSON with no action each give an empty event.
        assertTrue(new ActionEvent(null, BASE + "h5/about.html?from=home").isEmpty());
        assertTrue(new ActionEvent(null, "daguanjia://operation?{\"action\":").isEmpty());
        assertTrue(new ActionEvent(null, BASE + "bridge/operation?{}").isEmpty());
    }
}
