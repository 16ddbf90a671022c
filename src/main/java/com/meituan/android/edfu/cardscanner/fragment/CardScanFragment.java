/*
 * Runs one card capture. onResume opens the default camera and stores each preview frame, and the
 * surface callbacks attach the display whenever both surface and camera exist. The capture button
 * converts the latest NV21 frame into a bitmap shown in the capture view. Confirming hands the
 * card type and picture to CardScannerManager under the scan type and closes the activity. A
 * camera failure reports CAMERA_UNAVAILABLE and closes it too, and onPause releases the camera so
 * the next onResume opens it afresh.
 */
package com.meituan.android.edfu.cardscanner.fragment;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.edfu.cardscanner.CardScannerManager;
import com.meituan.android.edfu.cardscanner.KeyDownHandler;
import com.meituan.android.edfu.cardscanner.R;
import com.meituan.android.edfu.cardscanner.common.widget.CaptureView;
import com.meituan.android.edfu.cardscanner.constants.ErrorCodes;
import com.meituan.android.edfu.cardscanner.maskview.NewIdCardScanView;
import com.meituan.android.edfu.cardscanner.recognize.RecognizeResult;
import com.meituan.android.edfu.cardscanner.utils.Logger2;

/**
 * The scan page: the camera's preview runs under the card mask, the capture button takes the
 * latest frame, and once the user confirms it the frame goes to the scan's callbacks. Back
 * cancels the scan.
 */
public final class CardScanFragment extends Fragment implements KeyDownHandler, SurfaceHolder.Callback {
    private static final String TAG = CardScanFragment.class.getSimpleName();
    private static final String KEY_CARD_TYPE = "card_type";
    private static final String KEY_SCAN_TYPE = "scan_type";

    /**
     * Non-null only between a successful onResume and the next onPause, and every use checks it
     * first.
     */
    Camera camera;
    /**
     * The preview callback's latest buffer, replaced on every frame and null until the first frame
     * arrives.
     */
    private byte[] lastFrame;
    private Bitmap captured;
    private CaptureView captureView;
    private SurfaceHolder surfaceHolder;

    /**
     * The types travel in the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static CardScanFragment newInstance(int cardType, int scanType) {
        CardScanFragment fragment = new CardScanFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_CARD_TYPE, cardType);
        args.putInt(KEY_SCAN_TYPE, scanType);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edfu_fragment_card_scan, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((SurfaceView) view.findViewById(R.id.edfu_preview)).getHolder().addCallback(this);
        ((NewIdCardScanView) view.findViewById(R.id.edfu_scan_mask)).setType(getArguments().getInt(KEY_CARD_TYPE));
        view.findViewById(R.id.edfu_capture).setOnClickListener(v -> capture());
        captureView = (CaptureView) view.findViewById(R.id.edfu_capture_view);
        // Retake drops the captured bitmap and hides the overlay so the live preview shows again.
        captureView.setOnCaptureResultListener(new CaptureView.CaptureResultListener() {
            @Override
            public void onRetake() {
                captured = null;
                captureView.setVisibility(View.GONE);
            }

            @Override
            public void onConfirm() {
                deliver();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // With no camera on the device, open is never called; open itself throws when the
            // camera is busy or denied, which is caught below.
            camera = Camera.getNumberOfCameras() == 0 ? null : Camera.open();
        } catch (RuntimeException e) {
            Logger2.info(TAG, "camera open failed: " + e);
            camera = null;
        }
        if (camera == null) {
            end(ErrorCodes.CAMERA_UNAVAILABLE);
            return;
        }
        // Frames are only stored, not processed, so capture takes whichever one is newest when
        // tapped.
        camera.setPreviewCallback((data, cam) -> lastFrame = data);
        startPreview();
    }

    @Override
    public void onPause() {
        if (camera != null) {
            // The callback is cleared before release so no frame arrives after the camera is gone.
            // Nulling the field lets the next onResume open it again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        try {
            // onResume can run before the surface exists; the preview then starts without a
            // display, and surfaceCreated attaches it later.
            if (surfaceHolder != null) {
                camera.setPreviewDisplay(surfaceHolder);
            }
            camera.startPreview();
        } catch (Exception e) {
            Logger2.info(TAG, "preview failed: " + e);
            end(ErrorCodes.CAMERA_UNAVAILABLE);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }

    /**
     * The latest preview frame (NV21) becomes the captured picture; nothing happens before the
     * first frame.
     */
    private void capture() {
        if (camera == null || lastFrame == null) {
            return;
        }
        // The buffer is read at the camera's current preview size, which must match the frame for
        // the indexing below.
        Camera.Size size = camera.getParameters().getPreviewSize();
        captured = nv21ToBitmap(lastFrame, size.width, size.height);
        captureView.setCaptureImg(captured);
        captureView.setVisibility(View.VISIBLE);
    }

    static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            // The chroma plane follows the frameSize luma bytes, and each chroma row serves two
            // luma rows, so rows 0 and 1 both start at frameSize.
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++) {
                int y = Math.max(0, (0xff & nv21[j * width + i]) - 16);
                // A V,U pair is read at each even column and reused for the odd one. When the
                // buffer is too short, the previous pair, or zero at first, stays.
                if ((i & 1) == 0 && uvp + 1 < nv21.length) {
                    v = (0xff & nv21[uvp++]) - 128;
                    u = (0xff & nv21[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                // The channels are 18-bit values, and the shifts keep each one's top 8 bits. For
                // example, luma byte 235 with zero chroma gives 1192 × 219 = 261048 for all three,
                // so each channel becomes 254.
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        // 262143 is 2^18 − 1, so the top 8 bits taken from a clamped value never exceed 255.
        return value < 0 ? 0 : Math.min(value, 262143);
    }

    private void deliver() {
        RecognizeResult result = new RecognizeResult();
        result.cardType = getArguments().getInt(KEY_CARD_TYPE);
        result.image = captured;
        CardScannerManager.getInstance().notifyResult(getArguments().getInt(KEY_SCAN_TYPE), result);
        // The fragment may already be detached, so the activity is finished only when one is
        // attached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void end(int code) {
        // Camera failures land here: the callbacks hear the code with its message before the
        // activity closes.
        CardScannerManager.getInstance().notifyError(code, ErrorCodes.getMessage(code));
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Back cancels the scan; the activity then closes as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CardScannerManager.getInstance().notifyError(ErrorCodes.CANCELLED, ErrorCodes.getMessage(ErrorCodes.CANCELLED));
        }
        return false;
    }
}
