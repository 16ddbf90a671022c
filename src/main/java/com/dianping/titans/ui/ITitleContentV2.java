/*
 * Declares title content abilities beyond BaseTitleBar.ITitleContent: sized and colored text, a
 * retry action, bitmap titles, a visibility query, a click listener, and an interceptor that loads
 * image titles by URL.
 */
package com.dianping.titans.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.dianping.titans.widget.BaseTitleBar;

/**
 * Title content with image title and click support.
 */
public interface ITitleContentV2 extends BaseTitleBar.ITitleContent {

    void setTitleSize(int size, int color);

    void setRetryAction(Runnable runnable);

    boolean applyBitmap(Bitmap bmp);

    boolean isTitleVisible();

    void setImageTitleInterceptor(IImageTitleInterceptor interceptor);

    IImageTitleInterceptor getImageTitleInterceptor();

    void setOnTitleClickListener(View.OnClickListener listener);

    public interface IImageTitleInterceptor {
        Bitmap loadImage(String url);

        Bitmap loadImageWithFallback(String url, Bitmap fallback);
    }

}
