/*
 * Checks CommonRequest two ways. One test queues a request through NetworkController, settles the
 * app until the listener fires, and compares the gap between NetworkInsideGlobals' request and
 * response counts with the gap before sending. The other test calls parseNetworkResponse directly
 * on a body reading null.
 */
package com.raldavik.customnetwork.req;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;
import com.raldavik.customnetwork.response.CommonResponse;
import com.raldavik.network.NetworkController;
import com.raldavik.network.NetworkInsideGlobals;
import com.raldavik.network.response.NetworkResponseListener;
import com.raldavik.network.response.RaldavikNetworkError;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A request whose parsed answer goes straight to its caller still counts as answered for the waiting queues. */
@RunWith(RobolectricTestRunner.class)
public class CommonRequestTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    @Test
    public void anAnswerDeliveredToTheCallerLeavesTheNetworkFree() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Earlier traffic may already have left these counts apart, so the test keeps their
        // difference instead of assuming zero.
        int outstanding = NetworkInsideGlobals.getReqNum() - NetworkInsideGlobals.getResponseNum();
        // A one-element array lets the anonymous listener set a flag that this method reads.
        final boolean[] answered = {false};
        NetworkController.getInstance().addToRequestQueue(ctx, new CommonRequest<CommonResponse>(ctx, 0,
                UrlProvider.getFullUrl("api/rest/opencity.do"), null, CommonResponse.class, new NetworkResponseListener<CommonResponse>() {
                    @Override
                    public void onResponse(CommonResponse response) {
                        answered[0] = true;
                    }

                    @Override
                    public void onErrorResponse(RaldavikNetworkError error) {
                    }
                }));
        Start app = new Start().quiet();
        // Up to 50 settle rounds of 100 ms, about five seconds, ending as soon as the answer
        // arrives.
        for (int i = 0; i < 50 && !answered[0]; i++) {
            app.settle(100);
        }
        assertTrue(answered[0]);
        assertEquals(outstanding, NetworkInsideGlobals.getReqNum() - NetworkInsideGlobals.getResponseNum());
    }

    @Test
    public void anAnswerThatParsesToNothingIsAnError() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The listener is null because this request is never queued; only its parser is called.
        CommonRequest<CommonResponse> request = new CommonRequest<CommonResponse>(ctx, 0,
                UrlProvider.getFullUrl("api/rest/opencity.do"), null, CommonResponse.class, null);
        // The body is the four bytes of the JSON literal null, which must give a failed Response
        // rather than a success holding null.
        assertFalse(request.parseNetworkResponse(new NetworkResponse("null".getBytes())).isSuccess());
    }
}
