/*
 * Shows a floating panel of live line charts (PSS memory, virtual memory size, thread count, FPS)
 * over the decor view of the resumed activity, and lets the user switch charts on and off from a
 * settings dialog. The enabled chart types live in a static bit mask, which is saved together with
 * an open switch in a CIPStorageCenter store. open() loads the mask, attaches the panel on the UI
 * thread, adds one chart per enabled bit and registers lifecycle callbacks that move the panel to
 * each newly resumed activity. Each chart polls an IDataSource every 1000 ms and gets a value
 * scaled to 0–100 plus a text label. close() removes the charts and the panel, clears the saved
 * switch, unregisters the callbacks and resets the mask to PSS only.
 */
package com.meituan.android.memoryleakmonitor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Debug;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.support.annotation.RequiresApi;
import android.view.Display;
import android.view.FrameMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.metricx.utils.ProcessUtil;
import com.meituan.android.nativeleak.NativeMemoryLeakWatcher;
import com.meituan.android.widget.CardiogramView;
import com.meituan.android.widget.LineChart;
import com.meituan.android.widget.LineData;
import com.meituan.metrics.util.thread.ThreadManager;

import java.lang.ref.WeakReference;

@Keep
public class MemoryInfoViewManager {

    // 统计内存的类型
    public static final int TYPE_MEM_VM = 0x2;
    /**
     * Each type is its own bit, so several can be OR-ed into typeMask; e.g. PSS|FPS is 0x1|0x8 =
     * 0x9.
     */
    public static final int TYPE_THREAD_NUM = 0x4;
    public static final int TYPE_FPS = 0x8;

    private final static int TYPE_MEM_PSS = 0x1; //默认show 物理内存
    /**
     * Starts as PSS only and is replaced with the stored mask by initTypeMask at every open.
     */
    private static int typeMask = TYPE_MEM_PSS; //同时可能显示多个type

    public final static String DEV_MEM_PANEL_CONFIG = "dev_mem_panel_config";
    public final static String DEV_MEM_PANEL_IS_OPEN = "is_open";
    public final static String DEV_MEM_PANEL_OPEN_TYPE_MASK = "open_type_mask";
    private static CIPStorageCenter cipStorageCenter;

    public static final String TAG_MEM_PSS = "内存";
    public static final String TAG_MEM_VM = "虚拟内存";
    public static final String TAG_THREAD_NUM = "线程数";
    public static final String TAG_FPS = "FPS";

    /**
     * Held weakly so the panel does not keep an activity's views alive; when it has been
     * collected, showMemoryInfo inflates a new one.
     */
    private static WeakReference<View> memoryContainerRef;
    /**
     * Set only inside the UI-thread runnables posted by open and close, not when those methods
     * return.
     */
    private static boolean isOpen = false;
    /**
     * Registered by open and unregistered by close; null while the panel is closed.
     */
    private static AbsActivityLifecycleCallbacks lifecycleCallbacks;

    //---------------------------fps统计---------------------------------
    @RequiresApi(24)
    static class FrameMetricsListener implements Window.OnFrameMetricsAvailableListener {
        /**
         * Sum of frame durations in whole milliseconds since the last takeAverageFps call.
         */
        private long frameTimeSum;
        private int frameCount;

        @Override
        public void onFrameMetricsAvailable(Window window, FrameMetrics frameMetrics, int dropCountSinceLastInvocation) {
            frameCount++;
            // Each callback reports one frame; TOTAL_DURATION is in nanoseconds and integer
            // division truncates, so a 16.7 ms frame counts as 16 ms.
            long duration = frameMetrics.getMetric(FrameMetrics.TOTAL_DURATION) / 1000000; //ns to ms
            frameTimeSum += duration;
        }

        public int takeAverageFps() {
            // -1 means no frame was reported since the last call; FPSDataSource turns it into the
            // display refresh rate.
            if (frameCount == 0) return -1;
            // E.g. frames of 16, 17 and 16 ms give 49 / 3 ≈ 16.33 ms, and 1000 / 16.33 truncates
            // to 61; if every frame truncated to 0 ms the division gives infinity, which the int
            // cast turns into Integer.MAX_VALUE and FPSDataSource clamps.
            double avg = (double) frameTimeSum / frameCount;//这个框架，在无绘制时就不回调，基线就是60fps
            // Resetting makes each reading cover only the frames since the previous poll.
            frameTimeSum = 0;
            frameCount = 0;
            return (int) (1000.0 / avg);
        }
    }

    /**
     * One shared listener on at most one window; null means no window is measured and
     * FPSDataSource then reports "null".
     */
    private static FrameMetricsListener frameMetricsListener;

