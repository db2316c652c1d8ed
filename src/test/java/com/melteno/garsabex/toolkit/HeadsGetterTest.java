/*
 * Checks that the headers HeadsGetter builds for one URL are tied to that URL's query. It fetches
 * the headers once, then sends two real HTTP requests with them: one to the same URL, which must
 * get 200, and one whose longitude differs in the fourth decimal, which must get 403.
 */
package com.melteno.garsabex.toolkit;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.start.FreshApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** The ak/sn headers every request of the app's queue carries sign its query as the server checks it. */
@RunWith(RobolectricTestRunner.class)
public class HeadsGetterTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    @Test
    public void theSignatureOfTheQueryIsAcceptedAndDoesNotCoverAnother() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String url = UrlProvider.getServerTimeUrl() + "?lng=121.4737&Lat=31.2304&city=%E4%B8%8A%E6%B5%B7";
        Map<String, String> headers = HeadsGetter.getInstance(ctx).getHeaders(url);

        assertEquals(200, status(url, headers));
        // The headers are reused unchanged, so the only difference is one digit of the query. The
        // 403 shows the signature is bound to the exact query text.
        assertEquals(403, status(url.replace("121.4737", "121.4738"), headers));
    }

    /**
     * Sends the request with every header copied into it and returns the status code.
     * getResponseCode is what actually sends the request, and disconnect runs in finally even if
     * that call throws.
     */
    private static int status(String url, Map<String, String> headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
