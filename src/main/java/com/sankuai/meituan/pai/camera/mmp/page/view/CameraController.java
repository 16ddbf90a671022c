/*
 * Keeps at most one open camera, gated by two flags: startPreview and stopPreview set whether a
 * preview is wanted, and the surface callbacks set whether the surface exists. Every path to open
 * checks both flags, and either one going false closes the camera and tells the listener. Facing,
 * flash mode and zoom are stored here and applied to whichever camera is open. The picture
 * rotation is worked out at open time from the activity given to attach. Each capture is decoded,
 * downsampled by a power of two and rotated by upright, and a generation counter lets
 * cancelCapture drop shots still in flight.
 */
package com.sankuai.meituan.pai.camera.mmp.page.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * The camera page's camera (android.hardware.Camera) on its preview surface: opens the camera of
 * the facing asked for once the preview is wanted and the surface is there, and closes it when
 * either goes; zoom is a ratio (1 is no zoom), flash mode 0 off, 1 auto, 2 on. A picture comes as
 * a bitmap, upright for the screen, its longer side at least the size asked for when the shot is
 * larger (a size of 0 or less keeps the shot's size), null with no camera open; the fast way takes the
 * next preview frame.
 */
public class CameraController implements SurfaceHolder.Callback {

    public interface StateListener {
        void onCameraOpened(Object data, Size result);

        void onCameraClosed();
    }

    public interface PictureCallback {
        void onPictureTaken(Bitmap bitmap);
    }

    public float minZoom = 1f;
    public float maxZoom = 1f;

    private final StateListener listener;
    private final SurfaceHolder holder;
    private Activity activity;
    private Camera camera;
    private boolean previewWanted;
    private boolean surfaceReady;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int flashMode = 0;
    private float zoom = 1f;
    private int displayRotation;
    /** How far a picture or frame from the open camera turns to stand upright. */
    private int pictureRotation;
    /** Bumped by cancelCapture: a shot taken before it is not handed on. */
    private int captureGeneration;

    public CameraController(StateListener listener, SurfaceHolder holder) {
        this.listener = listener;
        this.holder = holder;
        holder.addCallback(this);
        // The surface may already exist before this callback is added, so readiness is recorded
        // now and startPreview can open at once without waiting for surfaceCreated.
        surfaceReady = holder.getSurface() != null && holder.getSurface().isValid();
    }

    /**
     * Only displayRotation reads the activity; until attach is called, the screen rotation counts
     * as 0 for any camera opened.
     */
    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void startPreview() {
        previewWanted = true;
        open();
    }

    public void stopPreview() {
        previewWanted = false;
        close();
    }

    private void open() {
        // open is reached from startPreview, surfaceCreated and setFacing, and goes on only when
        // no camera is open, a preview is wanted and the surface is ready.
        if (camera != null || !previewWanted || !surfaceReady) {
            return;
        }
        int id = cameraId(facing);
        // This happens only when the device has no camera; then nothing opens and the listener is
        // not told.
        if (id < 0) {
            return;
        }
        try {
            camera = Camera.open(id);
            displayRotation = displayRotation(id);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            // A front camera's picture is mirrored, so its rotation is the inverse of the display
            // turn; a display rotation of 270 gives 90, while a back camera keeps the same value.
            pictureRotation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - displayRotation) % 360 : displayRotation;
            camera.setDisplayOrientation(displayRotation);
            camera.setPreviewDisplay(holder);
            applyFlash();
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            if (camera != null) {
                camera.release();
                camera = null;
            }
            return;
        }
        // The stored ratio goes back to 1 because no zoom step is applied to the newly opened
        // camera.
        zoom = 1f;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The camera object itself is handed on as the data, and the size is null when the camera
        // reports no preview size.
        listener.onCameraOpened(camera, size != null ? new Size(size.width, size.height) : null);
    }

    private void close() {
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        camera.release();
        camera = null;
        // The listener hears of a close only when a camera was actually open.
        listener.onCameraClosed();
    }

    private static int cameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        // When no camera has the facing asked for, the first camera is used instead.
        return Camera.getNumberOfCameras() > 0 ? 0 : -1;
    }

    /** How far the camera's picture turns to stand upright on the screen. */
    private int displayRotation(int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        int degrees = 0;
        if (activity != null) {
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
                    : rotation == Surface.ROTATION_270 ? 270 : 0;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For example, a front camera with orientation 270 and a screen at rotation 0 gives
            // (360 - 270) % 360 = 90; a back camera with orientation 90 gives 90 at rotation 0 and
            // 0 at rotation 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /** Reads the zoom range of the open camera. */
    public void prepareZoom() {
        minZoom = 1f;
        maxZoom = 1f;
        if (camera != null) {
            Camera.Parameters p = camera.getParameters();
            List<Integer> ratios = p.getZoomRatios();
            if (p.isZoomSupported() && ratios != null && !ratios.isEmpty()) {
                // Zoom ratios are given in hundredths, and the entry at getMaxZoom is the largest,
                // so 400 there gives a maxZoom of 4.0.
                maxZoom = ratios.get(p.getMaxZoom()) / 100f;
            }
        }
    }

    /** Sets the largest zoom step of the camera that does not pass the ratio. */
    public void setZoom(float value) {
        // The ratio is stored even with no camera open, but a later open resets it to 1.
        zoom = value;
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        List<Integer> ratios = p.getZoomRatios();
        if (!p.isZoomSupported() || ratios == null || ratios.isEmpty()) {
            return;
        }
        int index = Collections.binarySearch(ratios, Math.round(value * 100));
        // The ratio list is ascending, so a miss returns minus the insertion point minus one, and
        // -index - 2 picks the entry just below; with ratios 100, 150, 200 and a value of 1.7, 170
        // misses at insertion 2, giving index 1 (150). A value below the first ratio gives -1,
        // which is raised to 0.
        index = index >= 0 ? index : Math.max(0, -index - 2);
        p.setZoom(Math.min(index, p.getMaxZoom()));
        camera.setParameters(p);
    }

    public float getZoom() {
        return zoom;
    }

    public void setFlashMode(int mode) {
        flashMode = mode;
        applyFlash();
    }

    public int getFlashMode() {
        return flashMode;
    }

    private void applyFlash() {
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        // Any mode other than 1 or 2 means off.
        String mode = flashMode == 2 ? Camera.Parameters.FLASH_MODE_ON
                : flashMode == 1 ? Camera.Parameters.FLASH_MODE_AUTO : Camera.Parameters.FLASH_MODE_OFF;
        List<String> modes = p.getSupportedFlashModes();
        // A mode the camera does not support leaves the camera's flash as it was, while flashMode
        // still keeps the value asked for.
        if (modes != null && modes.contains(mode)) {
            p.setFlashMode(mode);
            camera.setParameters(p);
        }
    }

    /** Opens the camera of the given facing in place of the one open now. */
    public void setFacing(int facing) {
        // Asking for the facing already set does nothing, even when no camera is open.
        if (this.facing == facing) {
            return;
        }
        this.facing = facing;
        // With no camera open, the new facing is only stored and is used at the next open.
        if (camera != null) {
            close();
            open();
        }
    }

    /** Turns to the other camera; returns the facing now used. */
    public int switchCamera() {
        setFacing(facing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        // Returns the facing asked for, even when cameraId fell back to a camera with another
        // facing.
        return facing;
    }

    /** Focuses on the point (x, y) of a preview of width by height. */
    public void focusOn(int x, int y, int width, int height) {
        if (camera == null || width <= 0 || height <= 0) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        if (p.getMaxNumFocusAreas() > 0) {
            // Maps view pixels onto the camera's -1000 to 1000 area space: with a width of 1000, x
            // = 500 gives 0 and x = 0 gives -1000; the 200-wide box around that point is then
            // clamped to the range.
            int cx = x * 2000 / width - 1000;
            int cy = y * 2000 / height - 1000;
            Rect area = new Rect(Math.max(-1000, cx - 100), Math.max(-1000, cy - 100),
                    Math.min(1000, cx + 100), Math.min(1000, cy + 100));
            p.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            camera.setParameters(p);
        }
        // Any focus run in progress is cancelled before a new one starts, which reports to no
        // callback.
        camera.cancelAutoFocus();
        camera.autoFocus(null);
    }

    public void takePicture(final int maxSize, final PictureCallback callback) {
        if (camera == null) {
            callback.onPictureTaken(null);
            return;
        }
        // The generation is captured at the request; if cancelCapture bumps the counter before the
        // shot arrives, the shot is dropped.
        final int generation = captureGeneration;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                if (camera != null) {
                    // The preview stops after a full picture is taken, so it is restarted here
                    // unless the camera was closed in the meantime.
                    camera.startPreview();
                }
                if (generation == captureGeneration) {
                    callback.onPictureTaken(decode(data, maxSize));
                }
            }
        });
    }

    public void takePictureFast(final int maxSize, final PictureCallback callback) {
        if (camera == null) {
            callback.onPictureTaken(null);
            return;
        }
        final int generation = captureGeneration;
        // Only the next preview frame is taken, which skips the slower full capture.
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera c) {
                if (generation != captureGeneration) {
                    return;
                }
                // The frame's size comes from the camera's current parameters, which give the
                // frame's width and height.
                Camera.Size size = c.getParameters().getPreviewSize();
                Bitmap bitmap = data != null && size != null ? decodeFrame(data, size.width, size.height, maxSize) : null;
                callback.onPictureTaken(bitmap);
            }
        });
    }

    /** Shots asked for and not yet delivered are dropped. */
    public void cancelCapture() {
        captureGeneration++;
        if (camera != null) {
            // Clears a pending frame request; a full picture still in flight arrives later and is
            // dropped by the generation check.
            camera.setOneShotPreviewCallback(null);
        }
    }

    private Bitmap decode(byte[] data, int maxSize) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only the dimensions, which are used to choose the sample size
        // before the real decode.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize(Math.max(options.outWidth, options.outHeight), maxSize);
        return upright(BitmapFactory.decodeByteArray(data, 0, data.length, options));
    }

    /** The largest power of two that keeps the longer side at least maxSize (1 when maxSize is 0 or less). */
    private static int sampleSize(int longer, int maxSize) {
        int sample = 1;
        // For example, with a longer side of 4000 and a maxSize of 1000: 2000 and then 1000 still
        // reach 1000, while 500 does not, so the sample is 4 and the longer side becomes 1000.
        while (maxSize > 0 && longer / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        return sample;
    }

    /** A preview frame (NV21) as a bitmap, every sample-th pixel taken. */
    private Bitmap decodeFrame(byte[] nv21, int width, int height, int maxSize) {
        // NV21 holds a full-size Y plane followed by interleaved V and U at half resolution both
        // ways, 1.5 bytes per pixel, so a shorter buffer gives null.
        if (nv21.length < width * height * 3 / 2) {
            return null;
        }
        int sample = sampleSize(Math.max(width, height), maxSize);
        int w = width / sample;
        int h = height / sample;
        int[] colors = new int[w * h];
        for (int y = 0; y < h; y++) {
            int row = y * sample;
            // Each chroma row serves two Y rows, so the source row is halved to find its offset
            // after the Y plane.
            int uv = width * height + (row >> 1) * width;
            for (int x = 0; x < w; x++) {
                int col = x * sample;
                int lum = Math.max(0, (nv21[row * width + col] & 0xff) - 16);
                // Each V,U pair covers two pixels, so the column is rounded down to an even
                // number, with V coming first and U after it.
                int v = (nv21[uv + (col & ~1)] & 0xff) - 128;
                int u = (nv21[uv + (col & ~1) + 1] & 0xff) - 128;
                // This is the standard BT.601 conversion from YUV to RGB, with luma measured from
                // 16 and chroma centred on 128.
                int r = clamp((int) (1.164f * lum + 1.596f * v));
                int g = clamp((int) (1.164f * lum - 0.813f * v - 0.391f * u));
                int b = clamp((int) (1.164f * lum + 2.018f * u));
                // The red, green and blue values are packed into one opaque ARGB pixel.
                colors[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return upright(Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888));
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    private Bitmap upright(Bitmap bitmap) {
        if (bitmap == null || pictureRotation == 0) {
            return bitmap;
        }
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setRotate(pictureRotation);
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can hand back its own input, so the source is recycled only when a new
        // bitmap was made, leaving the caller one bitmap to own.
        if (upright != bitmap) {
            bitmap.recycle();
        }
        return upright;
    }

    @Override
    public void surfaceCreated(SurfaceHolder h) {
        // The camera opens here only if startPreview has already been called.
        surfaceReady = true;
        open();
    }

    @Override
    public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder h) {
        // The camera closes with its surface but keeps previewWanted, so it reopens when the
        // surface comes back.
        surfaceReady = false;
        close();
    }
}
