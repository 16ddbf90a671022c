/*
 * Covers four verifications that end without a pass. In the first, the request code is refused
 * through YodaVerifier. In the second, an unknown type starts a page carrying a special type
 * extra. In the third, a failed SMS answer with an ending code closes the page. In the fourth, a
 * path with no handler returns 404. Each test gets a new server and caller activity from setUp,
 * and listener writes "response", "cancel" or "error <requestCode> <code>" into outcome.
 * awaitStarted waits for the caller's next started activity, which the test then builds by hand.
 */
package com.meituan.android.yoda;

import static com.meituan.android.yoda.VerifyServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.meituan.android.yoda.activity.YodaConfirmActivity;
import com.meituan.android.yoda.retrofit.Error;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The ways a verification ends without a pass: the server refuses the request code, it asks for
 * no method the SDK knows, or it ends the verification on a wrong answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YodaConfirmErrorTest {
    private VerifyServer server;
    private FragmentActivity caller;
    private final AtomicReference<String> outcome = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = new VerifyServer();
        caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent awaitStarted() throws InterruptedException {
        AtomicReference<Intent> started = new AtomicReference<>();
        await(() -> {
            // getNextStartedActivity consumes the intent, so later polls return null.
            // compareAndSet keeps the first intent found from being overwritten.
            started.compareAndSet(null, shadowOf(caller).getNextStartedActivity());
            return started.get() != null;
        });
        return started.get();
    }

    private final YodaResponseListener listener = new YodaResponseListener() {
        @Override
        public void onYodaResponse(String requestCode, String responseCode) {
            outcome.set("response " + responseCode);
        }

        @Override
        public void onCancel(String requestCode) {
            outcome.set("cancel");
        }

        @Override
        public void onError(String requestCode, Error error) {
            outcome.set("error " + requestCode + " " + error.code);
        }
    };

    @Test
    public void refusedRequestCodeReachesTheVerifierCallbackAsAnError() throws Exception {
        // Only page_data is registered, and it answers status 0 with error 121001 and its message.
        server.on("/v2/ext_api/page_data", form -> "{\"status\":0,\"error\":{\"code\":121001,\"message\":\"已过期\"}}");
        YodaVerifier.with(caller, new YodaCallback() {
            @Override
            public void onVerifyError(String requestCode, Error error) {
                // Unlike listener, this callback also records the error message, so the message
                // from the server can be checked.
                outcome.set("error " + requestCode + " " + error.code + " " + error.message);
            }

            @Override
            public void onVerifyFailed(String requestCode) {
                outcome.set("failed");
            }

            @Override
            public void onRetry(String requestCode, String responseCode) {
                outcome.set("retry");
            }
        }).verify("rc-old");
        await(() -> outcome.get() != null);
        assertEquals("error rc-old 121001 已过期", outcome.get());
        // A refused request code must not open any page.
        assertEquals(null, shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void unknownMethodsOpenTheCustomerServicePage() throws Exception {
        // Type "69" is not one the SDK knows.
        server.on("/v2/ext_api/page_data", form -> "{\"status\":1,\"data\":{\"type\":\"69\",\"action\":\"x\"}}");
        YodaConfirm.getInstance(caller, listener).startConfirm("rc-69");
        Intent started = awaitStarted();
        // getIntExtra falls back to 0, so a missing extra fails the check.
        assertEquals(Integer.MAX_VALUE - 1, started.getIntExtra("type", 0));
    }

    @Test
    public void wrongAnswerWithAnEndingCodeClosesThePageWithTheError() throws Exception {
        // page_data selects type "4", action "sms", with a masked mobile number. Every verify
        // attempt answers error 121018.
        server.on("/v2/ext_api/page_data", form -> "{\"status\":1,\"data\":{\"type\":\"4\",\"action\":\"sms\",\"mobile\":\"138****0000\"}}")
                .on("/v2/ext_api/sms/verify", form -> "{\"status\":0,\"error\":{\"code\":121018,\"message\":\"次数过多\"}}");
        YodaConfirm.getInstance(caller, listener).startConfirm("rc-3");
        // Robolectric only records the started activity, so the page is built from the recorded
        // intent.
        YodaConfirmActivity page = Robolectric.buildActivity(YodaConfirmActivity.class, awaitStarted()).setup().get();
        // Lets the page finish work posted during setup before the code is typed.
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) page.findViewById(R.id.yoda_sms_voice_editText_code)).setText("123456");
        page.findViewById(R.id.yoda_sms_voice_btn_verify).performClick();
        await(() -> outcome.get() != null);

        assertEquals("error rc-3 121018", outcome.get());
        // The ending error code must also close the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void failedHttpAnswerIsANetworkError() throws Exception {
        // No handler is registered, so page_data answers 404, which is expected to surface as
        // error 1210000.
        YodaConfirm.getInstance(caller, listener).startConfirm("rc-404");
        await(() -> outcome.get() != null);
        assertEquals("error rc-404 1210000", outcome.get());
    }
}
