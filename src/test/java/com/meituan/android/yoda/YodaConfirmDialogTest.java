/*
 * Drives three verification dialogs end to end. Each test tells VerifyServer which type and action
 * page_data returns, starts YodaConfirm from a new FragmentActivity, and waits until the matching
 * dialog fragment is found by its tag. It then types, drags or traces in the dialog. The listener
 * writes a single string into outcome, which ends each test. Every test gets a new server in
 * setUp, which is stopped in tearDown.
 */
package com.meituan.android.yoda;

import static com.meituan.android.yoda.VerifyServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.meituan.android.yoda.retrofit.Error;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Verifications shown as dialogs over the caller's page: a picture code, whose picture comes
 * from the server and whose typed code is checked there, a slider, whose drag is sent there, and a
 * nine-diagram puzzle, whose strips are put back in the server's order and whose finger trace is
 * sent there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YodaConfirmDialogTest {
    private VerifyServer server;
    /**
     * Null until the listener fires. It then holds "response <requestCode> <responseCode>",
     * "cancel" or "error <code>".
     */
    private final AtomicReference<String> outcome = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = new VerifyServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the caller so the test can look up the dialog fragment in its support fragment
     * manager.
     */
    private FragmentActivity startConfirm(String requestCode) {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        YodaConfirm.getInstance(caller, new YodaResponseListener() {
            @Override
            public void onYodaResponse(String requestCode, String responseCode) {
                // This requestCode is the callback's own argument, not the helper's parameter of
                // the same name.
                outcome.set("response " + requestCode + " " + responseCode);
            }

            @Override
            public void onCancel(String requestCode) {
                outcome.set("cancel");
            }

            @Override
            public void onError(String requestCode, Error error) {
                outcome.set("error " + error.code);
            }
        }).startConfirm(requestCode);
        return caller;
    }

    @Test
    public void pictureCodeIsCheckedInADialogOverTheCallersPage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×4 PNG is all the picture endpoint needs to serve a decodable image.
        Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // page_data selects type "1", action "cap". Verification accepts only the captchacode
        // "k7wq"; any other code gets status 0 with error 121020.
        server.on("/v2/ext_api/page_data", form -> "{\"status\":1,\"data\":{\"type\":\"1\",\"action\":\"cap\"}}")
                .file("/v2/captcha", png.toByteArray())
                .on("/v2/ext_api/cap/verify", form -> "k7wq".equals(form.get("captchacode"))
                        ? "{\"status\":1,\"data\":{\"response_code\":\"RC-CAP\"}}"
                        : "{\"status\":0,\"error\":{\"code\":121020,\"message\":\"验证码错误\"}}");
        FragmentActivity caller = startConfirm("rc-cap");
        AtomicReference<DialogFragment> dialog = new AtomicReference<>();
        // Waits for both the dialog and the first fetch of the picture.
        await(() -> {
            dialog.set((DialogFragment) caller.getSupportFragmentManager().findFragmentByTag("CaptchaDialogFragment"));
            return dialog.get() != null && server.paths.contains("/v2/captcha");
        });

        EditText code = (EditText) dialog.get().getDialog().findViewById(R.id.yoda_captcha_editText);
        code.setText("zzzz");
        dialog.get().getDialog().findViewById(R.id.yoda_captcha_confirm).performClick();
        // A rejected code is expected to fetch the picture again, so a second request to the
        // picture path shows the retry happened.
        await(() -> server.paths.stream().filter("/v2/captcha"::equals).count() == 2);
        // The typed text is expected to be cleared after the rejection.
        assertEquals("", code.getText().toString());

        code.setText("k7wq");
        dialog.get().getDialog().findViewById(R.id.yoda_captcha_confirm).performClick();
        await(() -> outcome.get() != null);
        assertEquals("response rc-cap RC-CAP", outcome.get());
        // The form's id carries the type "1" that page_data returned.
        assertEquals("1", server.lastForms.get("/v2/ext_api/cap/verify").get("id"));
    }

    /**
     * Builds a single-finger touchscreen event at (x, 10) with down and event times 0.
     */
    private static MotionEvent touch(int action, float x) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = 0;
        properties.toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = 10;
        // Arguments after the coordinates: metaState 0, buttonState 0, x and y precision 1,
        // deviceId 0, edgeFlags 0, the source, and flags 0.
        return MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void sliderDraggedFarEnoughSendsItsTrailAndPasses() throws Exception {
        // Verification passes only when the posted behavior field is present and non-empty.
        server.on("/v2/ext_api/page_data", form -> "{\"status\":1,\"data\":{\"type\":\"71\",\"action\":\"slide\"}}")
                .on("/v2/ext_api/slide/verify", form -> form.get("behavior") != null && !form.get("behavior").isEmpty()
                        ? "{\"status\":1,\"data\":{\"response_code\":\"RC-SLIDE\"}}"
                        : "{\"status\":0,\"error\":{\"code\":121001,\"message\":\"no trail\"}}");
        FragmentActivity caller = startConfirm("rc-slide");
        AtomicReference<DialogFragment> dialog = new AtomicReference<>();
        await(() -> {
            dialog.set((DialogFragment) caller.getSupportFragmentManager().findFragmentByTag("SliderDialogFragment"));
            // The fragment can be found before its dialog exists, so the wait also requires
            // getDialog to be non-null.
            return dialog.get() != null && dialog.get().getDialog() != null;
        });

        View block = dialog.get().getDialog().findViewById(R.id.yoda_slider_block);
        // The drag goes from x 5 through 5 + slip/2 to 5 + slip + 1. The total move is one pixel
        // more than the slip length, and the middle point adds a step to the trail.
        float slip = caller.getResources().getDimension(R.dimen.yoda_slip_length);
        block.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5));
        block.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 5 + slip / 2));
        block.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 5 + slip + 1));
        // No ACTION_UP is sent, so the test expects passing the slip length alone to send the
        // trail.
        await(() -> outcome.get() != null);

        assertEquals("response rc-slide RC-SLIDE", outcome.get());
        // The form's id carries the type "71" from page_data.
        assertEquals("71", server.lastForms.get("/v2/ext_api/slide/verify").get("id"));
    }
    private static MotionEvent touch(int action, float x, float y) {
        MotionEvent event = touch(action, x);
        // setLocation moves the event to (x, y), replacing the fixed y of 10.
        event.setLocation(x, y);
        return event;
    }

    @Test
    public void nineDiagramTraceIsSentAndPasses() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the Base64 on one line so it fits inside a JSON string.
        String image = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        // The info answer gives two captions, the same image twice and a trace array. Verification
        // checks only that behavior is non-empty.
        server.on("/v2/ext_api/page_data", form -> "{\"status\":1,\"data\":{\"type\":\"103\",\"action\":\"nine\"}}")
                .on("/v2/ext_api/nine/info", form -> "{\"status\":1,\"data\":{\"captions\":[\"依次连出\",\"的图案\"],"
                        + "\"images\":[\"" + image + "\",\"" + image + "\"],\"trace\":[1,3,3,1,2]}}")
                .on("/v2/ext_api/nine/verify", form -> form.get("behavior") != null && !form.get("behavior").isEmpty()
                        ? "{\"status\":1,\"data\":{\"response_code\":\"RC-NINE\"}}"
                        : "{\"status\":0,\"error\":{\"code\":121001,\"message\":\"no trace\"}}");
        FragmentActivity caller = startConfirm("rc-nine");
        AtomicReference<DialogFragment> dialog = new AtomicReference<>();
        await(() -> {
            dialog.set((DialogFragment) caller.getSupportFragmentManager().findFragmentByTag("NineDiagramDialogFragment"));
            // Waits until the image view has a drawable, which shows the info answer was loaded
            // and its image decoded.
            return dialog.get() != null && dialog.get().getDialog() != null
                    && ((ImageView) dialog.get().getDialog().findViewById(R.id.yoda_ninediagram_image)).getDrawable() != null;
        });
        // The caption view is also expected to show a drawable.
        assertNotNull(((ImageView) dialog.get().getDialog().findViewById(R.id.yoda_ninediagram_tip_text)).getDrawable());

        View trace = dialog.get().getDialog().findViewById(R.id.yoda_ninediagram_image);
        // Down at (5, 5), then 12 moves of (+4, +2) each, ending at 5 + 12×4 = 53 and 5 + 12×2 =
        // 29, where the finger lifts.
        trace.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        for (int i = 1; i <= 12; i++) {
            trace.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 5 + i * 4, 5 + i * 2));
        }
        trace.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 53, 29));
        // The dialog shows its success for a second before it closes and passes the answer on.
        await(() -> {
            // Each turn moves the looper clock forward 100 ms, so a delay of one second runs out
            // after about ten turns.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return outcome.get() != null;
        });

        assertEquals("response rc-nine RC-NINE", outcome.get());
        // The form's id carries the type "103" from page_data.
        assertEquals("103", server.lastForms.get("/v2/ext_api/nine/verify").get("id"));
    }
}
