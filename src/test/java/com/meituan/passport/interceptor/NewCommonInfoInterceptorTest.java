/*
 * Checks that NewCommonInfoInterceptor adds a risk_app query parameter whose value is the app id
 * from the registered AppInfoHook. The test registers a hook that returns 12 and runs intercept on
 * a chain that captures the request passed to proceed. It then reads the parameter from the
 * captured URL. The hook that was registered before is put back in a finally block, whatever
 * intercept does.
 */
package com.meituan.passport.interceptor;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import com.meituan.passport.plugins.AppInfoHook;
import com.meituan.passport.plugins.PassportPlugins;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewCommonInfoInterceptorTest {

    @Test
    public void riskAppCarriesTheAppIdThatTheAppGives() throws Exception {
        // The current hook is kept so that it can be registered again afterwards and later tests
        // see the plugins as they were.
        AppInfoHook before = PassportPlugins.getInstance().getAppInfoHook();
        PassportPlugins.getInstance().register(new AppInfoHook() {
            @Override public int getSource() { return 0; }
            @Override public int getVersionCode() { return 0; }
            @Override public int getPlatform() { return 0; }
            @Override public int getAppId() { return 12; }
        });
        Request[] sent = new Request[1];
        try {
            // The chain's request is fixed, and proceed stores what the interceptor forwards and
            // returns null; the test reads only the forwarded request.
            NewCommonInfoInterceptor.getInstance().intercept(new Interceptor.Chain() {
                @Override public Request request() {
                    return new Request.Builder().url("https://passport.example/user/login?mobile=1").build();
                }
                @Override public RawResponse proceed(Request request) {
                    sent[0] = request;
                    return null;
                }
            });
        } finally {
            PassportPlugins.getInstance().register(before);
        }
        // getAppId() returned 12, so the forwarded URL must carry risk_app=12 next to its existing
        // mobile=1.
        assertEquals("12", Uri.parse(sent[0].url()).getQueryParameter("risk_app"));
    }
}
