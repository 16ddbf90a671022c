package com.dianping.logreportswitcher;

import android.content.Context;

import com.dianping.logreportswitcher.utils.FileUtils;
import com.dianping.logreportswitcher.utils.HttpsUtils;
import com.dianping.logreportswitcher.utils.MemoryUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Says which kinds of logs may be reported. The switches come from the remote config (a JSON
 * object of log type to boolean), kept in preferences; a type the config does not name is on.
 */
public class LogReportSwitcher {
    private static final LogReportSwitcher INSTANCE = new LogReportSwitcher();

    private Context context;
    private IInitParameter parameter;

    public static LogReportSwitcher getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context and fetches the config once the last fetch is more than five
     * minutes old.
     */
    public void init(Context context, IInitParameter parameter) {
        this.context = context == null ? null : context.getApplicationContext();
        this.parameter = parameter;
        long last = FileUtils.getLongOrZero(Constant.CONFIG_MODIFIED_TIME_KEY);
        if (Math.abs(System.currentTimeMillis() - last) > Constant.FIVE_MINUTES_IN_MILLIS) {
            HttpsUtils.requestConfig(parameter, null);
        }
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        return parameter != null && parameter.isEnabled();
    }

    public boolean isEnabled(String logType) {
        JSONObject config = MemoryUtils.getInstance().getConfig();
        return config == null || config.optBoolean(logType, true);
    }

    /**
     * The "sample" array of the config as JSON text, or null when there is none.
     */
    public String getMetricSampleConfig() {
        JSONObject config = MemoryUtils.getInstance().getConfig();
        JSONArray sample = config == null ? null : config.optJSONArray("sample");
        return sample == null ? null : sample.toString();
    }
}
