/*
 * Feeds GIFs written by ImageIO, and bytes that are no image, to AnimatedGifDecoder and
 * AnimatedWebpDecoder. It checks decode results, frame size, a first frame shared through a cache
 * key, reading a stream that returns at most 8 bytes per read, and when getNextFrame yields a
 * frame.
 */
package com.dianping.imagemanager.animated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;

import com.dianping.imagemanager.animated.dpgif.AnimatedGifDecoder;
import com.dianping.imagemanager.animated.webp.AnimatedWebpDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnimatedDecoderTest {

    @Test
    public void aGifsFirstFrameIsDrawnOnceAndSharedThroughTheMemoryCache() throws Exception {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        // A single-frame 24 x 16 black GIF, written into memory.
        ImageIO.write(new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB), "gif", gif);

        AnimatedGifDecoder decoder = new AnimatedGifDecoder();
        // The tests expect 0 from decode and read for a well-formed GIF.
        assertEquals(0, decoder.decode(gif.toByteArray()));
        // The key is set after decoding and before the first frame is asked for.
        decoder.setCacheKey("https://img.example/a.gif");
        Bitmap first = decoder.getFirstFrame();
        assertEquals(24, first.getWidth());
        assertEquals(16, first.getHeight());

        AnimatedGifDecoder other = new AnimatedGifDecoder();
        other.setCacheKey("https://img.example/a.gif");
        // This second decoder was never given data yet returns the same Bitmap object for the same
        // key, so the frame comes from a shared memory cache, not its own decoding.
        assertSame(first, other.getFirstFrame());
    }

    @Test
    public void aGifStreamThatArrivesInChunksIsReadWhole() throws Exception {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB), "gif", gif);
        byte[] data = gif.toByteArray();
        // a network stream hands out a few bytes per read
        InputStream chunked = new FilterInputStream(new ByteArrayInputStream(data)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Caps every read at 8 bytes, so the decoder has to keep reading until it has the
                // length it was given.
                return super.read(b, off, Math.min(len, 8));
            }
        };

        AnimatedGifDecoder decoder = new AnimatedGifDecoder();
        // The second argument is the stream's full byte count.
        assertEquals(0, decoder.read(chunked, data.length));
        assertEquals(24, decoder.getWidth());
    }

    @Test
    public void aFrameAskedForBeforeTheFirstAdvanceDoesNotStopTheAnimation() throws Exception {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB), "gif", gif);

        AnimatedGifDecoder decoder = new AnimatedGifDecoder();
        assertEquals(0, decoder.decode(gif.toByteArray()));
        // Before the first advance there is no frame yet; the null here must not keep the next
        // advance from producing one.
        assertNull(decoder.getNextFrame());
        decoder.advance();
        assertNotNull(decoder.getNextFrame());
    }

    @Test
    public void bytesThatAreNoImageAreADecodeErrorWithNoFrame() {
        // Three bytes that are no GIF give a nonzero result.
        assertNotEquals(0, new AnimatedGifDecoder().decode(new byte[]{1, 2, 3}));

        AnimatedWebpDecoder decoder = new AnimatedWebpDecoder();
        // For the same bytes the WebP decoder returns 2.
        assertEquals(2, decoder.decode(new byte[]{1, 2, 3}));
        decoder.setCacheKey("https://img.example/broken.webp");
        // The failed decode leaves nothing to draw, so there is no first frame for this key.
        assertNull(decoder.getFirstFrame());
    }
}
