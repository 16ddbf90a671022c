/*
 * Keeps a static registry of views whose touches are being sampled, keyed by each view's positive
 * id or, failing that, its String tag, and turns each view's samples into an Action summary.
 * Callers register a view with addRecord, check isNeedRecord before sampling, fetch the entry with
 * getRecordEntry to append deltas, pressures and tap intervals, and drop it with stopRecord.
 * isNeedRecord reports false whenever the degrade value read from ShadowPrefs is non-zero.
 * getAction reduces the lists to the variance of deltas and of pressures and the mean tap
 * interval, each formatted to four decimals or "-1" when there are no samples. The map is a plain
 * HashMap with no synchronization.
 */
package com.meituan.banma.shadow.session;

import android.text.TextUtils;
import android.view.View;

import com.meituan.banma.shadow.ShadowLog;
import com.meituan.banma.shadow.bean.collect.Action;
import com.meituan.banma.shadow.dao.ShadowPrefs;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;

public class ViewRecord {
    /**
     * Shared by every entry's getAction; the "0.0000" pattern keeps four decimals, so a variance
     * of 0.123456 is reported as "0.1235".
     */
    static DecimalFormat decimalFormat = new DecimalFormat("0.0000");

    /**
     * Session positions stored in ViewSessionEntry.sessionPosition; isStartSession and
     * isEndSession compare against 0 and 2.
     */
    public static final int START_SESSION = 0;
    public static final int MIDDLE_SESSION = 1;
    public static final int END_SESSION = 2;

    /**
     * Holds at most one entry per key from getKey, so two views sharing an id or String tag share
     * a single entry.
     */
    private static HashMap<String, ViewSessionEntry> recordViewList = new HashMap<>();

    /**
     * Returns the live map itself, so changes made by the caller change the registry.
     */
    public static HashMap<String, ViewSessionEntry> getRecordViewList() {
        return recordViewList;
    }

    /**
     * A view whose key is empty is never registered, and an existing entry is kept as is, so a
     * second call with a different name or session position has no effect until stopRecord removes
     * the key.
     */
    public static void addRecord(View target, String viewName, int session) {
        if (target == null) {
            return;
        }
        String key = getKey(target);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        ViewSessionEntry viewSessionEntry = recordViewList.get(key);
        if (viewSessionEntry == null) {
            viewSessionEntry = new ViewSessionEntry(viewName, session);
            recordViewList.put(key, viewSessionEntry);
            ShadowLog.e("shadow", "recordViewList put " + key);
        }
    }

    /**
     * Removing the entry discards every sample collected for that key; a later addRecord starts
     * from empty lists.
     */
    public static void stopRecord(View target) {
        if (target == null) {
            return;
        }
        String key = getKey(target);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        recordViewList.remove(key);
    }

