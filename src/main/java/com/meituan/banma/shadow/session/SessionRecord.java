/*
 * Accumulates per-view touch statistics and per-API call counts into one behavior session, all
 * held in static state. On ACTION_DOWN, recordScreen stores for the view's ViewRecord entry the
 * distance from its previous down, the pressure and a synthetic-tool count, and on ACTION_UP it
 * buckets the press duration. getBehaviorBean turns every entry into an Action, serializes the API
 * counts, stamps start and end seconds, then clears all entries and counts.
 */
package com.meituan.banma.shadow.session;

import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.android.time.SntpClock;
import com.meituan.banma.shadow.ShadowLog;
import com.meituan.banma.shadow.bean.collect.Action;
import com.meituan.banma.shadow.bean.collect.NetworkInterface;
import com.meituan.banma.shadow.bean.collect.ShadowBehaviorBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionRecord {
    private static final int VALID_OP_DIS = 10;
    private static boolean isStartSession = false;
    private static HashMap<String, Long> networkInterfaceCountMap = new HashMap();
    private static long startTime;

    /**
     * The first call for an api stores 1 and each later call adds 1.
     */
    public static void recordNetworkInterface(String api) {
        long count;
        if (networkInterfaceCountMap.containsKey(api)) {
            count = networkInterfaceCountMap.get(api).longValue() + 1;
            networkInterfaceCountMap.put(api, Long.valueOf(count));
            return;
        }
        count = 1;
        networkInterfaceCountMap.put(api, Long.valueOf(count));
    }

    public static void recordScreen(View view, MotionEvent motionEvent) {
        ViewRecord.ViewSessionEntry recordEntry = ViewRecord.getRecordEntry(view);
        float delta = 0.0f;
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (recordEntry != null) {
                // The condition reduces to: no session is open and the entry's isStartSession() is
                // true. Only then does a new session start, which resets every entry and the API
                // counts.
                if (!(isStartSession || !recordEntry.isStartSession() || isStartSession)) {
                    initSession();
                    isStartSession = true;
                }
                // A delta is recorded only from the second down on a view. It is the Manhattan
                // distance between downs, for example (10,20) then (13,16) gives 3+4=7. Pressure
                // and the tool check are recorded with it, so the first down adds none of them.
                if (recordEntry.lastDown.valid) {
                    delta = Math.abs(recordEntry.lastDown.x - motionEvent.getX()) + Math.abs(recordEntry.lastDown.y - motionEvent.getY());
                    recordEntry.getDeltaList().add(Float.valueOf(delta));
                    ShadowLog.d("shadow", "down pressure=" + motionEvent.getPressure());
                    recordEntry.getPressureList().add(Float.valueOf(motionEvent.getPressure()));
                    // Any nonzero isMockClick result counts.
                    if (recordEntry.toolTypeUnknownCount < Long.MAX_VALUE && isMockClick(motionEvent) > 0) {
                        recordEntry.toolTypeUnknownCount++;
                    }
                    ShadowLog.d("shadow", recordEntry.getViewName() + " getDeltaList add " + delta);
                }
                recordEntry.lastDown.x = motionEvent.getX();
                recordEntry.lastDown.y = motionEvent.getY();
                // While the entry reports isEndSession, every down's position and pressure are
                // also added to it, including the first down.
                if (recordEntry.isEndSession()) {
                    recordEntry.addEndSessionViewXy(motionEvent.getX(), motionEvent.getY(), motionEvent.getPressure());
                }
                recordEntry.lastDown.valid = true;
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // Press duration in ms: 0 or less counts as no delta, 1 to 9 as a short tap, and 10 or
            // more is stored. For example, a down at 500 and an up at 507 give 7, a short tap.
            // Other actions and unrecorded views are ignored.
            long eventTime = motionEvent.getEventTime() - motionEvent.getDownTime();
            if (recordEntry != null) {
                if (eventTime <= 0) {
                    recordEntry.noTapDeltaTimeCount++;
                } else if (eventTime < 10L) {
                    recordEntry.shortTapDeltaTimeCount++;
                } else {
                    recordEntry.getTapDeltaTimeList().add(Long.valueOf(eventTime));
                }
            }
        }
    }

    /**
     * Resets every entry and the API counts and stamps the start second, but does not set
     * isStartSession; recordScreen sets it after calling this.
     */
    public static void initSession() {
        startTime = SntpClock.currentTimeMillis() / 1000;
        for (Map.Entry<String, ViewRecord.ViewSessionEntry> entry : ViewRecord.getRecordViewList().entrySet()) {
            entry.getValue().init();
        }
        networkInterfaceCountMap.clear();
    }

    public static ShadowBehaviorBean getBehaviorBean(String billId) {
        ShadowBehaviorBean shadowBehaviorBean = new ShadowBehaviorBean();
        List<Action> actionList = new ArrayList<>();
        for (Map.Entry<String, ViewRecord.ViewSessionEntry> entry : ViewRecord.getRecordViewList().entrySet()) {
            actionList.add(entry.getValue().getAction());
        }
        if (networkInterfaceCountMap.size() > 0) {
            // Builds a JSON object of api -> call count.
            String json = "{";
            int index = 0;
            // Counts are written as quoted strings, for example counts a=1, b=2 become
            // {"a":"1","b":"2"}. The brace closes after the entry whose running index reaches the
            // map size.
            for (Map.Entry<String, Long> entry : networkInterfaceCountMap.entrySet()) {
                NetworkInterface networkInterface = new NetworkInterface(entry.getKey(), entry.getValue().longValue());
                json = json + "\"" + networkInterface.api + "\":\"" + networkInterface.count + "\"";
                index++;
                if (index < networkInterfaceCountMap.size()) {
                    json = json + ",";
                } else {
                    json = json + "}";
                }
            }
            shadowBehaviorBean.networkInterface = json;
        }
        long currentTimeMillis = SntpClock.currentTimeMillis() / 1000;
        shadowBehaviorBean.billId = billId;
        shadowBehaviorBean.startTime = startTime;
        shadowBehaviorBean.endTime = currentTimeMillis;
        shadowBehaviorBean.costTime = currentTimeMillis - shadowBehaviorBean.startTime;
        shadowBehaviorBean.action = actionList;
        // Closes the session and wipes all entries and counts, so each bean covers one session. If
        // no session had started, startTime still holds its last value, 0 at first.
        isStartSession = false;
        clearData();
        return shadowBehaviorBean;
    }

    // Returns 0 for a normal touch, 1 for an unknown tool type, 2 for no input device,
    // 3 for a device that is not a touchscreen.
    public static int isMockClick(MotionEvent motionEvent) {
        int result = 0;
        // Tool type 0 is MotionEvent.TOOL_TYPE_UNKNOWN, checked for the first pointer only. Later
        // checks overwrite result, so a null device reports 2 even when the tool type is unknown.
        if (motionEvent.getToolType(0) == 0) {
            result = 1;
        }
        InputDevice device = motionEvent.getDevice();
        if (device == null) {
            result = 2;
        } else if (Build.VERSION.SDK_INT >= 21 && !device.supportsSource(InputDevice.SOURCE_TOUCHSCREEN)) {
            result = 3;
        }
        return result;
    }

    /**
     * Same reset as initSession, except startTime is left unchanged.
     */
    public static void clearData() {
        for (Map.Entry<String, ViewRecord.ViewSessionEntry> entry : ViewRecord.getRecordViewList().entrySet()) {
            entry.getValue().init();
        }
        networkInterfaceCountMap.clear();
    }
}
