/*
 * Two Robolectric tests fix the behaviour of the Picasso-named wrappers over Glide. The first
 * checks how DrawableImageViewTarget places bitmap drawables into a laid-out square ImageView. The
 * second checks how InternalRequestListener passes Glide's failure and success callbacks to a
 * caller's MtPicassoRequestListener, and to a RequestListener that is set later. Each test builds
 * its own view, drawables and listeners from the two helpers, so the tests share no state.
 */
package com.squareup.picasso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.target.SquaringDrawable;
import com.bumptech.glide.request.target.Target;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrawableImageViewTargetTest {

    /**
     * Gives the view a 100×100 size by laying it out directly, because a view that is never
     * attached is not laid out by Robolectric and its width and height would stay zero.
     */
    private static ImageView squareView() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 100);
        return view;
    }

    /**
     * Wraps a blank ARGB_8888 bitmap of the given size; only its dimensions matter to these
     * checks.
     */
    private static GlideBitmapDrawable drawable(int width, int height) {
        return new GlideBitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void nearlySquareDrawableIsSquaredToTheViewAndOthersAreShownAsTheyAre() {
        ImageView view = squareView();
        DrawableImageViewTarget target = new DrawableImageViewTarget(view);
        // A 100×104 drawable, only a few pixels off square, comes back wrapped in a
        // SquaringDrawable, while the 100×120 one below is set as the very same object, unwrapped.
        target.onResourceReady(drawable(100, 104), null);
        assertTrue(view.getDrawable() instanceof SquaringDrawable);

        GlideBitmapDrawable tall = drawable(100, 120);
        target.onResourceReady(tall, null);
        assertSame(tall, view.getDrawable());
    }

    @Test
    public void onlyTheCallersListenerDecidesWhetherTheResultIsHandled() {
        final List<String> calls = new ArrayList<>();
        Target<String> glideTarget = new com.bumptech.glide.request.target.SimpleTarget<String>() {
            @Override
            public void onResourceReady(String resource,
                    com.bumptech.glide.request.animation.GlideAnimation<? super String> animation) {
            }
        };
        // The listener gets the caller's listener, the tag "tag" and a null view; both come back
        // in the recorded failure text as "tag true".
        InternalRequestListener<String, String> listener = new InternalRequestListener<>(
                new MtPicassoRequestListener<String, String>() {
                    @Override
                    public void onException(Exception e, String model, View v, String tag, boolean first) {
                        calls.add("mt failed " + tag + " " + (v == null));
                    }

                    @Override
                    public void onResourceReady(String resource, String model, View v, boolean cache, boolean first) {
                        calls.add("mt ready");
                    }
                }, "tag", null);
        // With only the caller's listener present, onException returns false, which tells Glide
        // the failure was not handled; the caller's listener is still told of it.
        assertFalse(listener.onException(new Exception(), "url", glideTarget, true));
        assertEquals("mt failed tag true", calls.get(0));

        // Once a RequestListener is set, listener.onResourceReady returns true as that listener
        // does, and the recorded order shows the caller's listener is called before it.
        listener.setPicassoListener(new RequestListener<String, String>() {
            @Override
            public boolean onException(Exception e, String model, boolean first) {
                return true;
            }

            @Override
            public boolean onResourceReady(String resource, String model, boolean cache, boolean first) {
                calls.add("picasso ready");
                return true;
            }
        });
        assertTrue(listener.onResourceReady("bitmap", "url", glideTarget, false, true));
        assertEquals("[mt failed tag true, mt ready, picasso ready]", calls.toString());
    }
}
