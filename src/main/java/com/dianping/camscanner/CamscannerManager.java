/*
 * Finds the four corners of a document in an image and warps the chosen quadrilateral into a flat
 * image, using OpenCV. The synchronous methods return results directly. The async ones run on a
 * shared fixed thread pool and report through OnScanListener or OnPerspectiveListener: on a pool
 * thread when the work runs, or on the caller's thread when input is rejected up front. Each warp
 * path checks its corner list with isValidQuad, a convex-hull test, and hands detection and
 * warping to CamscannerHelper. Points move between android.graphics.Point and OpenCV Point through
 * toAndroidPoints and toOpenCvPoints. OpenCV is loaded once, when getInstance first touches the
 * Holder class.
 */
package com.dianping.camscanner;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.codelog.NovaCodeLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * 扫描管理类
 */
public class CamscannerManager {
    private static final String TAG = CamscannerManager.class.getSimpleName();
    /**
     * Shared by every async method. shutdown sets it to null and getExecutor rebuilds it on
     * demand, so it can change between calls.
     */
    private ExecutorService executor;
    /**
     * Kept so getExecutor can rebuild a pool of the same size after shutdown.
     */
    private final int poolSize;

    /**
     * Private, so the only instance is the one Holder creates, with 4 threads.
     */
    private CamscannerManager(int poolSize) {
        this.poolSize = poolSize;
        executor = Executors.newFixedThreadPool(poolSize);
    }

    /**
     * 持有单例，并加载OpenCV
     */
    private static class Holder {
        // 线程池默认4个线程
        private static final CamscannerManager INSTANCE = new CamscannerManager(4);

        static {
            // initDebug loads the OpenCV native libraries packaged with the app. The result is
            // only logged, and getInstance hands out the instance either way.
            boolean loadSuccess = OpenCVLoader.initDebug();
            String logInfo = loadSuccess ? "OpenCV init success" : "OpenCV init failure";
            NovaCodeLog.logInfo(CamscannerManager.class, logInfo);
        }
    }

    /**
     * The first call runs Holder's class initialization, which builds the instance and loads
     * OpenCV. Later calls return the same object.
     */
    public static CamscannerManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 判断四边形是否合理
     *
     * @param quadPoint 四边形的4个顶点
     * @return 4个点都在凸包上时返回true
     */
    public static boolean isValidQuad(List<org.opencv.core.Point> quadPoint) {
        boolean result = false;
        // Null input or any count other than four is rejected before any geometry runs.
        if (quadPoint == null || quadPoint.size() != 4) {
            return result;
        }

        org.opencv.core.Point[] points = new org.opencv.core.Point[4];
        for (int i = 0; i < quadPoint.size(); i++) {
            // Coordinates are truncated to int to match the int arithmetic in convexHullPoints, so
            // (10.9, 3.2) becomes (10, 3).
            points[i] = new org.opencv.core.Point((int) quadPoint.get(i).x, (int) quadPoint.get(i).y);
        }

        // Passes only when every corner is on the hull. Example: for (0,0), (10,0), (0,10), (2,2),
        // the point (2,2) lies inside the triangle of the others, the hull has three points and
        // the result is false. Order is not checked, so a crossed bow-tie ordering of four hull
        // points still passes.
        if (convexHullPoints(points).length == 4) {
            result = true;
        }
        return result;
    }

