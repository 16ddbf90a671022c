/*
 * Checks each activity as it pauses. It walks the window's view tree, totals the memory of bitmaps
 * shown by ImageViews, and reports through MemoryLeakMonitor when the total exceeds 20480 kB.
 * BigBitmapInfo gathers the per-page totals and a per-bitmap list, and formats the report.
 * BitmapInfo holds one bitmap's record for the JSON part of that report.
 */
package com.meituan.android.bigimg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meituan.android.memoryleakmonitor.AbsActivityLifecycleCallbacks;
import com.meituan.android.memoryleakmonitor.LeakInfo;
import com.meituan.android.memoryleakmonitor.Log;
import com.meituan.android.memoryleakmonitor.MemoryLeakMonitor;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 页面暂停时遍历其 View 树，统计 ImageView 持有的 Bitmap，进行简单的内存分析
 * 如果发现当前页面持有的Bitmap的AllocationByteCount总和超过一定的阈值就会上报
 */
public class ActivityBitmapMonitor {

    /**
     * Shared instance created lazily by getInstance.
     */
    private static ActivityBitmapMonitor instance;

    /**
     * Double-checked creation. Only the first caller's context is used, and later contexts are
     * ignored.
     */
    public static ActivityBitmapMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (ActivityBitmapMonitor.class) {
                if (instance == null) {
                    instance = new ActivityBitmapMonitor(context);
                }
            }
        }
        return instance;
    }

    /**
     * Every constructed instance registers its own lifecycle callback on the Application. Creating
     * one directly as well as through getInstance makes each pause get checked twice.
     */
    public ActivityBitmapMonitor(Context context) {
        Application sApplicationContext = (Application) context.getApplicationContext();
        sApplicationContext.registerActivityLifecycleCallbacks(new AbsActivityLifecycleCallbacks() {
            @Override
            public void onActivityPaused(Activity activity) {
                super.onActivityPaused(activity);
                checkActivityBitmaps(activity);
            }
        });
    }

    /**
     * Runs on each pause. The intent's data URI names the page in the report, with a fixed text
     * when no data is present.
     */
    public void checkActivityBitmaps(Activity activity) {
        if (activity == null) {
            return;
        }
        String url = (activity.getIntent() != null && activity.getIntent().getData() != null) ? activity.getIntent().getData().toString() : "没有找到appscheme协议";
        BigBitmapInfo bigBitmapInfo = new BigBitmapInfo(activity.getClass().getName(), url);
        long t = System.currentTimeMillis();
        collectBitmaps(activity.getWindow().getDecorView(), bigBitmapInfo);
        Log.d("checkViewTree cost " + (System.currentTimeMillis() - t));
        // The threshold is 20 * 1024 = 20480 kB. Three 8192 kB bitmaps total 24576 kB and get
        // reported; two of them total 16384 kB and do not.
        if (bigBitmapInfo.totalAllocationKb > 20 * 1024) {
            // 大于20M应该是不正常的
            System.out.println("MemoryLeakMonitor Bitmap Total: " + bigBitmapInfo.totalAllocationKb + "kB, Count: " + bigBitmapInfo.bitmapCount + ", Activity: " + activity);
            MemoryLeakMonitor.getInstance().reportLeak(bigBitmapInfo);
        }
    }

    /**
     * Depth-first walk. Only ImageView leaves are counted, ViewGroups are recursed into, and all
     * other views are skipped. A bitmap shown by several ImageViews is counted once per view.
     */
    private void collectBitmaps(View view, BigBitmapInfo bigBitmapInfo) {
        if (view == null) {
            return;
        }
        if (view instanceof ImageView) {
            try {
                Drawable drawable = ((ImageView) view).getDrawable();
                int id = view.getId();
                String viewName = null;
                // The top byte of a resource id is its package id. For example, 0x7f0a0012 >>> 24
                // = 127 passes, while ids from View.generateViewId have a zero top byte and are
                // skipped. View.NO_ID (-1) gives 255, so its lookup is tried, throws, and leaves
                // viewName null.
                if ((id >>> 24) > 0) {
                    // id 有效
                    try {
                        Resources res = view.getResources();
                        String typeName = res.getResourceTypeName(id);
                        String entryName = res.getResourceEntryName(id);
                        // Produces names such as "R.id.banner" for the report.
                        viewName = "R." + typeName + "." + entryName;
                    } catch (Throwable t) {
                        // we don't care that much
                    }
                }
                // Only BitmapDrawable and GlideBitmapDrawable yield a bitmap. Any other drawable,
                // including a null one, is only logged.
                if (drawable instanceof BitmapDrawable) {
                    Bitmap b = ((BitmapDrawable) drawable).getBitmap();
                    if (b != null) {
                        bigBitmapInfo.addBitmap(viewName, id, b);
                    }
                } else if (drawable instanceof GlideBitmapDrawable) {
                    Bitmap b = ((GlideBitmapDrawable) drawable).getBitmap();
                    if (b != null) {
                        bigBitmapInfo.addBitmap(viewName, id, b);
                    }
                } else {
                    Log.d("other drawable " + drawable);
                }
            } catch (Throwable t) {
                // don't crash by this!
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                collectBitmaps(viewGroup.getChildAt(i), bigBitmapInfo);
            }
        }
    }

    /**
     * Per-page accumulator filled by collectBitmaps and read by the leak reporter. The totals are
     * plain fields updated on each addBitmap.
     */
    static class BigBitmapInfo extends LeakInfo {
        private String pageName;
        private String pageUrl;
        long totalAllocationKb;
        int bitmapCount;
        List<BitmapInfo> bitmapInfos = new CopyOnWriteArrayList<>();

        public BigBitmapInfo(String pageName, String pageUrl) {
            this.pageName = pageName;
            this.pageUrl = pageUrl;
        }

        @SuppressLint("NewApi")
        void addBitmap(String requestId, int resourceId, Bitmap bitmap) {
            // Converts bytes to kB and truncates. 1,048,576 bytes gives 1024 kB, and anything
            // under 1024 bytes adds 0 kB but still counts as a bitmap.
            int kb = (int) (bitmap.getAllocationByteCount() * 1.0 / 1024);
            totalAllocationKb += kb;
            bitmapCount++;
            bitmapInfos.add(new BitmapInfo(kb, bitmap.getWidth(), bitmap.getHeight(), requestId, resourceId));
        }

        /**
         * Sorts a plain ArrayList copy in descending kB, then swaps in a new copy-on-write list.
         * Subtracting in the comparator is fine because kB values are never negative. Any failure
         * leaves the order unchanged.
         */
        public void sortByAllocation() {
            try {
                List<BitmapInfo> sorted = new ArrayList<>(bitmapInfos);
                Collections.sort(sorted, new Comparator() {
                    @Override
                    public int compare(Object x, Object y) {
                        return compareBitmapInfos((BitmapInfo) x, (BitmapInfo) y);
                    }

                    public int compareBitmapInfos(BitmapInfo bi1, BitmapInfo bi2) {
                        return bi2.allocationCount - bi1.allocationCount;
                    }
                });
                bitmapInfos = new CopyOnWriteArrayList<>(sorted);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        /**
         * getMessage and getLastPage both return the activity's class name.
         */
        @Override
        public String getMessage() {
            return pageName;
        }

        @Override
        public String getLastPage() {
            return pageName;
        }

        @Override
        public String getLog() {
            sortByAllocation();
            // After sorting, at most the 20 largest bitmaps are serialized to JSON. The count and
            // kB total still cover every bitmap.
            List needContains = bitmapInfos.size() > 20 ? bitmapInfos.subList(0, 20) : bitmapInfos;
            StringBuilder msg = new StringBuilder(pageName).append("\n\n")
                    .append("页面链接: \n").append(pageUrl).append("\n")
                    .append("\n").append("Bitmap总个数：").append(bitmapCount).append(", 分配内存总和 : ").append(totalAllocationKb).append("kB").append("\n")
                    .append("加载Bitmap Top20（单位：kB)：").append("\n")
                    .append(GSON.toJson(needContains));
            return msg.toString();
        }

        @Override
        public String getLeakType() {
            return "bitmap";
        }
    }

    /**
     * Fields are kept under their names so they appear as JSON keys in the report. allocationCount
     * holds kilobytes, and name holds the resource name or null.
     */
    @Keep
    static class BitmapInfo {
        int allocationCount;
        int width;
        int height;
        String name;
        int viewId;

        public BitmapInfo(int allocationByteCount, int width, int height, String name, int viewId) {
            this.allocationCount = allocationByteCount;
            this.width = width;
            this.height = height;
            this.name = name;
            this.viewId = viewId;
        }
    }
}
