/*
 * Checks that NetSSLDecorator relaxes TLS checks only for the environment kind that the registered
 * NetEnvHook reports. Each test registers a hook returning a fixed kind, passes a request builder
 * or an OkHttp client through trustAllIfTestEnv, and inspects the socket factory and hostname
 * verifier that result. The hook is process-wide plugin state, so it is reset after every test to
 * keep other tests from inheriting it.
 */
package com.meituan.android.yoda.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dianping.nvnetwork.Request;
import com.meituan.android.yoda.plugins.NetEnvHook;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.squareup.okhttp.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetSSLDecoratorTest {

    /**
     * The anonymous hook closes over kind, so each call replaces the registered plugin with one
     * that always answers that value.
     */
    private static void env(final int kind) {
        YodaPlugins.getInstance().registerNetEnvPlugin(new NetEnvHook() {
            @Override
            public int getNetEnv() {
                return kind;
            }
        });
    }

    @After
    public void resetEnv() {
        YodaPlugins.getInstance().registerNetEnvPlugin(null);
    }

    @Test
    public void aTestEnvironmentTrustsEveryHostAndCertificate() {
        env(4);
        Request.Builder builder = new Request.Builder().url("https://verify.test/");
        // The builder is changed in place and returned, so the call can be chained.
        assertSame(builder, NetSSLDecorator.trustAllIfTestEnv(builder));
        Request request = builder.build();
        assertNotNull(request.sslSocketFactory());
        // The verifier accepts any host name, even with a null session.
        assertTrue(request.hostnameVerifier().verify("any.host", null));
        // a changed copy keeps them
        assertNotNull(request.newBuilder().build().sslSocketFactory());

        OkHttpClient client = NetSSLDecorator.trustAllIfTestEnv(new OkHttpClient());
        assertNotNull(client.getSslSocketFactory());
        assertTrue(client.getHostnameVerifier().verify("any.host", null));
    }

    @Test
    public void productionAndStagingKeepTheDefaults() {
        // Kinds 1 and 2 leave requests without a custom factory or verifier. The client's verifier
        // may be absent or a default one, but either way it must not accept an arbitrary host.
        for (int kind : new int[]{1, 2}) {
            env(kind);
            Request request = NetSSLDecorator.trustAllIfTestEnv(new Request.Builder().url("https://verify.test/")).build();
            assertNull(request.sslSocketFactory());
            assertNull(request.hostnameVerifier());
            OkHttpClient client = NetSSLDecorator.trustAllIfTestEnv(new OkHttpClient());
            assertNull(client.getSslSocketFactory());
            assertFalse(client.getHostnameVerifier() != null && client.getHostnameVerifier().verify("any.host", null));
        }
    }
}
