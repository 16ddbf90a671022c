/*
 * Runs GifDecoder over a small GIF built from a hex string, with SimpleBitmapProvider supplying
 * its bitmaps. It checks that exactly one frame of 1 x 1 pixels comes out.
 */
package com.dianping.imagemanager.animated.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SimpleBitmapProviderTest {

    /** A one-pixel GIF: header, a two-colour table, a graphic control block and one frame. */
    private static byte[] onePixelGif() {
        String hex = "47494638396101000100800000000000ffffff21f90401000000002c00000000010001000002024401003b";
        byte[] bytes = new byte[hex.length() / 2];
        // Each pair of hex digits becomes one byte, so the array is half as long as the string.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    @Test
    public void theGifDecoderDrawsAFrameIntoABitmapOfTheProvider() {
        byte[] gif = onePixelGif();
        // The header is parsed first because setData takes it along with the raw bytes.
        GifHeader header = new GifHeaderParser().setData(gif).parseHeader();
        GifDecoder decoder = new GifDecoder(new SimpleBitmapProvider());
        decoder.setData(header, gif);
        assertEquals(1, decoder.getFrameCount());
        // advance moves to the first frame; getNextFrame then draws it into a bitmap from the
        // provider.
        decoder.advance();
        Bitmap frame = decoder.getNextFrame();
        assertNotNull(frame);
        assertEquals(1, frame.getWidth());
        assertEquals(1, frame.getHeight());
    }
}
