package com.sankuai.meituan.pai.model.datarequest.task.commit;

import android.text.TextUtils;

import com.sankuai.meituan.model.JsonBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One entry of the list of tasks or POIs not submitted yet: the user's task and when it ends.
 */
@JsonBean
public class NotSubmitTaskOrPoiVo {
    private int userTaskId;
    private String taskName;
    /** yyyy-MM-dd HH:mm:ss; empty when the task has no end. */
    private String endTime;

    public NotSubmitTaskOrPoiVo(int userTaskId, String taskName, String endTime) {
        this.userTaskId = userTaskId;
        this.taskName = taskName;
        this.endTime = endTime;
    }

    /** The task's end time has passed; one without an end time (or an unreadable one) never expires. */
    public boolean isExpired() {
        if (TextUtils.isEmpty(endTime)) {
            return false;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(endTime).getTime() < System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }
}
