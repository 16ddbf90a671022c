/*
 * Preview for a captured signboard photo. When OCR is enabled, the user daubs over the sign on a
 * DaubImageView and the cut region becomes the result. setCaptureImg feeds the bitmap in, onCut
 * from the daub view stores the cut and enables the clear controls, clearDaub resets the canvas,
 * and confirm hands captureBitmap to the OnCaptureResultListener. OCR mode also wires the
 * pen-width seek bar, the sample dialogs and a one-time reminder followed by a pen-width tip.
 * Without OCR those controls are hidden and the raw photo is returned. The host enables confirm
 * through setEndAble.
 */
package com.meituan.poi.camera.ui.preview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meituan.poi.camera.CameraManager;
import com.meituan.poi.camera.R;
import com.meituan.poi.camera.ui.SignPositionHelper;
import com.meituan.poi.camera.ui.view.DaubImageView;
import com.meituan.poi.camera.ui.view.ReminderDialog;
import com.meituan.poi.camera.ui.view.SampleDialogs;
import com.meituan.poi.camera.ui.view.SignBoardDrawable;
import com.meituan.poi.camera.utils.PromptPrefs;

public class PoiSignBoardPreviewView extends FrameLayout implements DaubImageView.OnTouchCutListener {
    private ImageView captureImageView;
    private DaubImageView daubImageView;
    private TextView cancelButton;
    private TextView okButton;
    private Context context;
    private OnCaptureResultListener captureListener;
    private SeekBar penWidthSeekBar;
    private View clearDaubButton;
    private TextView clearDaubText;
    private Bitmap captureBitmap;
    private boolean isDaubEnabled = true;
    private int signPositionMode = 0;
    private ImageView penWidthExample;



    public PoiSignBoardPreviewView(@NonNull Context context) {
        this(context, null);
    }

