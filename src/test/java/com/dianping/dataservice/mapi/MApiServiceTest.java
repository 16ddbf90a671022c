/*
 * Each test starts a MapiTestServer, points the static MApiServiceConfig base URL and header
 * provider at it, and builds a new DefaultMApiService. tearDown clears both static settings and
 * stops the server, so no later test reaches a stopped server. The run helper executes a request
 * and drives the main looper until either handler callback fires. The server records the paths,
 * headers and bodies it receives, and the tests read them to see what was sent.
 */
package com.dianping.dataservice.mapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.cache.impl.CacheDBOperateImpl;
import com.dianping.dataservice.cache.impl.DPServiceCacheService;
import com.dianping.dataservice.http.impl.BasicHttpResponse;
import com.dianping.dataservice.mapi.impl.BasicMApiResponse;
import com.dianping.dataservice.mapi.impl.DPCacheDatabaseHelper;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.model.CommonSimpleMsg;
import com.dianping.model.KV;
import com.dianping.model.SimpleMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * API requests go over HTTP to the server of the base URL setting and come back decoded into the
 * request's model; failures bring the server's message; the cache types behave as named.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MApiServiceTest {
    private MapiTestServer server;
    private DefaultMApiService service;

    @Before
    public void setUp() throws Exception {
        server = new MapiTestServer();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        // Every request gets the header token=t-1, which the GET test reads back from the server's
        // first recorded request.
        MApiServiceConfig.setProvider(new MApiServiceProvider() {
            @Override
            public List<NameValuePair> defaultHeaders() {
                List<NameValuePair> headers = new ArrayList<NameValuePair>();
                headers.add(new BasicNameValuePair("token", "t-1"));
                return headers;
            }

            @Override
            public String newToken() {
                return "t-1";
            }

            @Override
            public String token() {
                return "t-1";
            }
        });
        service = new DefaultMApiService(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        MApiServiceConfig.setProvider(null);
        server.stop();
    }

    private static KV kv(String key, String value) {
        KV kv = new KV();
        kv.key = key;
        kv.value = value;
        return kv;
    }

    /** Runs the request and waits on the main looper for the handler's call. */
    private Object[] run(MApiRequest<KV> request) throws Exception {
        // outcome[0] holds the decoded model and outcome[1] the failure message, so the caller can
        // tell which callback fired.
        final Object[] outcome = new Object[2];
        service.exec(request, new ModelRequestHandler<KV>() {
            @Override
            public void onRequestFinish(MApiRequest<KV> req, KV result) {
                outcome[0] = result;
            }

            @Override
            public void onRequestFailed(MApiRequest<KV> req, SimpleMsg error) {
                outcome[1] = error;
            }
        });
        // idle() runs the messages queued on the main looper, which is how the handler callbacks
        // get delivered. The loop gives up after about 3000 × 10 ms, returning both slots null.
        for (int i = 0; i < 3000 && outcome[0] == null && outcome[1] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return outcome;
    }

    @Test
    public void getGoesToTheConfiguredServerAndDecodesTheModel() throws Exception {
        // The answer is a serialized KV model, which the service must decode through KV.FACTORY.
        server.answer = kv("city", "Shanghai").toDPObject().serialize();
        Object[] outcome = run(BasicMApiRequest.mapiGet("http://mapi.service.example/poi/config.bin",
                CacheType.DISABLED, KV.FACTORY));

        KV result = (KV) outcome[0];
        assertEquals("Shanghai", result.value);
        // Only the path arrives: the request URL's host is replaced by the configured base URL.
        assertEquals("/poi/config.bin", server.paths.get(0));
        assertEquals("t-1", server.headers.get(0).getFirst("token"));
    }

    @Test
    public void postSendsTheFormAndAFailureBringsTheServersMessage() throws Exception {
        CommonSimpleMsg msg = new CommonSimpleMsg();
        msg.content = "task already taken";
        // A 400 status with a CommonSimpleMsg body must reach onRequestFailed with that message's
        // content.
        server.status = 400;
        server.answer = msg.toDPObject().serialize();
        Object[] outcome = run(BasicMApiRequest.mapiPost("http://mapi.service.example/task/claim.bin",
                KV.FACTORY, "taskId", "42", "mode", "a b"));

        // The form is URL-encoded in order, with the space in "a b" sent as '+'.
        assertEquals("taskId=42&mode=a+b", server.bodies.get(0));
        assertEquals("task already taken", ((SimpleMsg) outcome[1]).getContent());
    }

    @Test
    public void unreadableAnswerFailsAsMalformed() throws Exception {
        // encrypt false sends the bytes as they are, so the HTML cannot be decoded and the failure
        // is the shared ERROR_MALFORMED instance itself.
        server.encrypt = false;
        server.answer = "<html>portal</html>".getBytes("UTF-8");
        Object[] outcome = run(BasicMApiRequest.mapiGet("http://mapi.service.example/a.bin",
                CacheType.DISABLED, KV.FACTORY));
        assertSame(BasicMApiResponse.ERROR_MALFORMED, outcome[1]);
    }

    @Test
    public void normalAnswersFromTheCacheOnceStored() throws Exception {
        server.answer = kv("k", "first").toDPObject().serialize();
        run(BasicMApiRequest.mapiGet("http://mapi.service.example/n.bin", CacheType.NORMAL, KV.FACTORY));
        // Gives the cache write time to finish before the second request.
        Thread.sleep(300);
        server.answer = kv("k", "second").toDPObject().serialize();
        KV again = (KV) run(BasicMApiRequest.mapiGet("http://mapi.service.example/n.bin",
                CacheType.NORMAL, KV.FACTORY))[0];

        assertEquals("first", again.value);
        // The server saw a single request, so the second answer came from the cache with its old
        // value.
        assertEquals(1, server.paths.size());
    }

    @Test
    public void criticalAsksTheServerFirstAndFallsBackToTheCache() throws Exception {
        server.answer = kv("k", "stored").toDPObject().serialize();
        run(BasicMApiRequest.mapiGet("http://mapi.service.example/c.bin", CacheType.CRITICAL, KV.FACTORY));
        Thread.sleep(300);
        server.answer = kv("k", "fresh").toDPObject().serialize();
        // With CRITICAL the server is asked even when a cached entry exists, and its fresh answer
        // also replaces the stored one.
        assertEquals("fresh", ((KV) run(BasicMApiRequest.mapiGet("http://mapi.service.example/c.bin",
                CacheType.CRITICAL, KV.FACTORY))[0]).value);
        Thread.sleep(300);

        // On a 500 the request still reaches the server (three paths in all), and the handler
        // receives the cached "fresh" value as a result instead of a failure.
        server.status = 500;
        KV fallback = (KV) run(BasicMApiRequest.mapiGet("http://mapi.service.example/c.bin",
                CacheType.CRITICAL, KV.FACTORY))[0];
        assertNotNull(fallback);
        assertEquals("fresh", fallback.value);
        assertEquals(3, server.paths.size());
    }

    @Test
    public void serviceCacheEvictsTheEntriesOlderThanTheRank() {
        DPServiceCacheService cache = new DPServiceCacheService(null,
                new CacheDBOperateImpl(new DPCacheDatabaseHelper(RuntimeEnvironment.getApplication()), "c2"));
        for (int i = 1; i <= 3; i++) {
            // Three entries with times 1000, 2000 and 3000.
            cache.putCacheEntry("k" + i, new BasicHttpResponse(200, new byte[]{1}, null, null), i * 1000L);
        }

        // With a rank of 1, evictEntries removes two of the three entries and returns that count,
        // leaving one.
        assertEquals(2, cache.evictEntries(1));
        assertEquals(1, cache.size());
    }
}
