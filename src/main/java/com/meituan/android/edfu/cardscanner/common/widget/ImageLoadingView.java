/*
 * An overlay that shows a background bitmap, a progress bar and loading text, all inflated from a
 * layout. It starts hidden as GONE. showImage makes it visible, swapping in the bitmap only when
 * one is given, and hide returns it to GONE. Both constructors share the same inflation path, so
 * instances built from code and from XML look the same.
 */
package com.meituan.android.edfu.cardscanner.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meituan.android.edfu.cardscanner.R;

public class ImageLoadingView extends FrameLayout {

    private View rootView;
    private TextView loadingText;
    private ProgressBar progressBar;
    private ImageView bgImage;
    private LoadingListener listener;

    public ImageLoadingView(@NonNull Context context) {
        super(context);
        inflateView(context);
    }

    public ImageLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    private void inflateView(Context context) {
        // Inflating with this view as the root attaches the layout's children directly, and
        // inflate then returns this view itself.
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.layout_card_loading, this);
        bgImage = (ImageView) rootView.findViewById(R.id.bg_img);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        loadingText = (TextView) rootView.findViewById(R.id.text_loading);
        initViews();
        // The overlay starts as GONE, so it takes no layout space until showImage is called.
        setVisibility(GONE);
    }

    private void initViews() {
    }

    public void showImage(Bitmap image) {
        // With a null bitmap, the previous image stays and only the visibility changes.
        if(image != null) {
            bgImage.setImageBitmap(image);
            setLoading(true);
        }
        if(getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    public void hide() {
        setLoading(false);
        // GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
        setVisibility(GONE);
    }

    public void setLoadingText(String text) {
        // Skips silently if the layout has no loading-text view.
        if(loadingText != null) {
            loadingText.setText(text);
        }
    }

    private void setLoading(boolean isLoading) {
    }

    public void setProgressBarVisibility(int visibility) {
        // Expects one of View.VISIBLE, INVISIBLE or GONE.
        progressBar.setVisibility(visibility);
    }

    public interface LoadingListener {
        void onRetry();
    }

    public void setListener(LoadingListener listener) {
        this.listener = listener;
    }
}
