/*
 * Keeps the camera frame captured while the accelerometer reading was lowest, and on request turns
 * a copy of it into a JPEG sample that is uploaded and then reported. Frames arrive through
 * offerFrame, which keeps one only when the sensor magnitude beats the best so far.
 * postQrcodeDetective copies that frame under the same lock and hands the copy to a background
 * task. The task compresses the NV21 bytes, writes them to a random-named file in a private
 * directory, uploads and deletes the file, then calls reportEvent with the file's id. The enabled
 * flag gates offering, sample-type changes and posting, and nothing is kept or posted until
 * setSensor and setUploadKey have been called.
 */
package com.dianping.barcode;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.text.TextUtils;

import com.dianping.dataservice.http.NetworkInfoHelper;
import com.dianping.imagemanager.utils.uploadphoto.MTChannelUploader;
import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.UUID;

public class ZXingMonitorService extends BaseMonitorService {

    private static final String TAG = "ZXingMonitorService";
    private NetworkInfoHelper networkInfoHelper;
    private Context context;
    private int sampleType;
    private String uploadKey;
    private String unionid;
    private AccelerometerSensor sensor;
    /**
     * Lowest magnitude seen so far; starting at Float.MAX_VALUE lets the first reading below it
     * win, and this class only ever lowers it.
     */
    private float bestSensorValue = Float.MAX_VALUE;
    /**
     * Read and replaced while holding this object's lock, both in offerFrame and in the copy step
     * of postQrcodeDetective.
     */
    private YuvImageByteData frame;
    //开关，默认是开的
    private boolean enabled = true;

    public ZXingMonitorService(Context context) {
        super(context, 1);
        this.context = context;
        networkInfoHelper = new NetworkInfoHelper(context);

    }

    /**
     * Adds the current time, the current network class, a fixed 0 and a null, and passes the rest
     * through to pv4; the upload task calls it with value, castTime and dataType all 0.
     */
    private void reportEvent(String eventName, int eventType, int value,
                             int castTime, int dataType, String entityId) {

        pv4(System.currentTimeMillis(), 
            eventName, 
            networkInfoHelper.getNetworkClass(),
            0, 
            eventType, 
            value, 
            castTime, 
            dataType, 
            null, 
            entityId);
    }
    
    /**
     * Does nothing while disabled, before any frame is kept, or without an upload key. Each call
     * starts a new thread. The task gets a copy of this frame and clears the copy's data once the
     * JPEG is written.
     */
    public void postQrcodeDetective() {
        if (!enabled || frame == null || TextUtils.isEmpty(uploadKey)) {
            return;
        }
        // getDir normally creates the directory itself, so mkdirs only matters if the directory is
        // still absent.
        File cacheDir = this.context.getDir("qrcode", Context.MODE_PRIVATE);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        YuvImageByteData copy;
        synchronized (this) {
            // The lock keeps offerFrame from replacing or clearing the frame mid-copy, and the
            // constructor copies the array, so the task owns bytes that later frames cannot touch.
            copy = new YuvImageByteData(this.frame.data, this.frame.width, this.frame.height);
        }
        // Key and sample type are read now, so setter calls made after this point do not change
        // this task.
        PostQrcodeDetetiveTask task = new PostQrcodeDetetiveTask(
                cacheDir.getAbsolutePath(), this.uploadKey,
                copy, this.sampleType , this);
        new Thread(task).start();

    }

    public void setSampleType(int type) {
        if (!enabled) {
            return;
        }
        // Ignored while disabled, so a type set at that time is lost, not deferred.
        this.sampleType = type;
    }

