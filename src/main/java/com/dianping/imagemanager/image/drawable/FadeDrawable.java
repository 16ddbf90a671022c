/*
 * Cross-fades a stack of layer drawables, each with its own alpha and an on/off target. Methods
 * such as fadeInLayer, showOnly or hideAll only change the targets in enabled and set state to
 * STATE_INIT. The animation itself advances inside draw: it snapshots the current alphas, moves
 * them toward 255 or 0 over transitionDuration milliseconds, and invalidates itself each frame
 * until every layer arrives. beginBatchedUpdate and endBatchedUpdate must be paired, because
 * invalidation is suppressed while batchDepth is above zero. The drawable's own alpha scales every
 * layer on top of its fade alpha.
 */
package com.dianping.imagemanager.image.drawable;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.Arrays;

public class FadeDrawable extends ArrayDrawable {
    private final Drawable[] drawables;
    /**
     * Per-layer alphas in 0..255: startAlphas is the snapshot taken when a transition begins, and
     * currentAlphas is what is drawn now.
     */
    int[] startAlphas;
    int[] currentAlphas;
    /**
     * Target per layer: true fades toward 255, false toward 0.
     */
    boolean[] enabled;
    long startTime;
    int state;
    int batchDepth;
    int transitionDuration;
    int alpha;
    public static final int STATE_INIT = 0;
    public static final int STATE_ANIMATING = 1;
    public static final int STATE_IDLE = 2;
    static Interpolator fadeInInterpolator = new DecelerateInterpolator();
    static Interpolator fadeOutInterpolator = new AccelerateInterpolator();

    public FadeDrawable(Drawable[] drawables) {
        super(drawables);
        this.drawables = drawables;
        this.startAlphas = new int[drawables.length];
        this.currentAlphas = new int[drawables.length];
        this.alpha = 255;
        this.enabled = new boolean[drawables.length];
        this.batchDepth = 0;
        this.reset();
    }

    private void drawDrawable(Canvas canvas, Drawable drawable, int alpha) {
        // mutate keeps the alpha change from reaching other drawables that share this one's state;
        // raising batchDepth around setAlpha makes any invalidateSelf on this object during that
        // call a no-op.
        if (drawable != null && alpha > 0) {
            ++this.batchDepth;
            drawable.mutate().setAlpha(alpha);
            --this.batchDepth;
            drawable.draw(canvas);
        }

    }

    /**
     * Returns true once every layer has reached its target. Example with a 300 ms duration and 150
     * ms elapsed, so ratio 0.5: the decelerating curve gives 1-(1-0.5)^2 = 0.75, so a layer fading
     * in from 0 gets 191; the accelerating curve gives 0.25, so a layer fading out from 255 also
     * gets 191.
     */
    private boolean updateAlphas(float ratio) {
        if (ratio > 1.0F) {
            ratio = 1.0F;
        }

        boolean animating = true;

        for (int i = 0; i < this.drawables.length; ++i) {
            if (!this.enabled[i]) {
                float fraction = fadeOutInterpolator.getInterpolation(ratio);
                // Fade-out subtracts a fraction of full scale from the start value, so a layer
                // starting at 128 reaches 0 once the curve passes about 0.5.
                this.currentAlphas[i] = (int) ((float) this.startAlphas[i] - fraction * 255.0F);
                if (this.currentAlphas[i] < 0) {
                    this.currentAlphas[i] = 0;
                }

                if (this.currentAlphas[i] > 255) {
                    this.currentAlphas[i] = 255;
                }

                if (this.currentAlphas[i] != 0) {
                    animating = false;
                }
            } else {
                float fraction = fadeInInterpolator.getInterpolation(ratio);
                this.currentAlphas[i] = (int) (fraction * 255.0F + this.startAlphas[i]);
                if (this.currentAlphas[i] < 0) {
                    this.currentAlphas[i] = 0;
                }

                if (this.currentAlphas[i] > 255) {
                    this.currentAlphas[i] = 255;
                }

                if (this.currentAlphas[i] != 255) {
                    animating = false;
                }
            }
        }

        return animating;
    }

    private void reset() {
        this.state = STATE_IDLE;
        Arrays.fill(this.startAlphas, 0);
        // At least one layer is required: layer 0 starts fully shown and all others hidden.
        this.startAlphas[0] = 255;
        Arrays.fill(this.currentAlphas, 0);
        this.currentAlphas[0] = 255;
        Arrays.fill(this.enabled, false);
        this.enabled[0] = true;
    }

    public void beginBatchedUpdate() {
        ++this.batchDepth;
    }

