/*
 * Checks RetrofitNetworkRequester against a RawCall.Factory that records each Request and answers
 * it without a network: a URL containing the network-location path gets 200 and a small JSON body,
 * and any other URL gets 500. The test expects sendGearsWithPlain to post the tower bytes
 * unchanged to the location server, with platform and info as query parameters, and to return the
 * body; getConfigKeyValues to return an empty string on a failed answer; and doGeoAddressRequest
 * to throw IOException on one.
 */
package com.meituan.mars.android.network_mt_retrofit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.location.Location;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RetrofitNetworkRequesterTest {

    /**
     * The host's call factory as a test hands it in: the network location call is answered, any
     * other call gets a 500.
     */
    private static class Answering implements RawCall.Factory {
        /**
         * Kept in call order, so index 0 is the location call and index 1 the config call.
         */
        final List<Request> requests = new ArrayList<>();

        @Override
        public RawCall get(final Request request) {
            requests.add(request);
            return new RawCall() {
                @Override
                public Request request() {
                    return request;
                }

                @Override
                public RawResponse execute() throws IOException {
                    // Only the URL decides the answer; the method and body are not looked at.
                    final boolean located = request.url().contains("locate/v2/sdk/loc?");
                    final byte[] body = (located ? "{\"location\":{}}" : "down").getBytes(StandardCharsets.UTF_8);
                    // The body is built on each execute from a new stream over the same bytes.
                    final ResponseBody responseBody = ResponseBody.create("application/json", body.length, new ByteArrayInputStream(body));
                    return new RawResponse() {
                        @Override
                        public String url() {
                            return request.url();
                        }

                        @Override
                        public int code() {
                            // 200 against 500 is what lets the requester tell success from failure
                            // here.
                            return located ? 200 : 500;
                        }

                        @Override
                        public String reason() {
                            return located ? "OK" : "Server Error";
                        }

                        @Override
                        public List<Header> headers() {
                            return Collections.emptyList();
                        }

                        @Override
                        public ResponseBody body() {
                            return responseBody;
                        }
                    };
                }

                // Nothing to cancel, since execute answers at once.
                @Override
                public void cancel() {
                }
            };
        }
    }

    @Test
    public void networkLocationGoesToTheLocationServerAndFailuresFollowTheirRules() throws Exception {
        Answering factory = new Answering();
        // The factory is passed to the constructor, so the requests made below go through it.
        RetrofitNetworkRequester requester = new RetrofitNetworkRequester(factory);
        byte[] towers = "{\"wifi_towers\":[]}".getBytes(StandardCharsets.UTF_8);

        assertEquals("{\"location\":{}}", requester.sendGearsWithPlain(towers, "android", "com.example"));
        Request sent = factory.requests.get(0);
        // The first argument is the message shown on failure, here the full URL.
        assertTrue(sent.url(), sent.url().startsWith("https://apimobile.example/locate/v2/sdk/loc?"));
        assertTrue(sent.url(), sent.url().contains("platform=android") && sent.url().contains("info=com.example"));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // writeTo copies the request body out so it can be compared byte for byte with what was
        // passed in.
        sent.body().writeTo(body);
        assertArrayEquals(towers, body.toByteArray());

        // an unsuccessful config answer is an empty config, not an error
        assertEquals("", requester.getConfigKeyValues("group", "android", "2.8", "app", "1.0"));
        // The config call is the second recorded request.
        assertTrue(factory.requests.get(1).url().startsWith("https://config.mobile.example/download/api/v1/keyvalue.json?"));

        // an unsuccessful geocoder answer is an error
        try {
            requester.doGeoAddressRequest(new Location("gps"), 1);
            fail();
        } catch (IOException expected) {
        }
    }
}
