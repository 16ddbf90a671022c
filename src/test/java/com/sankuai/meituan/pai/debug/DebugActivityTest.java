/*
 * Drives DebugActivity inside the app's started program and reads its effects back through the
 * preference, account and config helpers it writes to. The first test changes each control, idles
 * the main looper so the listeners run, checks the stored values, then builds a second page to see
 * them loaded back. The second test signs out before checking the token field and opening a typed
 * link. The third test follows the scan button to PDCaptureActivity, feeds it real QR codes made
 * with zxing, and checks which activity each opened link resolves to.
 */
package com.sankuai.meituan.pai.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.meituan.passport.UserCenter;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.EmptyActivity;
import com.sankuai.meituan.pai.capture.PDCaptureActivity;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.util.AccountUtils;
import com.sankuai.meituan.pai.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The debug page in the started program (see PaiApplicationTest): its switches, the Flutter
 * choice and the swimlane are kept for the next start; the Debug switch renews the login's hooks;
 * the typed link opens; the token field tells that nobody is signed in; the scan button opens the
 * code scanner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class DebugActivityTest {

    @Test
    public void theSwitchesTheFlutterChoiceAndTheSwimlaneAreKept() {
        DebugActivity page = Robolectric.buildActivity(DebugActivity.class).setup().get();
        // Keeps the LoginUtil instance from before the Debug switch is turned on, to compare with
        // the one after.
        LoginUtil before = LoginUtil.getInstance(page);

        ((SwitchCompat) page.findViewById(R.id.debugSwitch)).setChecked(true);
        ((SwitchCompat) page.findViewById(R.id.streetPhotoCheckSwitch)).setChecked(false);
        ((Spinner) page.findViewById(R.id.flutterSwitch)).setSelection(2);
        ((EditText) page.findViewById(R.id.swimlane)).setText("lane-7");
        // Idling the main looper lets the listeners of the switches, spinner and text field store
        // their values before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(AccountUtils.isDebugToolEnabled(page));
        // assertNotSame compares identity, so turning Debug on must have produced a new LoginUtil
        // object.
        assertNotSame(before, LoginUtil.getInstance(page));
        assertFalse(SharedPreferencesUtils.isStreetPhotoNeedCheck());
        assertEquals(2, SharedPreferencesUtils.getFlutterSwitchValue(page));
        assertEquals("lane-7", BaseConfigCommon.getSwimlane());

        // A second page reads the stored values back into its controls.
        DebugActivity again = Robolectric.buildActivity(DebugActivity.class).setup().get();
        assertFalse(((SwitchCompat) again.findViewById(R.id.streetPhotoCheckSwitch)).isChecked());
        assertEquals(2, ((Spinner) again.findViewById(R.id.flutterSwitch)).getSelectedItemPosition());
        assertEquals("lane-7", ((EditText) again.findViewById(R.id.swimlane)).getText().toString());
    }

    @Test
    public void theTypedLinkOpensAndTheTokenTellsNobodyIsSignedIn() {
        // Signing out first makes the token field show its no-login text rather than a real token.
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).logout();
        DebugActivity page = Robolectric.buildActivity(DebugActivity.class).setup().get();
        assertEquals("没有登录", ((EditText) page.findViewById(R.id.token)).getText().toString());

        ((EditText) page.findViewById(R.id.testUrl)).setText("https://pai.example/task");
        page.findViewById(R.id.openTestUrlBtn).performClick();

        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The typed text becomes the intent's data unchanged.
        assertEquals("https://pai.example/task", opened.getDataString());
    }

    /**
     * Starts the scanner as the link asks, shows it a QR code made of the text (the decoder reads
     * it as from a camera frame), confirms the link and gives what the scanner opened.
     */
    private static Intent scanAndOpen(Intent scan, String text) throws Exception {
        // Encodes the text into a 200x200 bit matrix.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        // Converts the matrix to ARGB pixels row by row: index i maps to column i % 200 and row i
        // / 200, so i = 401 is column 1 of row 2. Set bits become opaque black and clear bits
        // opaque white.
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = code.get(i % 200, i / 200) ? 0xff000000 : 0xffffffff;
        }
        // Decoding through HybridBinarizer and QRCodeReader yields a full Result, text and points,
        // as a camera frame would.
        Result read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels))));

        // The scanner is built with the same intent the debug page started.
        PDCaptureActivity scanner = Robolectric.buildActivity(PDCaptureActivity.class, scan).setup().get();
        scanner.handleDecode(read);
        // Confirms the link dialog, then idles the main looper so the scanner has started its
        // intent before it is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        return shadowOf(scanner).getNextStartedActivity();
    }

    @Test
    public void theScanButtonOpensTheScannerAndTheLinksItReadsAreHandedOn() throws Exception {
        DebugActivity page = Robolectric.buildActivity(DebugActivity.class).setup().get();
        PackageManager packages = page.getPackageManager();
        // The intent from the mock button is resolved through the package manager to find which
        // activity it reaches.
        page.findViewById(R.id.mockBtn).performClick();
        Intent scan = shadowOf(page).getNextStartedActivity();
        assertEquals(PDCaptureActivity.class.getName(),
                packages.resolveActivity(scan, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);

        // The app's own link stays in the app and opens its screen.
        Intent home = scanAndOpen(scan, "paidian://home");
        assertEquals(Uri.parse("paidian://home"), home.getData());
        assertEquals(page.getPackageName(), home.getPackage());
        // The package manager resolves the app's home link to EmptyActivity.
        assertEquals(EmptyActivity.class.getName(),
                packages.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);

        Intent other = scanAndOpen(scan, "https://pai.example/help");
        assertEquals(Uri.parse("https://pai.example/help"), other.getData());
        // An https link carries no package, so any app able to handle it may open it.
        assertNull(other.getPackage());
    }
}
