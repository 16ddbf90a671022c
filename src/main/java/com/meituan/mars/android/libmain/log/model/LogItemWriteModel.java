/*
 * Formats one log entry as a line of text and, in the nested class, as timestamped JSON.
 */
package com.meituan.mars.android.libmain.log.model;

import android.text.TextUtils;

import com.meituan.mars.android.libmain.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LogItemWriteModel {
    String tag;
    String content;
    String extra;

    public LogItemWriteModel(String tag, String content, String extra) {
        this.tag = tag;
        this.content = content;
        this.extra = extra;
    }

    /**
     * The tag frames the content on both sides, extra follows, and each entry ends with a newline:
     * tag "GPS", content "ok" and null extra give "#GPS#ok#GPS#" plus a newline.
     */
    public String toLogString() {
        StringBuilder sb = new StringBuilder();
        String splitTag = "#" + tag + "#";
        sb.append(splitTag).append(content).append(splitTag);
        if (!TextUtils.isEmpty(extra)) {
            sb.append(extra);
        }
        sb.append('\n');
        return sb.toString();
    }

    public static class LogContentWithTime {
        String time;
        String content;

        /**
         * The time is taken when the object is built, in the default time zone; if formatting
         * throws, time is null and putOpt leaves the Time key out.
         */
        public LogContentWithTime(String content) {
            try {
                time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            } catch (Throwable e) {
                time = null;
            }
            this.content = content;
        }

        public String toJsonString() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("Time", time);
                jsonObject.putOpt("Content", content);
            } catch (JSONException e) {
                LogUtils.log(e);
            }
            return jsonObject.toString();
        }
    }
}
