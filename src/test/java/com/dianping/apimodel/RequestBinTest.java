/*
 * Runs request models against a local test server that answers with a serialized KV whose value is
 * ok. The API base URL points at that server for each test and is cleared afterwards. Handlers are
 * called through the main looper, so waitFor pumps the looper until a one-element holder array is
 * filled. The first test sends a model's request through the service directly; the others go
 * through exec, which needs ClientManager initialised with the same service.
 */
package com.dianping.apimodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dianping.babel.client.ClientManager;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.dataservice.mapi.MapiTestServer;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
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

/**
 * The request models that the app's API classes extend: their request carries the flags they
 * set, and exec runs it through the API client and its cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestBinTest {

    /** Shaped like the app's generated GET models. */
    static final class KvBin extends BaseGetRequestBin<KV> {
        /**
         * Sent as the city query parameter. Two models with the same city build the same URL,
         * which the cache test relies on.
         */
        String city;

        KvBin(boolean signed) {
            // Signing and fabricate are set together here. The first test expects a sign header,
            // and fabricate set to 1, when both are true.
            this.protocolType = 1;
            this.decoder = KV.FACTORY;
            this.isSignature = signed;
            this.isFabricate = signed;
        }

        @Override
        protected String buildUrl() {
            return "http://mapi.service.example/poi/kv.bin?city=" + city;
        }
    }

    /** Shaped like the app's generated POST models. */
    static final class ClaimBin extends BasePostRequestBin {
        ClaimBin() {
            this.protocolType = 1;
            this.decoder = KV.FACTORY;
        }

        @Override
        protected String buildUrl() {
            return "http://mapi.service.example/task/claim.bin";
        }

        @Override
        protected String[] buildParams() {
            // Parameters form a flat array of name, then value; the server receives them as the
            // form body taskId=7.
            ArrayList<String> params = new ArrayList<String>();
            params.add("taskId");
            params.add("7");
            return params.toArray(new String[params.size()]);
        }
    }

    private MapiTestServer server;
    private DefaultMApiService service;

    @Before
    public void setUp() throws Exception {
        // Every request gets this same serialized KV answer until a test replaces server.answer.
        server = new MapiTestServer();
        KV kv = new KV();
        kv.value = "ok";
        server.answer = kv.toDPObject().serialize();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        service = new DefaultMApiService(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    /**
     * Idles the main looper and sleeps 10 ms up to 3000 times, about 30 s, stopping once a handler
     * has stored an outcome. On timeout it returns quietly, so the cast or assertion that follows
     * is what fails.
     */
    private static void waitFor(Object[] outcome) throws InterruptedException {
        for (int i = 0; i < 3000 && outcome[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void modelRequestCarriesItsFlagsToTheServer() throws Exception {
        KvBin bin = new KvBin(true);
        bin.city = "sh";
        // A one-element array lets the anonymous handler pass back its result, which is either the
        // KV or the error.
        final Object[] outcome = new Object[1];
        service.exec(bin.getRequest(), new ModelRequestHandler<KV>() {
            @Override
            public void onRequestFinish(MApiRequest<KV> request, KV result) {
                outcome[0] = result;
            }

            @Override
            public void onRequestFailed(MApiRequest<KV> request, SimpleMsg error) {
                outcome[0] = error;
            }
        });
        waitFor(outcome);

        assertEquals("ok", ((KV) outcome[0]).value);
        assertNotNull(server.headers.get(0).getFirst("sign"));
        assertEquals("1", server.headers.get(0).getFirst("fabricate"));
        assertEquals(CacheType.NORMAL, bin.getRequest().getCacheType());
    }

    @Test
    public void execGoesThroughTheClientAndItsCache() throws Exception {
        ClientManager.getInstance().init(RuntimeEnvironment.getApplication(), service);
        // Two rounds with identical URLs: the first reaches the server, and the second is expected
        // to come from the cache.
        for (int round = 0; round < 2; round++) {
            final Object[] outcome = new Object[1];
            KvBin bin = new KvBin(false);
            bin.city = "bj";
            bin.exec(new RequestHandler<MApiRequest, MApiResponse>() {
                @Override
                public void onRequestFinish(MApiRequest request, MApiResponse response) {
                    outcome[0] = response;
                }

                @Override
                public void onRequestFailed(MApiRequest request, MApiResponse response) {
                    outcome[0] = response;
                }
            });
            waitFor(outcome);
            assertEquals(round == 1, ((MApiResponse) outcome[0]).isCache());
            Thread.sleep(300);
        }
        // A single server path in total shows the second round never reached the server.
        assertEquals(1, server.paths.size());

        final Object[] posted = new Object[1];
        new ClaimBin().exec(new RequestHandler<MApiRequest, MApiResponse>() {
            @Override
            public void onRequestFinish(MApiRequest request, MApiResponse response) {
                posted[0] = response;
            }

            @Override
            public void onRequestFailed(MApiRequest request, MApiResponse response) {
                posted[0] = response;
            }
        });
        waitFor(posted);
        // The POST is the second request the server saw, and its body carries the params as
        // name=value.
        assertEquals("taskId=7", server.bodies.get(1));
    }

    @Test
    public void anAnswerThatIsNoObjectStillReachesTheCaller() throws Exception {
        // Replaces the answer with raw bytes instead of the serialized KV; exec is still expected
        // to hand the caller a response rather than fail.
        server.answer = new byte[] {'S', 0, 2, 'o', 'k'};
        ClientManager.getInstance().init(RuntimeEnvironment.getApplication(), service);
        final Object[] outcome = new Object[1];
        KvBin bin = new KvBin(false);
        bin.city = "gz";
        bin.exec(new RequestHandler<MApiRequest, MApiResponse>() {
            @Override
            public void onRequestFinish(MApiRequest request, MApiResponse response) {
                outcome[0] = response;
            }

            @Override
            public void onRequestFailed(MApiRequest request, MApiResponse response) {
                outcome[0] = response;
            }
        });
        waitFor(outcome);
        assertEquals("ok", ((MApiResponse) outcome[0]).getData());
    }
}
