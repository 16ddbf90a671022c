// Stand-in for OpenCV's Android bitmap glue (org.opencv.android.Utils, shipped only inside OpenCV's
// Android SDK): copies pixels between an android.graphics.Bitmap and an RGBA Mat.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Utils {

    /**
     * Fills mat with the bitmap's pixels as 8-bit RGBA (4 channels).
     */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] data = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int argb = pixels[i];
            data[i * 4] = (byte) (argb >> 16);
            data[i * 4 + 1] = (byte) (argb >> 8);
            data[i * 4 + 2] = (byte) argb;
            data[i * 4 + 3] = (byte) (argb >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, data);
    }

    /**
     * Writes an 8-bit gray, RGB or RGBA mat of the bitmap's size into the bitmap.
     */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        if (mat.rows() != bmp.getHeight() || mat.cols() != bmp.getWidth()) {
            throw new IllegalArgumentException("mat and bitmap sizes differ");
        }
        Mat rgba = new Mat();
        if (mat.channels() == 1) {
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
        } else if (mat.channels() == 3) {
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
        } else {
            mat.copyTo(rgba);
        }
        byte[] data = new byte[(int) rgba.total() * 4];
        rgba.get(0, 0, data);
        rgba.release();
        int[] pixels = new int[data.length / 4];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = ((data[i * 4 + 3] & 0xff) << 24) | ((data[i * 4] & 0xff) << 16)
                    | ((data[i * 4 + 1] & 0xff) << 8) | (data[i * 4 + 2] & 0xff);
        }
        bmp.setPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
    }
}
