/*
 * Drives KmmFlutterMapiPlugin.onMethodCall with a mapiRequest MethodCall against a MapiTestServer.
 * The plugin's static mapiService reaches that server through the base URL set on
 * MApiServiceConfig. The result callback records success or error into an array, and a helper
 * pumps the main looper until one of them arrives. setUp and tearDown set and then clear both
 * statics, so each test sees only its own server.
 */
package com.sankuai.kmm_flutter_mapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.dataservice.mapi.MapiTestServer;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.model.CommonSimpleMsg;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * Flutter's API channel: a "mapiRequest" call runs an API request and answers with the JSON of
 * its data field, or with the server's message as the error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KmmFlutterMapiPluginTest {
    /**
     * Records each request's path and body, and answers with the status and serialized body the
     * test assigns.
     */
    private MapiTestServer server;

    @Before
    public void setUp() throws Exception {
        server = new MapiTestServer();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        KmmFlutterMapiPlugin.mapiService = new DefaultMApiService(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        KmmFlutterMapiPlugin.mapiService = null;
        server.stop();
    }

    /**
     * Builds the channel arguments a Flutter call sends: url, isPost and a nested param map
     * holding shopId 9.
     */
    private Object[] call(boolean post) throws InterruptedException {
        Map<String, Object> args = new HashMap<String, Object>();
        // The host in this URL is not the test server's, yet the request lands there with this
        // path, so the host comes from the base URL set in setUp.
        args.put("url", "http://mapi.service.example/flutter/shop.bin");
        args.put("isPost", post);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("shopId", 9);
        args.put("param", param);
        // Slot 0 holds a success value, and slots 1 and 2 hold an error code and message.
        // notImplemented also fills slot 1, so the wait loop ends in every case.
        final Object[] answer = new Object[3];
        new KmmFlutterMapiPlugin().onMethodCall(new MethodCall("mapiRequest", args), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer[1] = errorCode;
                answer[2] = errorMessage;
            }

            @Override
            public void notImplemented() {
                answer[1] = "notImplemented";
            }
        });
        // Waits at most 3000 rounds of 10 ms, about 30 seconds, idling the main looper so replies
        // delivered through it run. On timeout the array comes back empty and the asserts fail.
        for (int i = 0; i < 3000 && answer[0] == null && answer[1] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer;
    }

    @Test
    public void getAnswersWithTheDataJson() throws Exception {
        // The server returns a serialized object whose data field is a JSON string, and the plugin
        // hands success a Map parsed from it rather than the string.
        server.answer = new DPObject("Flutter").edit().put("data", "{\"name\":\"shop\",\"score\":4.5}").build().serialize();
        Map<String, Object> result = (Map<String, Object>) call(false)[0];
        assertEquals("shop", result.get("name"));
        // The score is read through Number, so the check holds whichever numeric type the parser
        // produced.
        assertEquals(4.5, ((Number) result.get("score")).doubleValue(), 0);
        assertEquals("/flutter/shop.bin", server.paths.get(0));
    }

    @Test
    public void failedPostAnswersWithTheServersMessage() throws Exception {
        CommonSimpleMsg msg = new CommonSimpleMsg();
        msg.statusCode = 403;
        msg.content = "not allowed";
        // The answer is HTTP 400 with a message body whose statusCode is 403. The error code
        // reported is that 403, as a string, and the message is its content.
        server.status = 400;
        server.answer = msg.toDPObject().serialize();
        Object[] answer = call(true);
        // As a POST, param is sent as a form body, so shopId 9 becomes shopId=9.
        assertEquals("shopId=9", server.bodies.get(0));
        assertEquals("403", answer[1]);
        assertEquals("not allowed", answer[2]);
    }
}
