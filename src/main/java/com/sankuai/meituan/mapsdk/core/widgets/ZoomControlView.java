/*
 * Inflates a two-button zoom control into this frame and forwards clicks on the zoom-in and
 * zoom-out images to a single OnZoomListener. Enabling or disabling the control also shows or
 * hides the whole view.
 */
package com.sankuai.meituan.mapsdk.core.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sankuai.meituan.mapsdk.mtmapadapter.R;

public class ZoomControlView extends FrameLayout implements View.OnClickListener {

    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    private OnZoomListener zoomListener;

    public ZoomControlView(Context context) {
        super(context);
        initView();
    }

    public ZoomControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ZoomControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the inflated layout becomes a child of this view and the
        // findViewById calls below search it.
        LayoutInflater.from(getContext()).inflate(R.layout.mtmapsdk_zoom_control, this, true);
        zoomInButton = (ImageView) findViewById(R.id.img_zoom_in);
        zoomOutButton = (ImageView) findViewById(R.id.img_zoom_out);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
    }

    public void setOnZoomListener(OnZoomListener listener) {
        zoomListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled control is GONE and takes no layout space; calling setEnabled(true) makes it
        // VISIBLE again.
        setVisibility(enabled ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are ignored.
        if (zoomListener == null) {
            return;
        }
        if (v == zoomInButton) {
            zoomListener.onZoomIn();
        } else if (v == zoomOutButton) {
            zoomListener.onZoomOut();
        }
    }


    public interface OnZoomListener {

        void onZoomIn();

        void onZoomOut();
    }
}
