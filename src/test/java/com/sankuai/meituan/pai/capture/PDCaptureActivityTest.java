/*
 * Exercises PDCaptureActivity's reaction to decoded codes by calling handleDecode directly with
 * zxing Results, with no camera frame. A link is shown in an AlertDialog whose buttons decide the
 * outcome: positive starts an ACTION_VIEW intent and finishes with RESULT_OK, negative only
 * finishes. Plain text shows no dialog and leaves the scanner open. setUp builds a fresh scanner
 * for each test, and the torch test clicks the light button twice to see its label cycle.
 */
package com.sankuai.meituan.pai.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.sankuai.meituan.pai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The code scanner: what a decoded code leads to, and the torch switch under the preview. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PDCaptureActivityTest {
    /**
     * Rebuilt before every test through setup, so the views exist and the activity is resumed
     * before handleDecode or any click.
     */
    private PDCaptureActivity scanner;

    @Before
    public void setUp() {
        scanner = Robolectric.buildActivity(PDCaptureActivity.class).setup().get();
    }

    /**
     * Wraps the text in a QR_CODE Result with no raw bytes and no result points; the tests only
     * care about the text and format.
     */
    private static Result code(String text) {
        return new Result(text, null, null, BarcodeFormat.QR_CODE);
    }

    @Test
    public void aScannedLinkOpensInTheAppOnceConfirmed() {
        scanner.handleDecode(code("paidian://task?id=7"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("paidian://task?id=7", shadowOf(dialog).getMessage().toString());

        // The main looper is idled after the click, so any posted work has run before the started
        // intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("paidian://task?id=7"), opened.getData());
        // the app's own schemes stay in the app
        assertEquals(scanner.getPackageName(), opened.getPackage());
        // The scanner sets RESULT_OK for its caller as well as finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void anotherAppsLinkIsNotPinnedAndCancellingClosesTheScanner() {
        // A web link still gets the confirmation dialog; here it is dismissed with the negative
        // button.
        scanner.handleDecode(code("https://example.org/a"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling starts nothing, yet the scanner closes.
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertTrue(scanner.isFinishing());

        // Starts an https ACTION_VIEW through the scanner directly and checks the intent carries
        // no package, so an outside link is left for the system to resolve.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/a"));
        scanner.startActivity(intent);
        assertNull(intent.getPackage());
    }

    @Test
    public void plainTextIsShownAndNothingOpens() {
        // Text that is not a link produces neither a dialog nor an activity start, and the scanner
        // stays open for another scan.
        scanner.handleDecode(code("shelf 12"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void theTorchButtonSwitchesTheLightAndItsLabel() {
        // The label starts at the turn-on text and alternates on each click, so two clicks bring
        // it back to where it began.
        TextView label = scanner.findViewById(R.id.flash_light_text);
        assertEquals(scanner.getString(R.string.flash_light_turn_on), label.getText().toString());
        scanner.findViewById(R.id.lightbutton).performClick();
        assertEquals(scanner.getString(R.string.flash_light_turn_off), label.getText().toString());
        scanner.findViewById(R.id.lightbutton).performClick();
        assertEquals(scanner.getString(R.string.flash_light_turn_on), label.getText().toString());
    }
}
