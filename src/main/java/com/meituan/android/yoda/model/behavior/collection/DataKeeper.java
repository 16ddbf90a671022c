/*
 * Process-wide singleton that keeps four bounded histories of user behavior: clicks (15), inputs
 * (15, equal entries merged), touches (60) and accelerometer samples (60). Input, touch and
 * accelerometer entries carry a time relative to the first markStart; click entries do not.
 * generateToken drains all four histories into a map, together with page info, timestamps and a
 * signature of the request parameters, and adds the encrypted JSON of that map as "_token". reset
 * empties everything and discards the instance.
 */
package com.meituan.android.yoda.model.behavior.collection;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.android.yoda.model.behavior.Printer;
import com.meituan.android.yoda.model.behavior.entry.AcceleratorEntry;
import com.meituan.android.yoda.model.behavior.entry.ClickEntry;
import com.meituan.android.yoda.model.behavior.entry.InputEntry;
import com.meituan.android.yoda.model.behavior.entry.TouchEntry;
import com.meituan.android.yoda.model.behavior.tool.ActivityLifecycleHookTool;
import com.meituan.android.yoda.model.behavior.tool.EncryptTool;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DataKeeper {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile DataKeeper instance = null;

    /**
     * Gates every add method: it is false while a token is built, and it stays false on an
     * instance that has been reset.
     */
    private volatile boolean enabled = true;
    private long startTime = 0L;

    private final Storage<ClickEntry> clickStorage = new Storage<>(15);
    private final Storage<InputEntry> inputStorage = new Storage<>(15, true);
    private final Storage<TouchEntry> touchStorage = new Storage<>(60);
    private final Storage<AcceleratorEntry> acceleratorStorage = new Storage<>(60);

    private DataKeeper() {
    }

    public static DataKeeper getInstance() {
        if (instance == null) {
            synchronized (DataKeeper.class) {
                if (instance == null) {
                    instance = new DataKeeper();
                }
            }
        }
        return instance;
    }

    private long elapsed() {
        // Before markStart, startTime is 0, so elapsed() returns the raw wall-clock time in
        // milliseconds rather than a relative offset.
        return System.currentTimeMillis() - startTime;
    }

    private void resetStartTime() {
        startTime = 0L;
    }

    public String getClicks(boolean clear) {
        return Arrays.toString(clickStorage.drain(clear));
    }

    public void addAccelerator(float x, float y, float z) {
        if (enabled) {
            acceleratorStorage.add(AcceleratorEntry.obtain(x, y, z, elapsed()));
        }
    }

    public void addClick(View view, MotionEvent event) {
        if (enabled) {
            // A null view is recorded under the class name "Empty Zone".
            clickStorage.add(ClickEntry.obtain(event.getRawX(), event.getRawY(),
                    view == null ? "Empty Zone" : view.getClass().getName(), ViewUtil.getViewId(view)));
        }
    }

    public void addInput(CharSequence value, int viewId) {
        if (enabled) {
            inputStorage.add(InputEntry.obtain(value, viewId, elapsed()));
        }
    }

    public void generateToken(HashMap<String, String> data) {
        // When params already holds "_token", nothing is drained and the map is left unchanged.
        if (data != null && !data.containsKey("_token")) {
            // 保证以下代码执行期间数据正确
            enabled = false;

            HashMap<String,Object> msgs = new HashMap<>(16);
            msgs.put("sT", elapsed());

            Activity currActivity = ActivityLifecycleHookTool.getCurrentActivity();
            // A dead activity is treated as absent, so "bI" becomes "[]".
            if (ViewUtil.isActivityDead(currActivity)) {
                currActivity = null;
            }
            msgs.put("bI", currActivity == null ? "[]" : Utils.getActivityStack(currActivity).toString());
            msgs.put("brR", ActivityLifecycleHookTool.getApplication() == null ? "[]" : Printer.describe(ActivityLifecycleHookTool.getApplication()));
            // Each getter is called with clear=true, so each recorded entry appears in at most one
            // token.
            msgs.put("aT", getClicks(true));
            msgs.put("kT", getInputs(true));
            msgs.put("tT", getTouches(true));
            msgs.put("gT", getAccelerators(true));
            msgs.put("cts", System.currentTimeMillis());
            // The signature is computed before "_token" is added, so it covers only the caller's
            // original entries.
            msgs.put("sign", EncryptTool.encryptMap(data));

            // 恢复数据采集功能
            enabled = true;

            // Collection has already been re-enabled before the whole map is serialized to JSON
            // and encrypted.
            data.put("_token", EncryptTool.encrypt(new JSONObject(msgs).toString()));
        }
    }

    public void addTouches(List<MotionEvent> events) {
        if (enabled) {
            for (final MotionEvent event : events) {
                touchStorage.add(TouchEntry.obtain(event.getRawX(), event.getRawY(), event.getPointerCount(), elapsed()));
            }
        }
    }

    public String getInputs(boolean clear) {
        return Arrays.toString(inputStorage.drain(clear));
    }

    public void markStart() {
        // Only the first call sets the start; later hooks keep the same baseline until reset.
        if (startTime <= 0) {
            startTime = System.currentTimeMillis();
        }
    }

    public String getTouches(boolean clear) {
        return Arrays.toString(touchStorage.drain(clear));
    }

    public void reset() {
        enabled = false;

        clickStorage.clear();
        inputStorage.clear();
        touchStorage.clear();
        acceleratorStorage.clear();
        resetStartTime();

        // Dropping the instance makes the next getInstance call create a new keeper, while callers
        // still holding this one keep a disabled keeper whose adds are ignored.
        instance = null;
    }

    public String getAccelerators(boolean clear) {
        return Arrays.toString(acceleratorStorage.drain(clear));
    }

}
