/*
 * Runs the SMS verification flow end to end against a local VerifyServer. startConfirm on a caller
 * activity fetches page data and launches YodaConfirmActivity, whose SMS page then sends and
 * checks codes through the stubbed endpoints. The listener writes each callback it receives into
 * outcome as one line, so a test reads the caller-visible result as a single string. openSmsPage
 * must run before sendAndVerify, since the send and verify buttons exist only on the launched
 * page, and the server is stopped after each test.
 */
package com.meituan.android.yoda;

import static com.meituan.android.yoda.VerifyServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.meituan.android.yoda.activity.YodaConfirmActivity;
import com.meituan.android.yoda.retrofit.Error;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A request code that asks for an SMS code: the page data opens the SMS page, the code is sent
 * and checked by the verification server, and the caller's listener hears the outcome.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YodaConfirmSmsTest {
    /**
     * Fake verification backend: routes registered in setUp answer by path, and its paths and
     * lastForms fields record what the client sent.
     */
    private VerifyServer server;
    /**
     * Holds the last listener callback as text; null means the caller has not been told anything
     * yet.
     */
    private final AtomicReference<String> outcome = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        // Page data answers with action sms, a masked mobile number and international code 86,
        // values the verify form is later expected to echo. Only code 246810 passes; it answers
        // with RC- plus the request code, so rc-1 yields RC-rc-1, and any other code gets a status
        // 0 error.
        server = new VerifyServer()
                .on("/v2/ext_api/page_data", form -> "{\"status\":1,\"data\":{\"type\":\"4|40\",\"action\":\"sms\","
                        + "\"mobile\":\"138****0000\",\"mobileInterCode\":\"86\"}}")
                .on("/v2/ext_api/sms/info", form -> "{\"status\":1,\"data\":{}}")
                .on("/v2/ext_api/sms/verify", form -> "246810".equals(form.get("smscode"))
                        ? "{\"status\":1,\"data\":{\"response_code\":\"RC-" + form.get("request_code") + "\"}}"
                        : "{\"status\":0,\"error\":{\"code\":121020,\"message\":\"验证码错误\"}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each callback overwrites outcome with a prefix naming the callback, so assertions compare
     * one string such as response rc-1 RC-rc-1.
     */
    private final YodaResponseListener listener = new YodaResponseListener() {
        @Override
        public void onYodaResponse(String requestCode, String responseCode) {
            outcome.set("response " + requestCode + " " + responseCode);
        }

        @Override
        public void onCancel(String requestCode) {
            outcome.set("cancel " + requestCode);
        }

        @Override
        public void onError(String requestCode, Error error) {
            outcome.set("error " + requestCode + " " + error.code + " " + error.message);
        }
    };

    /**
     * Starts confirmation the way a caller would, then polls for the activity launch, because the
     * page data fetch happens before it. The captured Intent is replayed through a controller for
     * YodaConfirmActivity, and the main looper is drained so the page's views are in place before
     * returning.
     */
    private ActivityController<YodaConfirmActivity> openSmsPage(String requestCode) throws Exception {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        YodaConfirm.getInstance(caller, listener).setTitle("安全验证").startConfirm(requestCode);
        AtomicReference<Intent> started = new AtomicReference<>();
        await(() -> {
            // getNextStartedActivity consumes the queue, so compareAndSet keeps the first intent
            // found; later polls would otherwise overwrite it with null.
            started.compareAndSet(null, shadowOf(caller).getNextStartedActivity());
            return started.get() != null;
        });
        assertEquals(YodaConfirmActivity.class.getName(), started.get().getComponent().getClassName());
        ActivityController<YodaConfirmActivity> controller =
                Robolectric.buildActivity(YodaConfirmActivity.class, started.get()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private void sendAndVerify(YodaConfirmActivity page, String code) throws Exception {
        // Sending must reach the sms/info endpoint. The send button must then turn disabled with a
        // label starting 重新获取 before a code is typed.
        page.findViewById(R.id.yoda_sms_voice_btn_send_code).performClick();
        await(() -> server.paths.contains("/v2/ext_api/sms/info"));
        await(() -> !page.findViewById(R.id.yoda_sms_voice_btn_send_code).isEnabled()
                && String.valueOf(((android.widget.TextView) page.findViewById(R.id.yoda_sms_voice_btn_send_code)).getText()).startsWith("重新获取"));
        ((EditText) page.findViewById(R.id.yoda_sms_voice_editText_code)).setText(code);
        View verify = page.findViewById(R.id.yoda_sms_voice_btn_verify);
        // The verify button is expected to enable once a code has been entered.
        assertTrue(verify.isEnabled());
        verify.performClick();
    }

    @Test
    public void rightCodeHandsTheResponseCodeToTheCaller() throws Exception {
        YodaConfirmActivity page = openSmsPage("rc-1").get();
        // The request code reaches the server under the form key requestCode on the page data
        // call.
        assertEquals("rc-1", server.lastForms.get("/v2/ext_api/page_data").get("requestCode"));

        sendAndVerify(page, "246810");
        await(() -> outcome.get() != null);

        assertEquals("response rc-1 RC-rc-1", outcome.get());
        assertTrue(page.isFinishing());
        // The verify form carries id 4 for the page type 4|40, and international code 86 from the
        // page data.
        assertEquals("4", server.lastForms.get("/v2/ext_api/sms/verify").get("id"));
        assertEquals("86", server.lastForms.get("/v2/ext_api/sms/verify").get("mobileInterCode"));
    }

    @Test
    public void wrongCodeKeepsThePageAndBackCancels() throws Exception {
        ActivityController<YodaConfirmActivity> controller = openSmsPage("rc-2");
        YodaConfirmActivity page = controller.get();

        sendAndVerify(page, "111111");
        await(() -> server.paths.contains("/v2/ext_api/sms/verify"));
        // A wrong code leaves the page open and empties the code field; outcome stays null, so no
        // listener callback fires for a failed check.
        await(() -> ((EditText) page.findViewById(R.id.yoda_sms_voice_editText_code)).getText().length() == 0);
        assertNull(outcome.get());
        assertTrue(!page.isFinishing());

        // Backing out reports cancel for the same request code at once, since no await comes
        // before the assertion.
        page.onBackPressed();
        assertEquals("cancel rc-2", outcome.get());
    }

    @Test
    public void anotherWayListsTheMethodGroupsAndOpensTheChosenOne() throws Exception {
        YodaConfirmActivity page = openSmsPage("rc-4").get();
        // Clicking the other-method entry fills yoda_confirm_list with one row per method group,
        // two here, the second labelled 验证语音.
        View other = page.findViewById(R.id.yoda_sms_voice_choose_other_type);
        assertEquals(View.VISIBLE, other.getVisibility());
        other.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        android.widget.LinearLayout list = (android.widget.LinearLayout) page.findViewById(R.id.yoda_confirm_list);
        assertEquals(2, list.getChildCount());
        assertEquals("验证语音", ((android.widget.TextView) list.getChildAt(1)).getText().toString());
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Choosing that row shows VoiceFragment and hides SmsFragment rather than removing it, so
        // both can still be found by tag.
        android.support.v4.app.Fragment voice = page.getSupportFragmentManager().findFragmentByTag("VoiceFragment");
        assertTrue(voice != null && voice.isVisible());
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("SmsFragment").isHidden());
    }
}
