/*
 * Tests CaptchaDialogFragment.showCaptchaForError, which takes an ApiException, the activity and a
 * function that retries with a typed code, and returns an Observable of that retry's result. For
 * code 101039, a dialog tagged captcha shows a picture loaded from the server. Submitting text
 * calls the function with it, an empty text is not sent, and a retry that fails with 101040 opens
 * the dialog again with the captcha error message. Any other error is passed on unchanged with no
 * dialog. shownDialog polls until the picture has actually loaded.
 */
package com.meituan.passport.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.passport.R;
import com.meituan.passport.api.PassportStandIn;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.standin.PassportServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * A request that the server answers with a captcha code: the dialog shows the server's picture,
 * and the typed text goes to the request again; a wrong one opens the dialog again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaptchaDialogFragmentTest {
    private FragmentActivity activity;
    private PassportServer server;

    @Before
    public void setUp() throws Exception {
        // The server supplies the captcha picture and can report the code behind it.
        server = PassportStandIn.start();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.PassportTheme);
        activity = controller.setup().get();
    }

    /**
     * Polls up to 3000 times, idling the main looper and sleeping 10 ms each round so the picture
     * download can finish; a dialog counts only once its ImageView holds a BitmapDrawable with a
     * bitmap, so a showing dialog with no picture yet keeps the loop going.
     */
    private AlertDialog shownDialog() throws InterruptedException {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CaptchaDialogFragment fragment = (CaptchaDialogFragment)
                    activity.getSupportFragmentManager().findFragmentByTag("captcha");
            if (fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing()) {
                AlertDialog dialog = (AlertDialog) fragment.getDialog();
                Drawable picture = ((ImageView) dialog.findViewById(R.id.captcha_image)).getDrawable();
                if (picture instanceof BitmapDrawable && ((BitmapDrawable) picture).getBitmap() != null) {
                    return dialog;
                }
            }
            Thread.sleep(10);
        }
        // About 30 s of real time without a loaded picture fails the test.
        throw new AssertionError("no captcha picture shown");
    }

    private static void submit(AlertDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.captcha)).setText(text);
        // The positive button submits; idling afterwards lets the retry and any dialog it shows
        // again run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTypedCaptchaGoesToTheRequestAgain() throws Exception {
        List<String> sent = new ArrayList<>();
        List<String> answers = new ArrayList<>();
        // The retry function records each code it receives and succeeds at once.
        CaptchaDialogFragment.<String>showCaptchaForError(new ApiException("需要验证码", 101039, ""), activity,
                code -> {
                    sent.add(code);
                    return Observable.just("signed in");
                }).subscribe(answers::add);

        AlertDialog dialog = shownDialog();
        // Before any wrong entry, the message is the hint to tap the picture for a new one.
        assertEquals(activity.getString(R.string.passport_safety_verify_click_change_image),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Reads from the server the code behind the picture it served.
        String code = server.captchaCode("");
        assertNotNull(code);

        // An empty entry is not passed to the retry function and leaves the dialog open.
        submit(dialog, "");
        assertTrue(sent.isEmpty());
        assertTrue(dialog.isShowing());

        // The right code reaches the retry function once, its value reaches the subscriber, and
        // the dialog closes.
        submit(dialog, code);
        assertEquals(code, sent.get(0));
        assertEquals("signed in", answers.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aWrongCaptchaOpensTheDialogAgainWithTheError() throws Exception {
        List<String> sent = new ArrayList<>();
        CaptchaDialogFragment.<String>showCaptchaForError(new ApiException("需要验证码", 101039, ""), activity,
                code -> {
                    sent.add(code);
                    // The first retry fails with the wrong-captcha error; later retries succeed.
                    return sent.size() == 1 ? Observable.error(new ApiException("验证码错误", 101040, ""))
                            : Observable.just("signed in");
                }).subscribe();

        AlertDialog first = shownDialog();
        // This retry fails whatever text is typed, because it is the function's first call.
        submit(first, "0000");
        // The extra idle lets the failed retry finish before polling starts.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog second = shownDialog();

        assertEquals(activity.getString(R.string.passport_captcha_error),
                ((TextView) second.findViewById(android.R.id.message)).getText().toString());
        // Only the one failed retry has run; the second dialog is waiting for new input.
        assertEquals(1, sent.size());
    }

    @Test
    public void otherErrorsPassThroughWithoutADialog() {
        ApiException other = new ApiException("密码错误", 101005, "");
        List<Throwable> errors = new ArrayList<>();
        // Code 101005 is not a captcha request.
        CaptchaDialogFragment.<String>showCaptchaForError(other, activity, code -> Observable.just(code))
                .subscribe(v -> { }, errors::add);
        shadowOf(Looper.getMainLooper()).idle();

        // The same exception object reaches the subscriber's error callback.
        assertSame(other, errors.get(0));
        // No captcha fragment was ever added.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("captcha"));
    }
}
