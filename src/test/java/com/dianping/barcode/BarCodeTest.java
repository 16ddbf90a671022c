/*
 * Draws a QR code, a plain CODE_128 barcode and a CODE_128 with its digits under it, and checks
 * the bitmap sizes. It also checks that empty content gives no QR bitmap.
 */
package com.dianping.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BarCodeTest {

    @Test
    public void codesAreDrawnAtTheAskedSize() {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap qr = BarCodeAndQRCodeUtils.createQRCodeBitmap(app, "https://example.com/task/1", 200, 200);
        assertNotNull(qr);
        assertEquals(200, qr.getWidth());
        assertEquals(200, qr.getHeight());

        // Drawn straight through the ZXing helper, which takes no context.
        Bitmap barcode = ZXingUtils.createBarcodeBitmap("1234567890", BarcodeFormat.CODE_128, 300, 80);
        assertNotNull(barcode);
        assertEquals(300, barcode.getWidth());

        // the code 128 with its number written under it is taller than the bars alone
        Bitmap withText = BarCodeAndQRCodeUtils.createCode128Bitmap(app, "1234567890", 300, 80, true);
        assertEquals(300, withText.getWidth());
        // Only the height grows; the width stays at the requested 300.
        assertTrue(withText.getHeight() > 80);
    }

    @Test
    public void noCodeIsMadeOfNothing() {
        // Empty content gives null rather than throwing.
        assertNull(BarCodeAndQRCodeUtils.createQRCodeBitmap(RuntimeEnvironment.getApplication(), "", 200, 200));
    }
}