    public void setTransitionDuration(int transitionDuration) {
        this.transitionDuration = transitionDuration;
        // Going back to STATE_INIT makes the next draw take the current alphas as the new start
        // under the new duration.
        if (this.state == STATE_ANIMATING) {
            this.state = STATE_INIT;
        }

    }

    public void endBatchedUpdate() {
        --this.batchDepth;
        this.invalidateSelf();
    }

    public void fadeInLayer(int index) {
        this.state = STATE_INIT;
        this.enabled[index] = true;
        this.invalidateSelf();
    }

    public int getTransitionDuration() {
        return this.transitionDuration;
    }

    public void fadeOutLayer(int index) {
        this.state = STATE_INIT;
        this.enabled[index] = false;
        this.invalidateSelf();
    }

    public void draw(Canvas canvas) {
        boolean animating = true;
        switch (this.state) {
            case STATE_INIT:
                System.arraycopy(this.currentAlphas, 0, this.startAlphas, 0, this.drawables.length);
                this.startTime = this.getCurrentTimeMs();
                // A zero duration jumps straight to the targets within this frame.
                animating = this.updateAlphas(this.transitionDuration == 0 ? 1.0F : 0.0F);
                this.state = animating ? STATE_IDLE : STATE_ANIMATING;
                break;
            case STATE_ANIMATING:
                animating = this.updateAlphas((float) (this.getCurrentTimeMs() - this.startTime) / (float) this.transitionDuration);
                this.state = animating ? STATE_IDLE : STATE_ANIMATING;
                break;
            default:
                animating = true;
        }

        for (int i = 0; i < this.drawables.length; ++i) {
            // Example: a fade alpha of 191 with a drawable alpha of 128 draws at 191*128/255 = 95.
            this.drawDrawable(canvas, this.drawables[i], this.currentAlphas[i] * this.alpha / 255);
        }

        // Until all layers settle, each frame schedules the next one by invalidating.
        if (!animating) {
            this.invalidateSelf();
        }

    }

    public void resetAll() {
        this.reset();
        this.invalidateSelf();
    }

    public void showOnly(int index) {
        this.state = STATE_INIT;
        Arrays.fill(this.enabled, false);
        this.enabled[index] = true;
        this.invalidateSelf();
    }

    public void showAll() {
        this.state = STATE_INIT;
        Arrays.fill(this.enabled, true);
        this.invalidateSelf();
    }

    public void showLayersUpTo(int index) {
        this.state = STATE_INIT;
        // Example: index 1 with four layers leaves enabled as [true, true, false, false].
        Arrays.fill(this.enabled, 0, index + 1, true);
        Arrays.fill(this.enabled, index + 1, this.drawables.length, false);
        this.invalidateSelf();
    }

    public void hideAll() {
        this.state = STATE_INIT;
        Arrays.fill(this.enabled, false);
        this.invalidateSelf();
    }

    public boolean isLayerOn(int index) {
        return this.enabled[index];
    }

    public int getAlpha() {
        return this.alpha;
    }

    public int getIntrinsicHeight() {
        int temp = -1;

        for (int i = 0; i < this.drawables.length; ++i) {
            if (this.isLayerOn(i)) {
                Drawable drawable = this.drawables[i];
                if (drawable != null) {
                    temp = Math.max(temp, drawable.getIntrinsicHeight());
                }
            }
        }

        // Only enabled, non-null layers count; if none has a positive size, the result is -1,
        // meaning no intrinsic size.
        return temp <= 0 ? -1 : temp;
    }

    public int getIntrinsicWidth() {
        int temp = -1;

        for (int i = 0; i < this.drawables.length; ++i) {
            if (this.isLayerOn(i)) {
                Drawable drawable = this.drawables[i];
                if (drawable != null) {
                    temp = Math.max(temp, drawable.getIntrinsicWidth());
                }
            }
        }

        return temp <= 0 ? -1 : temp;
    }

    public void jumpToFinalState() {
        this.state = STATE_IDLE;

        for (int i = 0; i < this.drawables.length; ++i) {
            // startAlphas is left as it is; a later transition snapshots these currentAlphas
            // anyway.
            this.currentAlphas[i] = this.enabled[i] ? 255 : 0;
        }

        this.invalidateSelf();
    }

    protected long getCurrentTimeMs() {
        return SystemClock.uptimeMillis();
    }

    public void invalidateSelf() {
        if (this.batchDepth == 0) {
            super.invalidateSelf();
        }

    }

    public int getFadeState() {
        return this.state;
    }

    public void setAlpha(int alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            this.invalidateSelf();
        }
    }

}