    public PoiSignBoardPreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Clickable, so touches on this overlay are consumed and do not reach views beneath it.
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.layout_sign_board_capture_view, this);
        this.context = context;
        daubImageView = findViewById(R.id.daub_image_view);
        captureImageView = findViewById(R.id.img_capture);
        cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PoiSignBoardPreviewView.this.captureListener != null) {
                    captureListener.onCancel();
                }
            }
        });
        // The guide frame is hidden when CameraManager disables the daub guide.
        if (!CameraManager.getInstance().isDaubGuideEnabled()) {
            findViewById(R.id.daub_target_guide_view).setVisibility(GONE);
        }
        Group group = findViewById(R.id.ocr_visibility_group);
        if(CameraManager.getInstance().isOcrEnabled()){
            penWidthSeekBar = findViewById(R.id.paint_width_seek_bar);
            penWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Hides the pen-width example. It is removed and posted again on each change, so
                // the example disappears one second after the last move.
                Runnable hideTask = new Runnable() {
                    @Override
                    public void run() {
                        PoiSignBoardPreviewView.this.penWidthExample.setVisibility(GONE);
                    }
                };
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    if (daubImageView != null) {
                        daubImageView.setPaintWidth(i);
                    }
                    if (penWidthExample != null) {
                        // Padding shrinks as progress grows, so the example dot gets bigger. With
                        // progress 20 and maxStrokeWidth 40, 0.00375 * 80 * 40 gives 12 px on each
                        // side.
                        int padding = (int)(0.00375f * (100 - i) * (int)daubImageView.maxStrokeWidth);
                        penWidthExample.setVisibility(View.VISIBLE);
                        penWidthExample.setPadding(padding, padding, padding, padding);
                        handler.removeCallbacks(hideTask);
                        handler.postDelayed(hideTask, 1000);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            clearDaubButton = findViewById(R.id.clear_daub_button);
            clearDaubButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearDaub();
                }
            });
            clearDaubText = findViewById(R.id.clear_daub_button_text);
            clearDaubText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearDaub();
                }
            });
            View arrow = findViewById(R.id.sample_button_arrow);
            arrow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SampleDialogs.show(getContext(), 2);
                }
            });
            Drawable    arrowDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_forward_right);
            arrowDrawable = DrawableCompat.wrap(arrowDrawable);
            DrawableCompat.setTint(arrowDrawable, getContext().getResources().getColor(R.color.poi_camera_theme_btn_text_color));
            arrow.setBackground(arrowDrawable);
            findViewById(R.id.sample_button_text).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SampleDialogs.show(getContext(), 2);
                }
            });
            // The reminder appears only while PromptPrefs has no record of it. The flag is set
            // before showing, and dismissing the dialog leads to the pen-width tip. It is posted
            // so it opens after the constructor returns, once the view is attached.
            if (!PromptPrefs.isReminderShown(getContext())) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        PromptPrefs.setReminderShown(getContext());
                        ReminderDialog.show(getContext())
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        showPenWidthPrompt();
                                    }
                                });
                    }
                });
            }
            group.setVisibility(VISIBLE);
        } else {
            // Without OCR the seek bar, clear and sample controls are hidden and their fields stay
            // null, which onCut checks for.
            group.setVisibility(GONE);
            group.requestLayout();
        }

        okButton = findViewById(R.id.capture_ok);
        // Confirm starts disabled; setEndAble(true) from the host enables it.
        okButton.setEnabled(false);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled so confirm or cancel cannot fire again from this view.
                cancelButton.setEnabled(false);
                okButton.setEnabled(false);
                if (PoiSignBoardPreviewView.this.captureListener != null) {
                    // Reports the last cut bitmap, or without OCR the image that setCaptureImg
                    // set. With OCR it stays null until onCut has delivered one.
                    captureListener.onCapture(PoiSignBoardPreviewView.this.captureBitmap);
                }
            }
        });
        // Assigned last; the seek bar listener reads it only when progress changes later.
        penWidthExample = findViewById(R.id.daub_pen_width_example);
    }


    public void setEndAble(boolean clickable) {
        okButton.setEnabled(clickable);
    }


    public void setOnCaptureResultListener(OnCaptureResultListener listern) {
        this.captureListener = listern;
    }

    /**
     * Without OCR the photo itself is the result. With OCR the daub view takes the bitmap and
     * reports cuts to this view through onCut.
     */
    public void setCaptureImg(Bitmap captureBitmap) {
        captureImageView.setImageBitmap(captureBitmap);
        if (!CameraManager.getInstance().isOcrEnabled()) {
            this.captureBitmap = captureBitmap;
            return;
        }

        daubImageView.setVisibility(VISIBLE);
        daubImageView.setSourceBitmap(captureBitmap);
        daubImageView.setOnTouchCutListener(this);
    }

    /**
     * Resets the daub canvas and greys out both clear controls until the next onCut enables them
     * again.
     */
    private void clearDaub() {
        if (daubImageView != null) {
            daubImageView.resetCanvas();
            clearDaubButton.setClickable(false);
            clearDaubText.setClickable(false);
            clearDaubButton.setBackgroundResource(R.drawable.icon_clear_button_disable);
            clearDaubText.setTextColor(getResources().getColor(R.color.poi_camera_text_disable_color));
        }
    }


    public interface OnCaptureResultListener {
        void onCapture(Bitmap resultBitmap);
        void onCancel();
    }


    /**
     * Shows the pen-width tip only once, recording that it was shown; the tip hides on tap or
     * after five seconds.
     */
    private void showPenWidthPrompt() {
        final View prompt = findViewById(R.id.daub_pen_width_prompt);
        if (!PromptPrefs.isPenWidthPromptShown(getContext())) {
            prompt.setVisibility(View.VISIBLE);
            PromptPrefs.setPenWidthPromptShown(getContext());
            prompt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prompt.setVisibility(View.GONE);
                }
            });
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    prompt.setVisibility(View.GONE);
                }
            }, 5000);
        }
    }

    /**
     * Main-thread handler shared by the seek bar hide task and the tip timer. Although declared
     * here, it is initialised before the constructor body runs.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Replaces the guide frame's background with a SignBoardDrawable for the area that
     * SignPositionHelper gives for this mode.
     */
    public void setSignPositionMode(int signPositionMode) {
        this.signPositionMode = signPositionMode;
        View targetFrame = findViewById(R.id.daub_target_guide_view);
        targetFrame.setBackground(new SignBoardDrawable(getContext(), SignPositionHelper.getGuideArea(this.signPositionMode, getContext())));
    }

    @Override
    public void onCut(Bitmap cutBm) {
        // A null cut keeps the previous result; the clear controls are enabled either way.
        if (cutBm != null) {
            this.captureBitmap = cutBm;
        }

        if (clearDaubButton != null && clearDaubText != null) {
            clearDaubButton.setBackgroundResource(R.drawable.icon_clear_button_black);
            clearDaubText.setTextColor(getResources().getColor(R.color.poi_camera_text_clickable_color));
            clearDaubButton.setClickable(true);
            clearDaubText.setClickable(true);
        }
    }

    @Override
    public void onError(String error) {

    }
}
