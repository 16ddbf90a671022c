package com.meituan.android.yoda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.meituan.android.yoda.retrofit.Error;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * A picture code is asked for in a dialog over the caller's page: the picture comes from the
 * server, and the code typed in is checked there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YodaConfirmCaptchaTest {
    private VerifyServer server;
    private final AtomicReference<String> outcome = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server = new VerifyServer()
                .on("/v2/ext_api/page_data", form -> "{\"status\":1,\"data\":{\"type\":\"1\",\"action\":\"cap\"}}")
                .file("/v2/captcha", png.toByteArray())
                .on("/v2/ext_api/cap/verify", form -> "k7wq".equals(form.get("captchacode"))
                        ? "{\"status\":1,\"data\":{\"response_code\":\"RC-CAP\"}}"
                        : "{\"status\":0,\"error\":{\"code\":121020,\"message\":\"验证码错误\"}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void pictureCodeIsCheckedInADialogOverTheCallersPage() throws Exception {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        YodaConfirm.getInstance(caller, new YodaResponseListener() {
            @Override
            public void onYodaResponse(String requestCode, String responseCode) {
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
        }).startConfirm("rc-cap");
        AtomicReference<DialogFragment> dialog = new AtomicReference<>();
        await(() -> {
            dialog.set((DialogFragment) caller.getSupportFragmentManager().findFragmentByTag("CaptchaDialogFragment"));
            return dialog.get() != null && server.paths.contains("/v2/captcha");
        });

        EditText code = (EditText) dialog.get().getDialog().findViewById(R.id.yoda_captcha_editText);
        code.setText("zzzz");
        dialog.get().getDialog().findViewById(R.id.yoda_captcha_confirm).performClick();
        await(() -> server.paths.stream().filter("/v2/captcha"::equals).count() == 2);
        assertEquals("", code.getText().toString());

        code.setText("k7wq");
        dialog.get().getDialog().findViewById(R.id.yoda_captcha_confirm).performClick();
        await(() -> outcome.get() != null);
        assertEquals("response rc-cap RC-CAP", outcome.get());
        assertEquals("1", server.lastForms.get("/v2/ext_api/cap/verify").get("id"));
    }
}
