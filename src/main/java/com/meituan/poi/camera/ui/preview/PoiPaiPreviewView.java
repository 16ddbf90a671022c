/*
 * Preview screen for a captured photo, with cancel, rotate and confirm buttons. setCaptureImg
 * shows the bitmap and resets the rotation. The rotate button turns the image in 90-degree steps
 * and scales it to fit, and confirm reports the chosen rotation to the OnCaptureResultListener.
 * The host must call setEndAble(true) before confirm reacts to taps.
 */
package com.meituan.poi.camera.ui.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.poi.camera.R;

public class PoiPaiPreviewView extends FrameLayout {
    private ImageView captureImageView;
    private TextView cancelButton;
    private View cameraPlaceHolder;
    private TextView rotateButton;
    private TextView okButton;
    private Context context;
    private OnCaptureResultListener captureListener;
    private int rotation = 0;
    private boolean isLandscape = false;
    private Handler handler = new Handler(Looper.getMainLooper());

    public PoiPaiPreviewView(@NonNull Context context) {
        this(context, null);
    }

    public PoiPaiPreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_poi_pai_preview_view, this);
        this.context = context;
        captureImageView = findViewById(R.id.img_capture);
        cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PoiPaiPreviewView.this.captureListener != null) {
                    captureListener.onCancel();
                }
            }
        });
        cameraPlaceHolder = findViewById(R.id.camera_preview_place_holder);
        rotateButton = findViewById(R.id.rotate_button);
        rotateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotation cycles through 0, 90, 180, 270 and back to 0. At quarter turns the
                // image is scaled by 1.334 when the bitmap is landscape or by 0.75 when it is
                // portrait, and at other turns back to 1. For example, a portrait shot at 90 gets
                // 0.75.
                PoiPaiPreviewView.this.rotation += 90;
                PoiPaiPreviewView.this.rotation = PoiPaiPreviewView.this.rotation % 360;
                if (captureImageView != null) {
                    // The pivot sits at the view centre, so rotation and scale stay centred.
                    captureImageView.setPivotX(PoiPaiPreviewView.this.captureImageView.getWidth() / 2f);
                    captureImageView.setPivotY(PoiPaiPreviewView.this.captureImageView.getHeight() / 2f);
                    if (PoiPaiPreviewView.this.rotation % 180 == 90) {
                        float scaleX = isLandscape ? 1.334f : 0.75f;
                        captureImageView.setScaleX(scaleX);
                        captureImageView.setScaleY(scaleX);
                    } else {
                        captureImageView.setScaleX(1);
                        captureImageView.setScaleY(1);
                    }
                    captureImageView.setRotation(rotation);
                }
            }
        });
        okButton = findViewById(R.id.capture_ok);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled so a second tap cannot report again; nothing in this
                // view enables them again.
                cancelButton.setEnabled(false);
                okButton.setEnabled(false);
                if (PoiPaiPreviewView.this.captureListener != null) {
                    // No bitmap is passed. The listener gets only the rotation in degrees and must
                    // apply it to its own copy of the image.
                    captureListener.onCapture(null, PoiPaiPreviewView.this.rotation);
                }
            }
        });
        // Must come after setOnClickListener, which makes the view clickable again; confirm stays
        // inert until setEndAble(true).
        okButton.setClickable(false);
    }

    public void setEndAble(boolean clickable) {
        okButton.setClickable(clickable);
    }

    public void setOnCaptureResultListener(OnCaptureResultListener listern) {
        this.captureListener = listern;
    }

    public void setCaptureImg(Bitmap captureBitmap) {
        rotation = 0;
        captureImageView.setRotation(0);
        captureImageView.setScaleX(1);
        captureImageView.setScaleY(1);
        // isLandscape, which the rotate scaling uses, comes from the bitmap's width versus height;
        // a null bitmap throws here.
        isLandscape = captureBitmap.getWidth() > captureBitmap.getHeight();
        captureImageView.setImageBitmap(captureBitmap);
    }

    public void setTopMargin(int margin) {
        if (cameraPlaceHolder != null) {
            // The placeholder's parent must be a ConstraintLayout or this cast throws; only the
            // top margin changes.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) cameraPlaceHolder.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, margin, layoutParams.rightMargin, layoutParams.bottomMargin);
            cameraPlaceHolder.setLayoutParams(layoutParams);
        }
    }

    public interface OnCaptureResultListener {
        void onCapture(Bitmap captureBitmap, int rotation);
        void onCancel();
    }
}
