/*
 * Stand-in for the camera preview view of Google's open-source "cameraview" sample library (not served
 * by any registry): a plain FrameLayout over the platform's android.hardware.Camera. The camera is a
 * device: start() opens the back camera and starts its preview, takePicture() hands the JPEG bytes the
 * camera delivers to the callbacks, stop() releases it; a camera that cannot be opened reports
 * onCameraError. A camera that delivers no JPEG (the host's shadow camera hands an empty one) gives
 * the picture of what it faces: the JPEG file that the system property camera.scene names (a run
 * points it at a photo of its own), else a plain grey frame of the preview's size.
 */
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    /** Callbacks of the camera's events, each optional. */
    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onCameraError(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }

    private final List<Callback> callbacks = new ArrayList<>();
    private Camera camera;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void start() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            for (Callback callback : callbacks) {
                callback.onCameraError(this);
            }
            return;
        }
        camera.startPreview();
        for (Callback callback : callbacks) {
            callback.onCameraOpened(this);
        }
    }

    public void stop() {
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        camera.release();
        camera = null;
        for (Callback callback : callbacks) {
            callback.onCameraClosed(this);
        }
    }

    public void takePicture() {
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                if (data == null || data.length == 0) {
                    data = scene(c);
                }
                for (Callback callback : callbacks) {
                    callback.onPictureTaken(CameraView.this, data);
                }
                if (camera != null) {
                    camera.startPreview();
                }
            }
        });
    }

    /** The JPEG of what the camera faces: the camera.scene file, else a grey frame of the preview's size. */
    private static byte[] scene(Camera camera) {
        String file = System.getProperty("camera.scene");
        if (file != null) {
            try {
                return Files.readAllBytes(Paths.get(file));
            } catch (IOException e) {
                // unreadable: the plain frame below
            }
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }
}
