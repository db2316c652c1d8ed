/*
 * Sends two requests through SDGApiEngine.startAsynchronous, each with a callback that puts the
 * response or the exception on a blocking queue. A posted feedback form must come back with the
 * server's thanks text. A request to an unknown h5api path must fail with code 404.
 */
package com.raldavik.sdgapi.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.start.FreshApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The web pages' API calls (DataLinker.sendHttpApi): a form posted and answered, a refusal reported with its status. */
@RunWith(RobolectricTestRunner.class)
public class SDGApiEngineTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    /**
     * The queue hands each callback's result to the test thread. poll returns null after ten
     * seconds, which the instanceof checks then report, with the value printed in the message.
     */
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();

    @Test
    public void aPostedFormIsAnsweredAndARefusalComesBackAsAFailureWithItsStatus() throws Exception {
        SDGApiRequest feedback = new SDGApiRequest();
        feedback.setUrl(UrlProvider.getUrlPrefix() + "member/submitUserComment.do");
        feedback.setPost(true);
        feedback.setBodyData("comment=late delivery&contactInfo=13800000000");
        SDGApiEngine.startAsynchronous(feedback, callback());
        Object answer = answers.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(answer), answer instanceof SDGApiResponse);
        assertTrue(((SDGApiResponse) answer).getData().contains("Thanks for your feedback"));

        SDGApiRequest missing = new SDGApiRequest();
        missing.setUrl(UrlProvider.getUrlPrefix() + "h5api/no-such-call");
        SDGApiEngine.startAsynchronous(missing, callback());
        answer = answers.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(answer), answer instanceof SDGApiException);
        // The refused request's HTTP status is read from the exception as its code.
        assertEquals(404, ((SDGApiException) answer).getCode());
    }

    private SDGApiCallback callback() {
        return new SDGApiCallback() {
            @Override
            public void onResponse(SDGApiRequest request, SDGApiResponse response) {
                answers.add(response);
            }

            @Override
            public void onFail(SDGApiRequest request, SDGApiException e) {
                answers.add(e);
            }
        };
    }
}