    /**
     * 判断数组元素是否全部非负或者全部非正
     */
    private static boolean allSameSign(int[] data) {
        boolean result = false;
        int positiveNum = 0;
        // Zero is counted as both non-negative and non-positive, so points lying exactly on the
        // line never break the test. An empty array yields true.
        for (int i = 0; i < data.length; i++) {
            if (data[i] >= 0) {
                positiveNum++;
            }
        }
        int negativeNum = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] <= 0) {
                negativeNum++;
            }
        }

        return (positiveNum == data.length || negativeNum == data.length);
    }

    /**
     * 返回输入点中位于凸包上的点
     */
    private static org.opencv.core.Point[] convexHullPoints(org.opencv.core.Point[] input) {
        // Sized for the worst case. Each i adds at most one entry because the inner loop breaks on
        // its first accepting j.
        Point[] out = new org.opencv.core.Point[input.length];
        int index = 0;
        Point h1; // 起始点
        Point h2;// 顶点
        Point p; // 待判定的点
        for (int i = 0; i < input.length; i++) {
            h1 = input[i];
            for (int j = 0; j < input.length; j++) {
                if (j == i) {
                    continue;
                }

                h2 = input[j];
                // Describes line h1h2 as a*x + b*y = c, so a*p.x + b*p.y - c is zero on the line
                // and its sign gives the side. Example: h1=(0,0) and h2=(10,0) give a=0, b=-10,
                // c=0, and the point (0,10) scores -100.
                int a = (int) (h2.y - h1.y);
                int b = (int) (h1.x - h2.x);
                int c = (int) (h1.x * h2.y - h1.y * h2.x);
                int[] valid = new int[input.length];

                // 计算每个点相对于直线h1h2的位置
                for (int m = 0; m < input.length; m++) {
                    p = input[m];
                    valid[m] = (int) (a * p.x + b * p.y - c);
                }
                // 所有点都在直线同一侧时，h1是凸包上的点
                if (allSameSign(valid)) {
                    out[index] = h1;
                    index++;
                    break;
                }
            }
        }

        // Copies only the filled slots, so the returned length equals the number of hull points.
        org.opencv.core.Point[] result = new org.opencv.core.Point[index];
        for (int i = 0; i < index; i++) {
            result[i] = out[i];
        }
        return result;
    }

    /**
     * Recreates the pool if shutdown cleared it, so async calls made after shutdown still run.
     */
    private ExecutorService getExecutor() {
        ExecutorService result;
        if (executor != null) {
            result = executor;
        } else {
            executor = Executors.newFixedThreadPool(poolSize);
            result = executor;
        }

        return result;
    }

    /**
     * 从图片文件中读取Mat并进行透视变化，返回Bitmap
     *
     * @param path      图片路径
     * @param points    roiPoints列表，
     * @param imgConfig bitmap像素点格式
     * @return 返回bitmap
     */
    public Bitmap perspectiveBitmapFromPath(String path, List<android.graphics.Point> points, @Nullable Bitmap.Config imgConfig) {
        Bitmap target = null;
        // An empty path or null points gives null. A wrong point count or a non-convex quad also
        // ends as null inside perspectiveMatFromPath.
        if (!TextUtils.isEmpty(path) && points != null) {
            Mat mat = perspectiveMatFromPath(path, toOpenCvPoints(points));
            if (mat != null) {
                target = matToBitmap(mat, imgConfig);
                // matToBitmap copies the pixels into the Bitmap, so the Mat can be freed
                // immediately.
                mat.release();
            }
        }
        return target;
    }

    /**
     * 把Mat转变成bitmap
     */
    public Bitmap matToBitmap(Mat mat, @Nullable Bitmap.Config imgConfig) {
        Bitmap bitmap = null;
        // An empty Mat returns null instead of asking createBitmap for a zero-sized bitmap.
        if (mat != null && mat.cols() != 0 && mat.rows() != 0) {
            if (imgConfig == null) {
                // RGB_565 is the default when no config is given. It drops alpha and stores 16
                // bits per pixel.
                imgConfig = Bitmap.Config.RGB_565;
            }
            bitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), imgConfig);
            // BGR2RGB expects three channels, as imread with CV_LOAD_IMAGE_COLOR gives. The
            // conversion is done in place, so the caller's Mat stays in RGB order afterwards.
            Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGR2RGB);
            Utils.matToBitmap(mat, bitmap);
        }
        return bitmap;
    }

    /**
     * 扫描图片获取候选ROI，单个图片扫描，同步
     *
     * @return roiPoints列表
     * @see CamscannerManager#scanMat(Mat, OnScanListener)
     */
    public List<Point> detectCornersFromPath(String imgId) {
        List<Point> points = new ArrayList<>();
        if (!TextUtils.isEmpty(imgId)) {
            // The helper's list is returned as is, with none of the size-four check that scanFile
            // applies.
            points = CamscannerHelper.detectCornersFromFile(imgId);
        }

        return points;
    }

    /**
     * 扫描图片获取候选ROI，单个图片扫描，同步
     *
     * @see CamscannerManager#scanMat(Mat, OnScanListener)
     */
    public List<Point> detectCorners(Mat mat) {
        List<Point> points;
        // A zero-width or zero-height Mat is logged and yields an empty list, never null.
        if (mat != null && mat.cols() != 0 && mat.rows() != 0) {
            points = CamscannerHelper.findDocumentCorners(mat);
        } else {
            Log.e(TAG, "src mat is null or invalid");
            points = new ArrayList<>();
        }
        return points;
    }

    /**
     * 对图片文件列表进行透视，返回Mat列表，同步
     *
     * @param imgMap 图片id和roiPoints
     * @return id与Mat的Map
     * @see CamscannerManager#perspectiveFile(String, List, OnPerspectiveListener)
     */
    public Map<String, Mat> perspectiveMatsFromPaths(Map<String, List<Point>> imgMap) {
        Map<String, Mat> matMap;
        if (imgMap == null || imgMap.size() == 0) {
            matMap = new HashMap<>(0);
        } else {
            matMap = new HashMap<>();
            // Each key is used directly as the file path for imread.
            for (String imgId : imgMap.keySet()) {
                Mat mat = Imgcodecs.imread(imgId, Imgcodecs.CV_LOAD_IMAGE_COLOR);
                if (mat == null) {
                    Log.e(TAG, "CamscannerManager can not read image:" + imgId);
                    // Unread files stay in the map with a null value, so every input key appears
                    // in the result.
                    matMap.put(imgId, null);
                } else {
                    // Unlike perspectiveMatFromPath, this path runs no point-count or isValidQuad
                    // check. The returned Mats belong to the caller.
                    Mat result = CamscannerHelper.cropPerspectiveScaled(mat, imgMap.get(imgId), 1f, 1f);
                    matMap.put(imgId, result);
                    mat.release();
                }
            }
        }
        return matMap;
    }

    /**
     * 对图片文件列表进行透视，返回Bitmap列表，同步
     *
     * @return id与Bitmap的Map
     * @see CamscannerManager#perspectiveFile(String, List, OnPerspectiveListener)
     */
    public Map<String, Bitmap> perspectiveBitmapsFromPaths(Map<String, List<android.graphics.Point>> imgMap, @Nullable Bitmap.Config imgConfig) {
        Map<String, Bitmap> result;
        if (imgMap == null || imgMap.size() == 0) {
            result = new HashMap<>(0);
        } else {
            // 把android平台上的point转为opencv上的point
            Map<String, List<org.opencv.core.Point>> matMap = new HashMap<>(imgMap.size());
            for (String id : imgMap.keySet()) {
                // A null point list becomes an empty list here instead of failing.
                List<org.opencv.core.Point> points = toOpenCvPoints(imgMap.get(id));
                matMap.put(id, points);
            }

            // Reuses the Mat-based batch path, then converts each entry to a Bitmap.
            Map<String, Mat> newMatMap = perspectiveMatsFromPaths(matMap);
            result = new HashMap<>(newMatMap.size());
            for (String id : newMatMap.keySet()) {
                // matToBitmap returns null for a null Mat, so files that failed map to null
                // bitmaps.
                Bitmap bitmap = matToBitmap(newMatMap.get(id), imgConfig);
                result.put(id, bitmap);
                Mat mat = newMatMap.get(id);
                // These Mats never leave this method, so each is released once its Bitmap holds a
                // copy.
                if (mat != null) {
                    mat.release();
                }
            }
        }
        return result;
    }

    /**
     * 从图片中获取Mat，并进行透视，同步
     *
     * @see CamscannerManager#perspectiveFile(String, List, OnPerspectiveListener)
     */
    public Mat perspectiveMatFromPath(String path, List<Point> roiPoints) {
        Mat result = null;
        // Requires a non-empty path and exactly four points forming a convex quad. Anything else
        // returns null without logging.
        if (path != null && path.length() != 0
                && roiPoints != null && roiPoints.size() == 4) {
            if (isValidQuad(roiPoints)) {
                Mat mat = Imgcodecs.imread(path, Imgcodecs.CV_LOAD_IMAGE_COLOR);
                if (mat == null) {
                    Log.e(TAG, "can't read image:" + path);
                } else if (mat.size().empty()) {
                    Log.e(TAG, "image " + path + " size is:" + mat.size());
                    // An image with an empty size is freed and the method returns null.
                    mat.release();
                } else {
                    result = CamscannerHelper.cropPerspectiveScaled(mat, roiPoints, 1f, 1f);
                    // The source is freed right after the warp. The result Mat is the caller's to
                    // release.
                    mat.release();
                    if (result == null) {
                        Log.e(TAG, "perspective result is null, path is:" + path);
                    } else if (result.size().empty()) {
                        Log.e(TAG, "perspective result size is:" + result.size() + " path is:" + path);
                        // An empty result is freed and reported as null, so callers only need a
                        // null check.
                        result.release();
                        result = null;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 从图片中获取Mat，并进行透视，同步
     *
     * @see CamscannerManager#perspectiveMatAsync(Mat, List, OnPerspectiveListener)
     */
    public Mat perspectiveMat(Mat src, List<Point> roiPoints) {
        Mat matPerspective = null;
        // Takes ownership of src. Every branch except the null one releases it, so callers must
        // not use src after this call.
        if (src == null) {
            Log.e(TAG, "src is null");
        } else if (roiPoints == null || roiPoints.size() != 4) {
            Log.e(TAG, "roiPoints size is not 4");
            src.release();
        } else if (!isValidQuad(roiPoints)) {
            Log.e(TAG, "current area can't been perspective");
            src.release();
        } else if (src.cols() == 0 || src.rows() == 0) {
            Log.e(TAG, "src size is:" + src.size());
            src.release();
        } else {
            matPerspective = CamscannerHelper.cropPerspectiveScaled(src, roiPoints, 1f, 1f);
            src.release();
            if (matPerspective == null) {
                Log.e(TAG, "perspective result is null");
            } else if (matPerspective.cols() == 0 || matPerspective.rows() == 0) {
                Log.e(TAG, "perspective result size is:" + matPerspective.size());
                matPerspective.release();
                matPerspective = null;
            }
        }
        return matPerspective;
    }

    /**
     * 进行透视，异步
     *
     * @see CamscannerManager#perspectiveMatAsync(Mat, List, OnPerspectiveListener)
     */
    public void perspectiveBitmap(Bitmap bitmap, List<Point> roiPoints,
                                  final OnPerspectiveListener listener) {
        Mat mat = new Mat();
        // bitmapToMat produces 4-channel RGBA. It is converted to 3-channel BGR so it matches
        // imread output and the BGR2RGB step in matToBitmap.
        Utils.bitmapToMat(bitmap, mat);
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGBA2BGR);
        perspectiveMatAsync(mat, roiPoints, listener);
    }

    /**
     * 扫描图片获取候选ROI，单个图片扫描，异步
     */
    public void scanFile(final String path, final OnScanListener listener) {
        // A null listener or an empty path drops the call with no callback at all.
        if (path == null || path.length() == 0 || listener == null) {
            return;
        }

        // On a pool thread the callbacks come in this order: onScanStart, then onSuccess or
        // onError, then onFinished.
        getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                listener.onScanStart(path);
                List<Point> points = CamscannerHelper.detectCornersFromFile(path);
                // Only exactly four points count as success. Other results still reach onError,
                // and toAndroidPoints turns a null list into an empty one.
                if (points != null && points.size() == 4) {
                    listener.onSuccess(path, toAndroidPoints(points));
                } else {
                    listener.onError(path, toAndroidPoints(points), "target point is not 4");
                }
                listener.onFinished();
                long end = System.currentTimeMillis();
                Log.d(TAG, "scan spend time:" + (end - start));
            }
        });
    }

    /**
     * 透视图片文件，单张图片透视，异步
     */
    public void perspectiveFile(final String id,
                                final List<Point> roiPoints,
                                final OnPerspectiveListener listener) {
        // Without a listener there is nowhere to report, so nothing runs.
        if (listener == null) {
            return;
        }

        // Input is checked on the caller's thread. On failure all three callbacks fire
        // synchronously before returning, and a null id is reported as invalid_path.
        String errorStr = "";
        if (TextUtils.isEmpty(id)) {
            errorStr = "image path is empty";
        } else if (roiPoints == null || roiPoints.size() != 4) {
            errorStr = "roiPoints size is not 4";
        } else if (!isValidQuad(roiPoints)) {
            errorStr = "current area can't been perspective";
        }
        if (!TextUtils.isEmpty(errorStr)) {
            listener.onPerspectiveStart(id == null ? "invalid_path" : id);
            listener.onError(id == null ? "invalid_path" : id, errorStr);
            listener.onPerspectiveFinished();
            return;
        }

        // Passed checks move the file read and warp onto a pool thread.
        getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                listener.onPerspectiveStart(id);

                Mat mat = Imgcodecs.imread(id, Imgcodecs.CV_LOAD_IMAGE_COLOR);
                // Every branch below reaches onPerspectiveFinished, after exactly one onSuccess or
                // onError.
                if (mat == null) {
                    listener.onError(id, "can't read image");
                } else if (mat.size().empty()) {
                    listener.onError(id, "image size is:" + mat.size());
                    mat.release();
                } else {
                    Mat newMat = CamscannerHelper.cropPerspectiveScaled(mat, roiPoints, 1f, 1f);
                    mat.release();

                    if (newMat == null) {
                        listener.onError(id, "perspective result is null");
                    } else if (newMat.cols() == 0 || newMat.rows() == 0) {
                        listener.onError(id, "perspective result size is:" + newMat.size());
                        newMat.release();
                    } else {
                        // A null config selects RGB_565 inside matToBitmap.
                        Bitmap bitmap = matToBitmap(newMat, null);
                        listener.onSuccess(id, bitmap);
                        // The Bitmap owns a copy of the pixels, so the Mat is released after
                        // onSuccess returns.
                        newMat.release();
                    }
                }
                listener.onPerspectiveFinished();
            }
        });
    }

    /**
     * 扫描图片获取候选ROI，多图（不限个数）批量扫描，异步
     */
    public void scanFiles(final List<String> paths, final OnScanListener listener) {
        // An empty or null list reports onFinished at once, on the caller's thread.
        if (paths == null || paths.size() == 0) {
            listener.onFinished();
            return;
        }

        final long startTime = System.currentTimeMillis();
        // Counts the files still outstanding. Each task counts down once, and only the task that
        // reaches zero calls onFinished, after every per-file callback. Duplicate paths each get
        // their own task.
        final CountDownLatch latch = new CountDownLatch(paths.size());
        for (final String id : paths) {
            getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    long start = System.currentTimeMillis();
                    // Per-file callbacks come from several pool threads at once, so the listener
                    // may be entered concurrently.
                    listener.onScanStart(id);
                    List<Point> points = CamscannerHelper.detectCornersFromFile(id);
                    if (points != null && points.size() == 4) {
                        listener.onSuccess(id, toAndroidPoints(points));
                    } else {
                        listener.onError(id, toAndroidPoints(points), "target point is not 4");
                    }
                    long end = System.currentTimeMillis();
                    Log.d(TAG, "scan spend time:" + (end - start) + " id:" + id);

                    // Doing countDown and the zero check under one lock makes sure exactly one
                    // task sees zero. Two unlocked tasks could both read zero after their
                    // countDowns and fire onFinished twice.
                    synchronized (latch) {
                        latch.countDown();
                        if (latch.getCount() == 0) {
                            listener.onFinished();
                            Log.i(TAG, "scan " + paths.size() + "pictures, " +
                                    "spend " + (System.currentTimeMillis() - startTime) + "ms");
                        }
                    }
                }
            });
        }
    }

    /**
     * 透视图片文件，多图（不限个数）批量透视，异步
     */
    public void perspectiveFiles(final Map<String, List<Point>> fileMap,
                                 final OnPerspectiveListener listener) {
        // Null or empty input, or a null listener, returns with no callbacks.
        if (fileMap == null || fileMap.size() == 0 || listener == null) {
            return;
        }

        final long startTime = System.currentTimeMillis();
        // One count per map key. onPerspectiveFinished fires once for the whole batch, not per
        // file as in perspectiveFile.
        final CountDownLatch latch = new CountDownLatch(fileMap.size());
        for (final String path : fileMap.keySet()) {
            getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    Mat src = null;
                    long start = System.currentTimeMillis();
                    listener.onPerspectiveStart(path);

                    if (TextUtils.isEmpty(path)) {
                        // For an empty key, onPerspectiveStart gets the empty key but onError gets
                        // invalid_path. src stays null, and the next branch skips a second error
                        // because the path is empty.
                        listener.onError("invalid_path", "path is invalid");
                    } else {
                        src = Imgcodecs.imread(path, Imgcodecs.CV_LOAD_IMAGE_COLOR);
                    }
                    if (src == null) {
                        if (!TextUtils.isEmpty(path)) {
                            listener.onError(path, "can not read image:" + path);
                        }
                    } else if (src.cols() == 0 || src.rows() == 0) {
                        listener.onError(path, "img: size is:" + src.size());
                        src.release();
                    } else if (!isValidQuad(fileMap.get(path))) {
                        listener.onError(path, "current area can't been perspective");
                        src.release();
                    } else {
                        Mat result = CamscannerHelper.cropPerspectiveScaled(src, fileMap.get(path), 1f, 1f);
                        src.release();
                        if (result == null) {
                            listener.onError(path, "perspective result is null");
                        } else if (result.cols() == 0 || result.rows() == 0) {
                            listener.onError(path, "perspective result size is:" + result.size());
                            result.release();
                        } else {
                            Bitmap bitmap = matToBitmap(result, null);
                            listener.onSuccess(path, bitmap);
                            result.release();
                        }
                        // Time is logged only for files that reached the warp.
                        long end = System.currentTimeMillis();
                        Log.d(TAG, "perspective spend time:" + (end - start) + " id:" + path);
                    }

                    // Same once-only completion as scanFiles, so the batch finish callback fires
                    // exactly once.
                    synchronized (latch) {
                        latch.countDown();
                        if (latch.getCount() == 0) {
                            listener.onPerspectiveFinished();
                            Log.i(TAG, "perspective " + fileMap.size() + "pictures, " +
                                    "spend " + (System.currentTimeMillis() - startTime) + "ms");
                        }
                    }
                }
            });
        }
    }

    /**
     * 扫描Mat获取候选的ROI，异步
     * mat使用完后，调用方必须自行调用mat的release方法
     */
    public void scanMat(final Mat mat, final OnScanListener listener) {
        if (listener == null) {
            return;
        }

        // The key is the Mat's hash code as a string, or -1 for null, so callers can match
        // callbacks to the Mat they passed.
        final String id;
        if (mat == null) {
            id = "-1";
        } else {
            id = String.valueOf(mat.hashCode());
        }
        // An invalid Mat gets all three callbacks synchronously on the caller's thread.
        if (mat == null || mat.cols() == 0 || mat.rows() == 0) {
            listener.onScanStart(id);
            listener.onError(id, new ArrayList<android.graphics.Point>(), "src mat is null or invalid");
            listener.onFinished();
            return;
        }

        // The Mat is read on a pool thread after this returns, so the caller must keep it
        // unreleased until onFinished.
        getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                listener.onScanStart(id);
                List<Point> points = CamscannerHelper.findDocumentCorners(mat);
                if (points != null && points.size() == 4) {
                    listener.onSuccess(id, toAndroidPoints(points));
                } else {
                    listener.onError(id, toAndroidPoints(points), "target point is not 4");
                }
                listener.onFinished();
                long end = System.currentTimeMillis();
                Log.d(TAG, "scan spend time:" + (end - start));
            }
        });
    }

    /**
     * 单张图片透视，异步
     * mat使用完后，调用方必须自行调用mat的release方法
     *
     * @param roiPoints 四边形的4个顶点
     * @param listener  返回透视后的Bitmap
     * @see CamscannerManager#perspectiveFile(String, List, OnPerspectiveListener)
     */
    public void perspectiveMatAsync(final Mat src,
                                    final List<Point> roiPoints,
                                    final OnPerspectiveListener listener) {
        if (listener == null) {
            return;
        }

        // Same key scheme as scanMat: the hash code as a string, or -1 for null.
        final String id;
        if (src == null) {
            id = "-1";
        } else {
            id = String.valueOf(src.hashCode());
        }

        // Each rejection except a null src releases src, so after a rejected call the caller's Mat
        // can no longer be used.
        String errorStr = "";
        if (src == null) {
            errorStr = "can't read image";
        } else if (src.cols() == 0 || src.rows() == 0) {
            errorStr = "image size is:" + src.size();
            src.release();
        } else if (roiPoints == null || roiPoints.size() != 4) {
            errorStr = "roiPoints size is not 4";
            src.release();
        } else if (!isValidQuad(roiPoints)) {
            errorStr = "current area can't been perspective";
            src.release();
        }
        if (!TextUtils.isEmpty(errorStr)) {
            listener.onPerspectiveStart(id);
            listener.onError(id, errorStr);
            listener.onPerspectiveFinished();
            NovaCodeLog.logInfo(CamscannerManager.class, errorStr);
            return;
        }

        // On this path src is not released. As the method doc says, the caller releases it, and
        // only after onPerspectiveFinished, because the warp reads src on the pool thread.
        getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                listener.onPerspectiveStart(id);
                Mat mat = CamscannerHelper.cropPerspectiveScaled(src, roiPoints, 1f, 1f);
                if (mat == null) {
                    listener.onError(id, "perspective result is null");
                } else if (mat.cols() == 0 || mat.rows() == 0) {
                    listener.onError(id, "perspective result size is:" + mat.size());
                    mat.release();
                } else {
                    Bitmap bitmap = matToBitmap(mat, null);
                    listener.onSuccess(id, bitmap);
                    mat.release();
                }
                listener.onPerspectiveFinished();
                long end = System.currentTimeMillis();
                Log.d(TAG, "perspective spend time:" + (end - start));
            }
        });
    }

    /**
     * 批量扫描匹配的ROI
     *
     * @return Map<String, List < Point>>
     */
    public Map<String, List<Point>> detectCornersFromPaths(List<String> paths) {
        Map<String, List<Point>> result;
        // Runs synchronously in list order. A duplicate path keeps only its last result, and null
        // or empty input gives an empty map.
        if (paths != null && paths.size() != 0) {
            result = new HashMap<>();
            for (String path : paths) {
                result.put(path, CamscannerHelper.detectCornersFromFile(path));
            }
        } else {
            result = new HashMap<>();
        }
        return result;
    }

    /**
     * 销毁线程池
     */
    public void shutdown() {
        if (executor != null) {
            // shutdownNow interrupts running tasks and drops queued ones, so their listeners may
            // never receive finish callbacks. Clearing the field lets getExecutor build a new
            // pool.
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * 对ROI顶点进行排序
     * @param roiPoints android.graphics.Point表示的4个顶点，主要用于UI展示
     */
    public List<android.graphics.Point> orderCorners(List<android.graphics.Point> roiPoints) {
        List<android.graphics.Point> results;
        // Only exactly four points are sorted. Anything else returns an empty list.
        if (roiPoints != null && roiPoints.size() == 4) {
            List<org.opencv.core.Point> openCvPoints = toOpenCvPoints(roiPoints);
            openCvPoints = CamscannerHelper.sortQuadrilateralCorners(openCvPoints);
            results = toAndroidPoints(openCvPoints);
        } else {
            results = new ArrayList<>();
        }
        return results;
    }

    public List<android.graphics.Point> toAndroidPoints(List<org.opencv.core.Point> pointsCv) {
        List<android.graphics.Point> pointsAndroid;
        // Null or empty input returns a new empty list, never null, which lets onError always
        // receive a list.
        if (pointsCv == null || pointsCv.size() == 0) {
            pointsAndroid = new ArrayList<>(0);
        } else {
            pointsAndroid = new ArrayList<>(pointsCv.size());
            for (org.opencv.core.Point ptCv : pointsCv) {
                // The cast truncates toward zero: 12.7 becomes 12 and -0.5 becomes 0.
                android.graphics.Point pointAndroid = new android.graphics.Point((int) ptCv.x, (int) ptCv.y);
                pointsAndroid.add(pointAndroid);
            }
        }
        return pointsAndroid;
    }

    public List<org.opencv.core.Point> toOpenCvPoints(List<android.graphics.Point> pointsAndroid) {
        List<org.opencv.core.Point> pointsCv;
        if (pointsAndroid == null || pointsAndroid.size() == 0) {
            pointsCv = new ArrayList<>(0);
        } else {
            pointsCv = new ArrayList<>(pointsAndroid.size());
            for (android.graphics.Point ptAndroid : pointsAndroid) {
                // Int to double is exact, so this direction loses nothing.
                org.opencv.core.Point cvPoint = new org.opencv.core.Point(ptAndroid.x, ptAndroid.y);
                pointsCv.add(cvPoint);
            }
        }
        return pointsCv;
    }
}
