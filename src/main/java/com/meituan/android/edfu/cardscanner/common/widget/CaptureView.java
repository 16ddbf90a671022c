/*
 * Shows a captured bitmap with retake and confirm buttons inflated from a layout, and reports taps
 * to a CaptureResultListener. Confirming hides both buttons before notifying the listener; nothing
 * in this class makes them visible again. Retaking changes nothing in the view itself.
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
import android.widget.TextView;

import com.meituan.android.edfu.cardscanner.R;

public class CaptureView extends FrameLayout {

    private final ImageView captureImage;
    private final TextView retakeView;
    private final TextView confirmView;
    private CaptureResultListener captureListener;

    public CaptureView(@NonNull Context context) {
        this(context, null);
    }

    public CaptureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // A clickable view consumes touch events, so taps on this overlay do not fall through to
        // views beneath it.
        setClickable(true);
        LayoutInflater.from(context)
                .inflate(R.layout.layout_capture_view, this);

        captureImage = (ImageView) findViewById(R.id.img_capture);

        retakeView = (TextView) findViewById(R.id.re_capture);
        retakeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap is ignored.
                if(captureListener != null) {
                    captureListener.onRetake();
                }
            }
        });

        confirmView = (TextView) findViewById(R.id.capture_ok);
        confirmView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are hidden before onConfirm runs, so the listener sees them already
                // invisible.
                retakeView.setVisibility(INVISIBLE);
                confirmView.setVisibility(INVISIBLE);
                if(captureListener != null) {
                    captureListener.onConfirm();
                }
            }
        });
    }

    public void setOnCaptureResultListener(CaptureResultListener listener) {
        captureListener = listener;
    }

    public void setCaptureImg(Bitmap bitmap) {
        // Passing null clears the shown image.
        captureImage.setImageBitmap(bitmap);
    }

    public interface CaptureResultListener {
        void onRetake();
        void onConfirm();
    }
}