    public void setSensor(AccelerometerSensor sensor) {
        this.sensor = sensor;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns true only when this frame replaces the kept one; for example, readings 0.8, 0.5 and
     * 0.9 keep the first, then the second, and reject the third. The bytes are copied, so the
     * caller may reuse its buffer.
     */
    public synchronized boolean offerFrame(byte[] img, int width, int height) {
        if (!enabled || sensor == null) {
            return false;
        }
        float nowSensorValue = sensor.getMagnitude();

        if (nowSensorValue < bestSensorValue) {
            // release the previous frame before keeping the new one
            if (this.frame != null) {
                // Only drops this object's array reference; a copy already handed to a task is a
                // separate array.
                this.frame.clear();
            }
            this.frame = new YuvImageByteData(img, width, height);
            bestSensorValue = nowSensorValue;
            return true;
        }
        return false;
    }

    public void setUploadKey(String type) {
        this.uploadKey = type;
    }

    @Override
    protected String getUnionid() {
        return unionid;
    }

    private static class YuvImageByteData {
        public byte[] data;
        public int width;
        public int height;

        public YuvImageByteData(byte[] data, int width, int height) {
            // Copies the input so the kept frame stays fixed when the camera reuses its buffer.
            this.data = Arrays.copyOf(data, data.length);
            this.width = width;
            this.height = height;
        }

        public void clear() {
            this.data = null;
        }
    }

    private static class PostQrcodeDetetiveTask implements Runnable {
        private File dir;
        private YuvImageByteData frame;
        private ZXingMonitorService service;
        private String uploadKey;
        private int sampleType;

        public PostQrcodeDetetiveTask(String path, String uploadKey,
                YuvImageByteData frame, int sampleType,
                ZXingMonitorService service) {
            this.dir = new File(path);
            this.frame = frame;
            this.uploadKey = uploadKey;
            this.sampleType = sampleType;
            this.service = service;
        }

        @Override
        public void run() {
            Log.debug(TAG, "PostQrcodeDetetiveTask start!");
            // The directory is checked again on the worker thread; if it is missing, nothing is
            // written or reported.
            if (this.dir == null || !this.dir.isDirectory()) {
                return;
            }
            try {

                if (this.frame != null) {
                    byte[] bytes = this.frame.data;
                    int width = this.frame.width;
                    int height = this.frame.height;
                    // The bytes must be NV21 data of exactly width by height; null strides let
                    // YuvImage derive the row strides.
                    YuvImage yuv = new YuvImage(bytes, ImageFormat.NV21, width,
                            height, null);
                    ByteArrayOutputStream ops = new ByteArrayOutputStream(
                            bytes.length);
                    // Compresses the full frame at quality 80; a false result skips the file, the
                    // upload and the report.
                    boolean ret = yuv.compressToJpeg(new Rect(0, 0, width,
                            height), 80, ops);
                    if (ret) {
                        String uuid = UUID.randomUUID().toString();
                        // The random id names the file and is also sent as the event's entityId,
                        // linking the report to the upload.
                        File picPath = new File(dir, uuid + ".jpg");
                        FileOutputStream fos = new FileOutputStream(picPath);
                        try {
                            ops.writeTo(fos);
                            ops.close();
                        } finally {
                            fos.close();
                        }
                        Log.debug(TAG, "saveToFile path = "
                                + picPath.getAbsolutePath());

                        // Frees the raw bytes once the JPEG is on disk, before the upload runs.
                        this.frame.clear();
                        if (!TextUtils.isEmpty(this.uploadKey)
                                && picPath.exists()) {
                            MTChannelUploader.uploadPhoto(
                                    picPath.getAbsolutePath(), "ugc", null,
                                    "dpqrcode", "dpqrcode", this.uploadKey,
                                    picPath.getName());
                            // The file is deleted right after uploadPhoto returns, and the event
                            // is reported only on this path.
                            picPath.delete();
                            service.reportEvent("qrcodesample", sampleType, 0,
                                    0, 0, uuid);
                        }

                    }

                }
            } catch (Exception e) {
                // Any exception from compressing, writing or uploading ends the task here with no
                // report.
                e.printStackTrace();
            }

        }

    }

}
