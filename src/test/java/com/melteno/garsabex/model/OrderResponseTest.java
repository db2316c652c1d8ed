/*
 * Parses order-list answers with fastjson into OrderResponse, runs checkContent on each, and reads
 * the connection code it leaves, covering not logged in, a server error, an empty list and a
 * filled list.
 */
package com.melteno.garsabex.model;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.melteno.garsabex.module.connection.parser.ConnectionCode;
import com.melteno.garsabex.start.FreshApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How an order list answer is read: the code that picks what the tab shows. */
@RunWith(RobolectricTestRunner.class)
public class OrderResponseTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    @Test
    public void notLoggedInEmptyAndOtherRefusalsEachHaveTheirCode() {
        assertEquals(ConnectionCode.CODE_NOT_LOGIN, code("{\"status\":false,\"responseCode\":\"10212\",\"message\":\"not login\"}"));
        assertEquals(ConnectionCode.CODE_SERVICE_ERROR, code("{\"status\":false,\"responseCode\":\"500\",\"message\":\"busy\"}"));
        // A true status with an empty entry list gives the no-order code, not success.
        assertEquals(ConnectionCode.CODE_ORDER_NO_ORDER, code("{\"status\":true,\"responseCode\":\"0\",\"entry\":[]}"));
        assertEquals(ConnectionCode.CODE_SUCCESS, code("{\"status\":true,\"responseCode\":\"0\",\"entry\":[{\"bizOrderId\":1,\"status\":4}]}"));
    }

    private static int code(String answer) {
        OrderResponse response = JSON.parseObject(answer, OrderResponse.class);
        // The code is read only after checkContent has run on the parsed answer.
        response.checkContent();
        return response.getConnectionCode().getCode();
    }
}
