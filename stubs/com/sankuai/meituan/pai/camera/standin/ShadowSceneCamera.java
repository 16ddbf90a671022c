/*
 * Stand-in for the phone's camera (android.hardware.Camera, a device) under the host, Robolectric: its
 * own ShadowCamera, registered in src/test/resources/robolectric.properties (`shadows=`), with the
 * picture of what the camera faces, the JPEG file that the system property camera.scene names (a run
 * points it at a photo of its own), else a plain grey frame of the preview's size. takePicture stops
 * the preview, as a phone's does, and hands that JPEG on; a preview callback gets the next frame
 * (posted, as a phone delivers it) while the preview runs: the picture at the preview's size, in the
 * camera's preview format NV21.
 */
package com.sankuai.meituan.pai.camera.standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(Camera.class)
public class ShadowSceneCamera extends ShadowCamera {

    @RealObject
    private Camera camera;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Camera.PreviewCallback frameCallback;
    private boolean oneShot;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        super.stopPreview();
        if (shutter != null) {
            shutter.onShutter();
        }
        if (raw != null) {
            raw.onPictureTaken(null, camera);
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(jpeg(), camera);
        }
    }

    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback callback) {
        super.setPreviewCallback(callback);
        nextFrame(callback, false);
    }

    @Implementation
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        super.setOneShotPreviewCallback(callback);
        nextFrame(callback, true);
    }

    @Implementation
    protected void startPreview() {
        super.startPreview();
        nextFrame(frameCallback, oneShot);
    }

    /** Posts the next preview frame to the callback, dropped if the callback or the preview is gone by then. */
    private void nextFrame(Camera.PreviewCallback callback, boolean oneShot) {
        frameCallback = callback;
        this.oneShot = oneShot;
        handler.post(() -> {
            if (callback == null || callback != frameCallback || !isPreviewing() || isReleased()) {
                return;
            }
            if (this.oneShot) {
                super.setOneShotPreviewCallback(null);
                frameCallback = null;
            }
            callback.onPreviewFrame(nv21(scene()), camera);
        });
    }

    /** The JPEG of what the camera faces: the camera.scene file, else the plain frame. */
    private byte[] jpeg() {
        String file = System.getProperty("camera.scene");
        if (file != null) {
            try {
                return Files.readAllBytes(Paths.get(file));
            } catch (IOException e) {
                // unreadable: the plain frame below
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        scene().compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** What the camera faces at the preview's size: the camera.scene picture, else a grey frame. */
    private Bitmap scene() {
        Camera.Size size = getParameters().getPreviewSize();
        String file = System.getProperty("camera.scene");
        Bitmap picture = file != null ? BitmapFactory.decodeFile(file) : null;
        if (picture == null) {
            picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.GRAY);
        }
        return Bitmap.createScaledBitmap(picture, size.width, size.height, true);
    }

    /** The bitmap as an NV21 frame: its luma, then V and U for each 2x2 block (BT.601, video range). */
    private static byte[] nv21(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] colors = new int[width * height];
        bitmap.getPixels(colors, 0, width, 0, 0, width, height);
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = colors[y * width + x];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                frame[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    int uv = width * height + (y / 2) * width + x;
                    frame[uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    frame[uv + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return frame;
    }
}