    /**
     * True only when recording is switched on, the view is non-null, it yields a non-empty key and
     * that key has an entry.
     */
    public static boolean isNeedRecord(View target) {
        if (!isOpenRecordFlag()) {
            return false;
        }
        if (target == null) {
            return false;
        }
        String key = getKey(target);
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        ViewSessionEntry viewSessionEntry = recordViewList.get(key);
        if (viewSessionEntry != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for a null view, an empty key or a key that was never added.
     */
    public static ViewSessionEntry getRecordEntry(View target) {
        if (target == null) {
            return null;
        }
        String key = getKey(target);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        ViewSessionEntry viewSessionEntry = recordViewList.get(key);
        return viewSessionEntry;
    }

    /** 方差 */
    public static double variance(Float[] x) {
        // Population variance computed as the mean of squares minus the square of the mean; for
        // {1, 2, 3} that is 14/3 - (6/3)^2 = 0.6667. getAction only calls it with a non-empty
        // array, and each square is multiplied in float before being added to the double sum.
        int m = x.length;
        double sum = 0.0;
        double sumSqr = 0.0;
        for (int i = 0; i < x.length; i++) {
            sum += x[i];
            sumSqr += x[i] * x[i];
        }
        return sumSqr / m - (sum / m) * (sum / m);
    }

    public static double avg(Long[] data) {
        // Arithmetic mean of the tap intervals; {100, 200, 400} gives 700/3, which getAction
        // formats as "233.3333". getAction calls it only with a non-empty array.
        int size = data.length;
        double sum = 0.0;
        for (int i = 0; i < data.length; i++) {
            sum += data[i];
        }
        return sum / size;
    }

    public static String getKey(View target) {
        // A positive id becomes its decimal string, so id 42 gives "42"; an id of zero or below,
        // including View.NO_ID, falls back to the tag when it is a String, and anything else
        // yields "", which every caller treats as "cannot record".
        int id = target.getId();
        String strKey = "";
        if (id <= 0) {
            Object tag = target.getTag();
            if (tag instanceof String) {
                strKey = (String) tag;
            }
        } else {
            strKey = String.valueOf(id);
        }
        return strKey;
    }

    public static boolean isOpenRecordFlag() {
        // Zero means recording is on; any other stored value turns it off.
        int degradeInfo = ShadowPrefs.getBehaviorsLogDegraded();
        if (degradeInfo == 0) {
            return true;
        }
        return false;
    }

    /**
     * Per-view accumulator; the getters hand out the live lists, so callers append samples to them
     * directly.
     */
    static class ViewSessionEntry {
        private String viewName;
        private LinkedList<Float> deltaList = new LinkedList<>();

        private LinkedList<Float> pressureList = new LinkedList<>();
        private LinkedList<Long> tapDeltaTimeList = new LinkedList<>();

        private int sessionPosition;

        /**
         * Points added by addEndSessionViewXy and cleared by init; getAction does not include them
         * in the Action.
         */
        private LinkedList<EndSessionView> endSessionViewXyList = new LinkedList<>();

        public ViewSessionEntry(String viewName, int position) {
            this.viewName = viewName;
            this.sessionPosition = position;
        }

        public LinkedList<Float> getDeltaList() {
            return deltaList;
        }

        public void setDeltaList(LinkedList<Float> deltaList) {
            this.deltaList = deltaList;
        }

        public LinkedList<Float> getPressureList() {
            return pressureList;
        }

        public LinkedList<Long> getTapDeltaTimeList() {
            return tapDeltaTimeList;
        }

        public void setPressureList(LinkedList<Float> pressureList) {
            this.pressureList = pressureList;
        }

        public long getToolTypeUnknownCount() {
            return toolTypeUnknownCount;
        }

        public void setToolTypeUnknownCount(long toolTypeUnknownCount) {
            this.toolTypeUnknownCount = toolTypeUnknownCount;
        }

        public String getViewName() {
            return viewName;
        }

        public void setViewName(String viewName) {
            this.viewName = viewName;
        }

        public boolean isStartSession() {
            return sessionPosition == START_SESSION;
        }

        public void setStartSession() {
            sessionPosition = START_SESSION;
        }

        public boolean isEndSession() {
            return sessionPosition == END_SESSION;
        }

        public void setEndSession() {
            sessionPosition = END_SESSION;
        }

        /**
         * Appends one point with its pressure to the end-of-session list.
         */
        public void addEndSessionViewXy(float x, float y, float pressure) {
            EndSessionView entry = new EndSessionView();
            entry.x = x;
            entry.y = y;
            entry.pressure = pressure;
            endSessionViewXyList.add(entry);
        }

        /**
         * Resets every sample list, counter and the last down point so the entry can start a new
         * session; viewName and sessionPosition are kept.
         */
        public void init() {
            pressureList.clear();
            deltaList.clear();
            toolTypeUnknownCount = 0;
            tapDeltaTimeList.clear();
            shortTapDeltaTimeCount = 0;
            noTapDeltaTimeCount = 0;

            lastDown.x = 0;
            lastDown.y = 0;
            lastDown.valid = false;

            endSessionViewXyList.clear();
        }

        /** 工具类型未知的点击次数 */
        public long toolTypeUnknownCount = 0;

        /**
         * Reset to zero by init and passed to the Action unchanged.
         */
        public long shortTapDeltaTimeCount = 0;
        public long noTapDeltaTimeCount = 0;
        /**
         * Last screen-down position; valid is false after init so a 0,0 left by the reset is never
         * taken as a real point.
         */
        public lastScreenDownEvent lastDown = new lastScreenDownEvent();

        /**
         * Each statistic starts at -1 and is formatted only when its list has samples and the
         * result is not negative; for example deltas {1, 2, 3} give "0.6667" while an empty
         * pressure list gives "-1". A variance that floating-point rounding pushes just below zero
         * is also reported as "-1".
         */
        public Action getAction() {
            String viewName = getViewName();
            double deltaVariance = -1;
            if (deltaList != null && deltaList.size() > 0) {
                Float[] data = new Float[deltaList.size()];
                deltaList.toArray(data);
                deltaVariance = variance(data);
            }
            String sDeltaVariance = "-1";
            if (deltaVariance >= 0) {
                sDeltaVariance = decimalFormat.format(deltaVariance);
            }
            double pressureVariance = -1;
            if (pressureList != null && pressureList.size() > 0) {
                Float[] data = new Float[pressureList.size()];
                pressureList.toArray(data);
                pressureVariance = variance(data);
            }
            String sPressureVariance = "-1";
            if (pressureVariance >= 0) {
                sPressureVariance = decimalFormat.format(pressureVariance);
            }

            double tapDeltaTimeAvg = -1;
            if (tapDeltaTimeList != null && tapDeltaTimeList.size() > 0) {
                Long[] data = new Long[tapDeltaTimeList.size()];
                tapDeltaTimeList.toArray(data);
                tapDeltaTimeAvg = avg(data);
            }
            String sTapDeltaTimeAvg = "-1";
            if (tapDeltaTimeAvg >= 0) {
                sTapDeltaTimeAvg = decimalFormat.format(tapDeltaTimeAvg);
            }

            // Argument order must match the Action constructor: name, the two variances, the
            // unknown-tool count, the tap average, then the two tap counters.
            return new Action(
                    viewName,
                    sDeltaVariance,
                    sPressureVariance,
                    toolTypeUnknownCount,
                    sTapDeltaTimeAvg,
                    shortTapDeltaTimeCount,
                    noTapDeltaTimeCount);
        }
    }

    /**
     * Position of the last down event; valid tells whether x and y hold a real point.
     */
    static class lastScreenDownEvent {
        public boolean valid = false;
        public float x;
        public float y;
    }

    /**
     * One sampled point with its pressure, kept by addEndSessionViewXy.
     */
    static class EndSessionView {
        public float x;
        public float y;
        public float pressure;
    }
}