    /**
     * Adds the listener only when none exists yet, so repeated calls from showInfo and
     * showMemoryInfo do not register twice; below API 24 or without a resumed activity nothing
     * happens, and callbacks arrive on the ThreadManager worker handler.
     */
    private static void addFrameMetricsAvailableListener() {
        Activity activity = MemoryLeakMonitor.getInstance().getResumedActivity();
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && frameMetricsListener == null) {
            frameMetricsListener = new FrameMetricsListener();
            activity.getWindow().addOnFrameMetricsAvailableListener(frameMetricsListener, ThreadManager.getInstance().getWorkerHandler());
        }
    }

    /**
     * Maps an external switch to open or close.
     */
    public static void openByDevPanel(boolean isOpen) {
        if (isOpen) {
            open();
        } else {
            close();
        }
    }

    /**
     * Needs a resumed activity; without one the call is logged and ignored and the panel stays
     * closed.
     */
    public static void open() {
        if (isOpen) {
            Log.debug("MemoryInfoViewManager already open");
            return;
        }

        final Activity resumedActivity = MemoryLeakMonitor.getInstance().getResumedActivity();
        if (resumedActivity == null) {
            Log.debug("MemoryInfoViewManager open failed");
            return;
        }

        // Loaded before the runnable is posted so initTypeShow sees the stored selection.
        initTypeMask(resumedActivity);

        // All view work runs on the UI thread, and the state changes below only happen once this
        // runnable runs.
        resumedActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The panel must be attached first, because initTypeShow finds chart_container
                // through memoryContainerRef and does nothing while it is empty.
                showMemoryInfo(resumedActivity);

                initTypeShow();

                // Moves the same panel onto every activity that resumes while open, and detaches
                // FPS measuring from an activity as it pauses; showMemoryInfo re-attaches it on
                // the next resume when FPS is enabled.
                lifecycleCallbacks = new AbsActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityResumed(Activity activity) {
                        super.onActivityResumed(activity);
                        if (isOpen) {
                            showMemoryInfo(activity);
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        super.onActivityPaused(activity);

                        // 页面暂停时移除fps监听（仅N及以上）
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && frameMetricsListener != null) {

                            activity.getWindow().removeOnFrameMetricsAvailableListener(frameMetricsListener);
                            frameMetricsListener = null;
                        }
                    }
                };
                resumedActivity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);

                // 保存开关状态
                MemoryLeakMonitor monitor = MemoryLeakMonitor.getInstance();
                // Persisting the switch lets MemoryLeakMonitor reopen the panel when the first
                // activity resumes in a later run.
                setDevPanelSwitch(monitor.getContext(), true);

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(resumedActivity);
                SharedPreferences.Editor editor = preferences.edit();
                // The switch is also mirrored into the default SharedPreferences under
                // enable_sys_res_debug.
                editor.putBoolean("enable_sys_res_debug", true);
                editor.apply();

                isOpen = true;
            }
        });
    }

    /**
     * Ignored when not open or when no activity is resumed; all view work runs on the UI thread.
     */
    private static void close() {
        if (!isOpen) {
            return;
        }

        MemoryLeakMonitor monitor = MemoryLeakMonitor.getInstance();
        final Activity resumedActivity = monitor.getResumedActivity();
        if (resumedActivity == null) {
            return;
        }

        resumedActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each enabled chart is removed and stopped before the panel goes, and closing FPS
                // also detaches the frame listener.
                if (isTypeEnable(TYPE_MEM_PSS)) {
                    closeInfo(TYPE_MEM_PSS);
                }
                if (isTypeEnable(TYPE_MEM_VM)) {
                    closeInfo(TYPE_MEM_VM);
                }
                if (isTypeEnable(TYPE_THREAD_NUM)) {
                    closeInfo(TYPE_THREAD_NUM);
                }
                if (isTypeEnable(TYPE_FPS)) {
                    closeInfo(TYPE_FPS);
                }

                // Detaches the panel from whatever decor view holds it; the weak reference is
                // kept, so a later open reuses the panel while it is still reachable.
                if (memoryContainerRef != null && memoryContainerRef.get() != null) {
                    View memoryContainerView = memoryContainerRef.get();
                    ViewParent parent = memoryContainerView.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(memoryContainerView);
                    }
                }

                // 保存开关状态
                MemoryLeakMonitor monitor = MemoryLeakMonitor.getInstance();
                setDevPanelSwitch(monitor.getContext(), false);

                // Unregisters through the resumed activity's application, which is the Application
                // object open registered with.
                if (lifecycleCallbacks != null) {
                    resumedActivity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                    lifecycleCallbacks = null;
                }

                // 还原mask
                typeMask = TYPE_MEM_PSS;

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(resumedActivity);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("enable_sys_res_debug", false);
                editor.apply();

                isOpen = false;
            }
        });
    }

    /**
     * False when the switch was never saved.
     */
    public static boolean isDevPanelOpen(Context context) {
        CIPStorageCenter storageCenter = getCipStorageCenter(context);
        return storageCenter.getBoolean(DEV_MEM_PANEL_IS_OPEN, false);
    }

    public static void setDevPanelSwitch(Context context, boolean isOpen) {
        CIPStorageCenter storageCenter = getCipStorageCenter(context);
        storageCenter.setBoolean(DEV_MEM_PANEL_IS_OPEN, isOpen);
    }

    /**
     * Replaces the in-memory mask with the stored one, defaulting to PSS only.
     */
    public static void initTypeMask(Context context) {
        CIPStorageCenter storageCenter = getCipStorageCenter(context);
        typeMask = storageCenter.getInteger(DEV_MEM_PANEL_OPEN_TYPE_MASK, TYPE_MEM_PSS);
    }

    /**
     * Saves the in-memory mask; the dialog calls this only while at least one type is still
     * enabled.
     */
    public static void updateTypeMask() {
        Context context = MemoryLeakMonitor.getInstance().getContext();
        CIPStorageCenter storageCenter = getCipStorageCenter(context);
        storageCenter.setInteger(DEV_MEM_PANEL_OPEN_TYPE_MASK, typeMask);
    }

    /**
     * Creates one shared store on first use; later calls ignore the context argument.
     */
    private static CIPStorageCenter getCipStorageCenter(Context context) {
        if (cipStorageCenter == null) {
            cipStorageCenter = CIPStorageCenter.instance(context, DEV_MEM_PANEL_CONFIG, 2);
        }

        return cipStorageCenter;
    }

    private static void showMemoryInfo(Activity resumedActivity) {
        // Inflates a new panel only when none is held; otherwise the existing one is reused with
        // the charts it already has.
        if (memoryContainerRef == null || memoryContainerRef.get() == null) {
            View contentView = createView(resumedActivity);
            memoryContainerRef = new WeakReference<>(contentView);
        }

        View contentView = memoryContainerRef.get();
        // addView fails for a view that already has a parent, so removing it first is what lets
        // the panel move from the previous activity's decor view to this one.
        ViewParent parent = contentView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(contentView);
        }

        // Offsets the panel by the status bar height so it sits below the status bar instead of
        // under it.
        contentView.setY(getStatusBarHeight(resumedActivity));

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Adding straight to the decor view lays the panel over the activity's content without
        // changing its layout.
        ViewGroup decorView = (ViewGroup) resumedActivity.getWindow().getDecorView();
        decorView.addView(contentView, lp);

        //自定义设置、关闭按钮点击逻辑
        contentView.findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = MemoryLeakMonitor.getInstance().getResumedActivity();
                if (activity == null) {
                    return;
                }

                // A new dialog is built on each click for the activity resumed at that moment,
                // which need not be the one the panel was first added to.
                Dialog dialog = new Dialog(activity);
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.memleak_layout_dialog, null);
                dialog.setContentView(dialogView);// 把dialog调成我们自定义的布局
                initDialogView(dialogView);

                ViewGroup.LayoutParams lp = dialogView.getLayoutParams();
                // Stretches the dialog content to the full screen width in pixels.
                lp.width = activity.getResources().getDisplayMetrics().widthPixels;
                dialogView.setLayoutParams(lp);

                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });

        contentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through close(), so it also clears the saved switch and resets the mask.
                close();
            }
        });

        // Re-attaches the FPS listener to this window when FPS is enabled, since onActivityPaused
        // removed it from the previous one.
        if (isTypeEnable(TYPE_FPS)) {
            addFrameMetricsAvailableListener();
        }
    }

    /**
     * Binds each of the four dialog check boxes to its type bit.
     */
    private static void initDialogView(View view) {
        CheckBox memoryCheckBox = view.findViewById(R.id.cb_mem_pss);
        initDialogView(memoryCheckBox, TYPE_MEM_PSS);

        CheckBox vmCheckBox = view.findViewById(R.id.cb_mem_vm);
        initDialogView(vmCheckBox, TYPE_MEM_VM);

        CheckBox threadCheckBox = view.findViewById(R.id.cb_thread_num);
        initDialogView(threadCheckBox, TYPE_THREAD_NUM);

        CheckBox fpsCheckBox = view.findViewById(R.id.cb_fps);
        initDialogView(fpsCheckBox, TYPE_FPS);
    }

    private static void initDialogView(CheckBox checkBox, final int type) {
        // setChecked runs before the listener is set, so showing the stored state does not trigger
        // it.
        checkBox.setChecked(isTypeEnable(type));

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checking or unchecking updates the in-memory mask and adds or removes the chart
                // at once.
                if (isChecked) {
                    typeEnable(type);
                    showInfo(type);
                } else {
                    typeDisable(type);
                    closeInfo(type);
                }

                // When the last box is unchecked the mask is 0 and is not saved, so the store
                // keeps the previous non-zero mask for the next open.
                if (typeMask != 0) { //至少有一个要显示，不然关闭按钮都没了
                    updateTypeMask();
                }
            }
        });
    }

    /**
     * E.g. mask 0x9 & TYPE_FPS 0x8 gives 0x8, so FPS is enabled; 0x9 & TYPE_MEM_VM 0x2 gives 0, so
     * VM is not.
     */
    private static boolean isTypeEnable(int type) {
        return (typeMask & type) != 0;
    }

    private static void typeEnable(int type) {
        typeMask |= type;
    }

    private static void typeDisable(int type) {
        // Clears only that bit; e.g. 0x9 & ~0x8 leaves 0x1.
        typeMask &= ~type;
    }

    /**
     * Charts are added in the fixed order PSS, VM, threads, FPS, which becomes their top-to-bottom
     * order in chart_container.
     */
    private static void initTypeShow() {
        if (isTypeEnable(TYPE_MEM_PSS)) {
            showInfo(TYPE_MEM_PSS);
        }
        if (isTypeEnable(TYPE_MEM_VM)) {
            showInfo(TYPE_MEM_VM);
        }
        if (isTypeEnable(TYPE_THREAD_NUM)) {
            showInfo(TYPE_THREAD_NUM);
        }
        if (isTypeEnable(TYPE_FPS)) {
            showInfo(TYPE_FPS);
        }
    }

    /**
     * Does nothing while no panel exists; each call builds a fresh data source, which addChart
     * drops when a chart with that tag is already shown.
     */
    private static void showInfo(int type) {
        if (memoryContainerRef == null || memoryContainerRef.get() == null) {
            return;
        }

        View container = memoryContainerRef.get();
        LinearLayout chartContainer = container.findViewById(R.id.chart_container);
        if (TYPE_MEM_PSS == type) { //显示物理内存
            addChart(chartContainer, TAG_MEM_PSS, new MemoryDataSource(container.getContext()));
        } else if (TYPE_MEM_VM == type) {
            addChart(chartContainer, TAG_MEM_VM, new VmDataSource());
        } else if (TYPE_THREAD_NUM == type) {
            addChart(chartContainer, TAG_THREAD_NUM, new ThreadNumDataSource());
        } else if (TYPE_FPS == type) {
            // The frame listener is attached before the chart starts polling, since FPSDataSource
            // reports "null" while it is missing.
            addFrameMetricsAvailableListener();
            addChart(chartContainer, TAG_FPS, new FPSDataSource(container.getContext()));
        }
    }

    /**
     * Does nothing while no panel exists; for FPS the frame listener is also detached from the
     * resumed activity's window.
     */
    private static void closeInfo(int type) {
        if (memoryContainerRef == null || memoryContainerRef.get() == null) {
            return;
        }
        View container = memoryContainerRef.get();
        LinearLayout chartContainer = container.findViewById(R.id.chart_container);

        if (TYPE_MEM_PSS == type) {
            removeChart(chartContainer, TAG_MEM_PSS);
        } else if (TYPE_MEM_VM == type) {
            removeChart(chartContainer, TAG_MEM_VM);
        } else if (TYPE_THREAD_NUM == type) {
            removeChart(chartContainer, TAG_THREAD_NUM);
        } else if (TYPE_FPS == type) {
            removeChart(chartContainer, TAG_FPS);

            // 移除fps监听（仅N及以上）
            Activity activity = MemoryLeakMonitor.getInstance().getResumedActivity();
            if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && frameMetricsListener != null) {
                activity.getWindow().removeOnFrameMetricsAvailableListener(frameMetricsListener);
                frameMetricsListener = null;
            }
        }
    }

    /**
     * Charts are identified by tag, so each type needs a distinct tag; an existing chart makes
     * this a no-op, and a new one is appended at the bottom and polled every 1000 ms.
     */
    private static void addChart(LinearLayout chartContainer, String tag, CardiogramView.IDataSource dataSource) {
        LineChart chartOld = chartContainer.findViewWithTag(tag);
        if (chartOld != null) {
            return;
        }

        LineChart chart = new LineChart(chartContainer.getContext());
        chartContainer.addView(chart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        chart.setTag(tag);
        chart.setTitle(tag);
        chart.setInterval(1000);

        chart.setDataSource(dataSource);
        chart.startChart();

    }

    private static void removeChart(LinearLayout chartContainer, String tag) {
        LineChart chart = chartContainer.findViewWithTag(tag);
        if (chart == null) {
            return;
        }
        chartContainer.removeView(chart);
        // Stopping ends the chart's polling of its data source.
        chart.stopChart();
    }

    private static View createView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent; showMemoryInfo supplies the layout params when adding it to
        // the decor view.
        View view = inflater.inflate(R.layout.memleak_layout_meminfo, null);
        return view;
    }

    //------------------- 系统检测数据抽象接口，方便扩展--------------------

    static class MemoryDataSource implements CardiogramView.IDataSource {

        /**
         * Used only on API 28 and below to query this process's memory info.
         */
        private ActivityManager mActivityManager;

        public MemoryDataSource(Context context) {
            mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }

        @Override
        public LineData getData() {
            float mem = readTotalPssMb();
            // Plotted against a 1024 MB scale, e.g. 256.5 MB gives 25.05 and the label "257MB"
            // through Math.round.
            return LineData.obtain(mem / 1024 * 100, Math.round(mem) + "MB");
        }

        // 获取内存
        private float readTotalPssMb() {
            float memSize = 0;

            //创建内存信息对象
            Debug.MemoryInfo myMemInfo = null;

            try {
                //获取内存
                if(Build.VERSION.SDK_INT > 28) {
                    myMemInfo = new Debug.MemoryInfo();
                    Debug.getMemoryInfo(myMemInfo);
                } else {
                    Debug.MemoryInfo[] myMemInfos = mActivityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
                    if(myMemInfos != null && myMemInfos.length > 0) {
                        myMemInfo = myMemInfos[0];
                    }
                }
                // getTotalPss is in kilobytes, so dividing by 1024 gives MB, e.g. 262144 KB is
                // 256.0 MB; a negative value or any exception leaves 0.
                int pss = myMemInfo.getTotalPss();
                if (pss >= 0) {
                    memSize = pss / 1024f;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return memSize;
        }
    }

    static class VmDataSource implements CardiogramView.IDataSource {

        @Override
        public LineData getData() {
            // After dividing by 1024 * 1024 the value is shown as gigabytes and plotted against a
            // 4 GB scale, e.g. 2.0 gives 50.0 and the label "2.00GB".
            double vmSize = NativeMemoryLeakWatcher.getVmSize() / (1024.0 * 1024);
            float gb = (float) vmSize;
            return LineData.obtain(gb / 4 * 100, String.format("%.2fGB", gb));// 约定4GB
        }
    }

    static class ThreadNumDataSource implements CardiogramView.IDataSource {

        /**
         * A float so the division below is floating point, e.g. 125 threads give 25.0.
         */
        static final float MAX_THREAD_NUM = 500;//最大约定为500个

        @Override
        public LineData getData() {
            int threadNum = ProcessUtil.getThreadCount();
            return LineData.obtain(threadNum / MAX_THREAD_NUM * 100, String.valueOf(threadNum)); //归一处理，与LineChart绘制时一致
        }
    }

    static class FPSDataSource implements CardiogramView.IDataSource {

        /**
         * Stays 60 when the display or its refresh rate cannot be read.
         */
        private float refreshRate = 60;

        public FPSDataSource(Context context) {
            try {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    Display display = wm.getDefaultDisplay();
                    if (display != null) {
                        refreshRate = display.getRefreshRate();
                    }
                }
            } catch (Throwable ignore) {
            }
        }

        @Override
        public LineData getData() {
            // No listener means no window is measured, shown as 0 with the label "null".
            if (frameMetricsListener == null) {
                return LineData.obtain(0, "null");
            }

            int fps = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fps = frameMetricsListener.takeAverageFps();
            }
            // 无数据或超出刷新率时按刷新率计
            if (fps < 0 || fps > refreshRate) {
                fps = (int) refreshRate;
            }
            return LineData.obtain(fps / refreshRate * 100, String.valueOf(fps));//归一后数据，方面绘图
        }
    }

    //----------------------------------工具方法---------------------------------------

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name and returns it in pixels.
        int result = 0;
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        result = res.getDimensionPixelSize(id);
        return result;
    }


}
