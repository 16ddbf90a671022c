/*
 * Keeps in-process counts of location fixes and of fixes flagged as mock during a session. Either
 * countLocation overload first opens a session if none is open, which stamps the start time and
 * zeroes the counters. It then counts only when ShadowManager reports the dynamic channel process,
 * and each mock count is also written to ShadowPrefs. getLocationBean snapshots the counts with
 * start, end and elapsed seconds, then closes the session so the next count opens a new one.
 */
package com.meituan.banma.shadow.session;

import android.location.Location;
import android.os.Build;

import com.meituan.android.time.SntpClock;
import com.meituan.banma.shadow.ShadowLog;
import com.meituan.banma.shadow.ShadowManager;
import com.meituan.banma.shadow.bean.collect.ShadowLocationBean;
import com.meituan.banma.shadow.dao.ShadowPrefs;

public class LocationRecord {
    public static final String SHADOW_ACTION_MOCK_LOCATION_FLUSH = "SHADOW_ACTION_MOCK_LOCATION_FLUSH";
    private static long count = 0;
    private static boolean isStartSession = false;
    public static int locationChangedDistance = 0;
    public static int locationChangedInterval = 0;
    private static long mockcount = 0;
    private static long startTime;

    public static void setIntervalAndDistance(int interval, int distance) {
        locationChangedInterval = interval;
        locationChangedDistance = distance;
    }

    public static boolean isStartSession() {
        return isStartSession;
    }

    /**
     * Mock detection uses Location.isFromMockProvider, which exists from API 18, so below that no
     * fix counts as mock.
     */
    public static void countLocation(Location location) {
        try {
            if (!isStartSession) {
                initSession();
            }
            if (ShadowManager.isDynamicChannelProcess()) {
                // Counters stop at Long.MAX_VALUE instead of overflowing.
                if (count < Long.MAX_VALUE) {
                    count++;
                }
                if (Build.VERSION.SDK_INT >= 18 && location != null && location.isFromMockProvider() && mockcount < Long.MAX_VALUE) {
                    mockcount++;
                    ShadowPrefs.saveMockLocationCountRecent(mockcount);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Works like the Location overload for callers that have already decided whether the fix is
     * mock, and the API 18 check still applies.
     */
    public static void countLocation(boolean isMock) {
        try {
            if (!isStartSession) {
                initSession();
            }
            if (ShadowManager.isDynamicChannelProcess()) {
                if (count < Long.MAX_VALUE) {
                    count++;
                }
                if (Build.VERSION.SDK_INT >= 18 && isMock && mockcount < Long.MAX_VALUE) {
                    mockcount++;
                    ShadowPrefs.saveMockLocationCountRecent(mockcount);
                }
            }
        } catch (Exception ignored) {
        }
    }

    private static void initSession() {
        ShadowLog.e("shadow", "countLocation initSession");
        // Times are whole seconds from SntpClock.
        startTime = SntpClock.currentTimeMillis() / 1000;
        count = 0;
        mockcount = 0;
        ShadowPrefs.saveMockLocationCountRecent(mockcount);
        isStartSession = true;
    }

    public static ShadowLocationBean getLocationBean() {
        ShadowLocationBean shadowLocationBean = new ShadowLocationBean();
        long currentTimeMillis = SntpClock.currentTimeMillis() / 1000;
        shadowLocationBean.startTime = startTime;
        shadowLocationBean.endTime = currentTimeMillis;
        // For example, a start of 1000 and a current time of 1090 give costTime 90. If no session
        // was ever opened, startTime is 0 and costTime equals the current time in seconds.
        shadowLocationBean.costTime = currentTimeMillis - shadowLocationBean.startTime;
        shadowLocationBean.count = count;
        shadowLocationBean.mockCount = mockcount;
        // Counts are not reset here; the next countLocation call finds the session closed and
        // zeroes them through initSession.
        isStartSession = false;
        return shadowLocationBean;
    }

    /**
     * Zeroes both counters without closing the session or moving startTime.
     */
    public static void clearCount() {
        count = 0;
        mockcount = 0;
        ShadowPrefs.saveMockLocationCountRecent(mockcount);
    }

    /**
     * Returns false for null or below API 18.
     */
    public static boolean isMockLocation(Location location) {
        if (location == null || Build.VERSION.SDK_INT < 18) {
            return false;
        }
        return location.isFromMockProvider();
    }
}
