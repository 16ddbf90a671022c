/*
 * Decides whether one page visit counts as a successful exit and stores the answer as a single
 * metric value. Callers record the start, an optional first frame and an optional exception, and
 * finally the close. The close computes the value, and submitReport sends it only while
 * reportOrNot is still set.
 */
package com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datatasks;

import com.sankuai.mtflutter.mt_flutter_route.mtboost.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageExistSuccessTask extends MeasureTask {

    /**
     * Timestamps in milliseconds from System.currentTimeMillis; -1 marks a step not yet seen.
     */
    private long mPageBeginTime;
    private long mPageEndTime;
    private long mFirstFrameTime;
    private boolean mPageException;
    private String mPageUrl;
    /**
     * 1 for success and 0 for failure; it starts at 0.
     */
    private Float mSuccessed;
    /**
     * Cleared only when the page closed quickly without a first frame, which suppresses the
     * report.
     */
    boolean reportOrNot;

    public PageExistSuccessTask(PageExistSuccessTask.Builder builder) {
        super(builder.mValues, builder.mCustomerTags);
        mPageBeginTime = -1;
        mFirstFrameTime = -1;
        mPageException = false;
        mSuccessed = 0.f;
        reportOrNot = true;
        mPageUrl = builder.mPageUrl;
    }

    public void reportPageStartStep() {
        mPageBeginTime = System.currentTimeMillis();
    }

    public void reportPageFirstFrame() {
        mFirstFrameTime = System.currentTimeMillis();
    }

    @Override
    public void submitReport() {
        if (reportOrNot) {
            super.submitReport();
        }
    }

    public void reportPageException() {
        mPageException = true;
    }

    public void reportPageCloseStep() {
        mPageEndTime = System.currentTimeMillis();
        // The outcome is computed at close, so an exception or first frame reported after this has
        // no effect on it.
        calculateUploadInfo();
    }

    public void calculateUploadInfo() {
        // Without a page URL or a start time, no value is set at all.
        if (mPageUrl == null || mPageBeginTime == -1) {
            Logger.log("有问题...");
            return;
        }
        if (mPageException) {
            // An exception counts as failure even if a first frame was seen.
            mSuccessed = 0.f;
        } else if (mFirstFrameTime == -1) {
            // 未出首帧：超过2s视为失败，否则不上报
            if (mPageEndTime - mPageBeginTime >= 2000) {
                mSuccessed = 0.f;
            } else {
                // Example: begin 1000, close 2500 gives 1500 ms, under 2000, so nothing is
                // reported; close 3500 gives 2500 ms and a 0.
                reportOrNot = false;
            }
        } else {
            mSuccessed = 1.f;
        }
        // Written under "PageExitSuccess" even when reporting is suppressed.
        setValues("PageExitSuccess", Collections.singletonList(mSuccessed));
    }

    public static class Builder {

        public Map<String, List<Float>> mValues = new HashMap<>();

        public HashMap<String, String> mCustomerTags = new HashMap<>();
        private String mPageUrl;

        /**
         * Package-private, so only this package can set the URL; without it the task never
         * computes a value.
         */
        void setPageUrl(String pageUrl) {
            mPageUrl = pageUrl;
        }

        public PageExistSuccessTask build() {
            return new PageExistSuccessTask(this);
        }
    }
}
