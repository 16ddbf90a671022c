/*
 * Encodes a small single-colour bitmap as lossless WebP and decodes it back through
 * WebpResourceDecoder with a no-op bitmap pool. It then checks the first frame's width and one
 * pixel, and checks that bytes that are no image decode to null.
 */
package com.bumptech.glide.load.resource.webp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifDrawableResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** A WebP stream becomes a drawable showing its picture; a stream that is no picture gives none. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebpResourceDecoderTest {

    @Test
    public void webpStreamBecomesADrawableOfItsPicture() throws Exception {
        // 8 by 6 and filled with one opaque colour, so any pixel can be used to check the decoded
        // colour.
        Bitmap picture = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Lossless at quality 100, so the decoded pixel must match the colour exactly, with no
        // rounding.
        picture.compress(Bitmap.CompressFormat.WEBP_LOSSLESS, 100, out);
        WebpResourceDecoder decoder = new WebpResourceDecoder(RuntimeEnvironment.getApplication(), new BitmapPoolAdapter());

        // The requested 8 by 6 size matches the source, so no scaling is involved.
        GifDrawableResource resource = decoder.decode(new ByteArrayInputStream(out.toByteArray()), 8, 6);
        Bitmap frame = resource.get().getFirstFrame();
        assertEquals(8, frame.getWidth());
        assertEquals(0xff3366cc, frame.getPixel(3, 3));

        assertNull(decoder.decode(new ByteArrayInputStream("not a picture".getBytes()), 8, 6));
    }
}
