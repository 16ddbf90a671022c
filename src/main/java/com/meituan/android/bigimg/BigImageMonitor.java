/*
 * Watches network traffic instead of views. For each response whose Content-Type starts with
 * "image/" and whose size is at least 51200, it fetches the URL again and decodes only the image
 * bounds. It then estimates the bitmap size at 4 bytes per pixel. The estimates are grouped by the
 * page that was last started and reported when that page stops. onTrafficRecord feeds ImageTask on
 * a background executor, which writes through callback into bigImgMap, and the lifecycle callbacks
 * read and clear that map.
 */
package com.meituan.android.bigimg;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.meituan.android.memoryleakmonitor.AbsActivityLifecycleCallbacks;
import com.meituan.android.memoryleakmonitor.Log;
import com.meituan.android.memoryleakmonitor.MemoryLeakMonitor;
import com.meituan.metrics.traffic.MetricsNetworkInterceptor;
import com.meituan.metrics.traffic.TrafficRecord;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.CollectionUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * 从网络请求入手：对返回 Content-Type 为图片且原始大小较大的请求，重新请求并只解析图片头，
 * 按 ARGB_8888 估算解码后 Bitmap 的大小，按页面汇总，页面停止时总和超过阈值就上报
 */
public class BigImageMonitor implements MetricsNetworkInterceptor {

    /**
     * Compared with the page's getAllocationByteCountSum. The entries added through callback carry
     * kB, so 20480 stands for 20 MB.
     */
    public static final int BIG_IMAGE_THRESHOLD = 20480;  // 20M
    private final ExecutorService executor;
    /**
     * Keyed by activity.toString(). It is concurrent because ImageTask writes from the executor
     * thread while stop callbacks read and remove on the main thread.
     */
    private Map<String, BigImgInfo> bigImgMap;
    /**
     * Set on each start and read on the traffic callback. An image is charged to the page started
     * most recently when its response is recorded, not necessarily the one that requested it.
     */
    private String currentPage;
    private String currentPageUrl;
    private final BigImageCallback callback;

    public BigImageMonitor(Context context) {
        executor = Jarvis.newExecutor("BigImageMonitor");
        bigImgMap = new ConcurrentHashMap<>();
        currentPage = "";
        currentPageUrl = "";
        Application sApplicationContext = (Application) context.getApplicationContext();
        sApplicationContext.registerActivityLifecycleCallbacks(new AbsActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                super.onActivityStarted(activity);
                currentPage = activity.toString();
                if (activity.getIntent() != null && activity.getIntent().getData() != null) {
                    currentPageUrl = activity.getIntent().getData().toString();
                } else {
                    currentPageUrl = "没有找到appscheme协议";
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                super.onActivityStopped(activity);
                String key = activity.toString();

                // An entry is removed only after it is processed. A present entry with an empty
                // list returns early and stays in the map.
                BigImgInfo info = bigImgMap.get(key);
                if (info == null || CollectionUtils.isEmpty(info.getBigImgDataList())) {
                    return;
                }

                info.setPage(activity.getClass().getName());
                // 超过20M缓存值得关注
                if (info.getAllocationByteCountSum() > BIG_IMAGE_THRESHOLD) {
                    MemoryLeakMonitor.getInstance().reportLeak(info);
                }

                bigImgMap.remove(key);
            }
        });

        // Runs on the executor thread. It creates a page's BigImgInfo on first use, keyed by the
        // page captured when the task was queued.
        callback = new BigImageCallback() {
            @Override
            public void onImageLoaded(String url, int allocationByteCountKb, int width, int height, String pageKey, String pageUrl) {
                BigImgInfo info = bigImgMap.get(pageKey);
                if (info == null) {
                    info = new BigImgInfo(pageUrl);
                    bigImgMap.put(pageKey, info);
                }
                info.addBigImgData(new BigImgInfo.BigImgData(url, allocationByteCountKb, width, height));
            }
        };
    }

    @Override
    public void onTrafficRecord(TrafficRecord trafficRecord) {
        if (trafficRecord == null) {
            return;
        }
        try {
            Map<String, List<String>> requestFiled = trafficRecord.getRequestHeaders();
            Map<String, List<String>> responseFiled = trafficRecord.getResponseHeaders();
            // Requests carrying the ImageTask header are this monitor's own re-fetches, so they
            // are ignored to avoid analysing them again.
            if (requestFiled.containsKey(ImageTask.TAG)) {
                // 狗皮膏药，给自己打标签防止重复分析
                return;
            }
            for (Map.Entry<String, List<String>> entry : responseFiled.entrySet()) {
                // The header name is matched case-sensitively against "Content-Type", and only its
                // first value is checked. The size limit is 50 * 1024 = 51200.
                if (TextUtils.equals(entry.getKey(), "Content-Type") && entry.getValue().size() > 0 && entry.getValue().get(0).startsWith("image/")
                        && trafficRecord.getResponseSize() >= 50 * 1024) {
                    // 只有看到明显的返回类型如 Content-Type : image/jpg jpeg/png/ 之类的才去解析它的 Bitmap 大小，并且原始大小 >= 50K 才发起请求
                    executor.execute(new ImageTask(trafficRecord.getUrl(), currentPage, currentPageUrl, callback));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-downloads one image URL off the main thread and reports its estimated decoded size
     * through the callback.
     */
    static class ImageTask implements Runnable {
        public static final String TAG = "ImageTask";

        String imageUrl;
        String pageKey;
        String pageUrl;
        private final BigImageCallback callback;

        public ImageTask(String imageUrl, String pageName, String pageUrl, BigImageCallback callback) {
            this.imageUrl = imageUrl;
            this.pageKey = pageName;
            this.pageUrl = pageUrl;
            this.callback = callback;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public void run() {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(imageUrl);
                conn = (HttpURLConnection) HttpURLWrapper.wrap(url.openConnection());
                // 打标签防止监听重复触发
                conn.setRequestProperty(TAG, "1");
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds, only the width and height are filled in and no pixels
                // are allocated. If decoding fails both are -1, so the estimate becomes -1 * -1 *
                // 4 = 4 bytes, which is 0 kB.
                BitmapFactory.decodeStream(conn.getInputStream(), null, options);
                int height = options.outHeight;
                int width = options.outWidth;
                // 4是以 ARGB_8888 方式解码
                int allocation = height * width * 4;
                if (allocation > 1024 * 1024) {
                    Log.d("Image AllocationByteCount: " + allocation + ", URL:" + imageUrl);
                }
                if (callback != null) {
                    callback.onImageLoaded(imageUrl, (int) (allocation * 1.0 / 1024), width, height, pageKey, pageUrl);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                // Disconnect runs on success and on failure. Errors are only printed, so a failed
                // fetch adds nothing for the page.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Implemented inside BigImageMonitor's constructor to record one image's estimate under its
     * page key.
     */
    interface BigImageCallback {
        public void onImageLoaded(String url, int allocationByteCountKb, int width, int height, String page, String pageUrl);
    }
}
