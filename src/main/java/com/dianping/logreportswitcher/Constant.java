/*
 * Holds shared string names for log types, keys for stored config values, two time spans in
 * milliseconds, and a fixed list of every log type name declared here.
 */
package com.dianping.logreportswitcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Constant {

    public static final String BASE_LOG_TYPE = "base";
    public static final String CRASH_LOG_TYPE = "crash";
    public static final String CODELOG_LOG_TYPE = "codelog";
    public static final String ANR_LOG_TYPE = "anr";
    public static final String JNI_LOG_TYPE = "jni";
    public static final String PUSH_LOG_TYPE = "push";
    public static final String LOGAN_LOG_TYPE = "logan";
    public static final String DPID_LOG_TYPE = "dpid";
    public static final String LUBAN_LOG_TYPE = "luban";
    public static final String SHARK_USE_LUBAN_LOG_TYPE = "sharkuseluban";
    public static final String STREAM_MONITOR_LOG_TYPE = "stream_monitor";

    public static final String SWITCHER_CONFIG_KEY = "switcher_config_key";
    public static final String HERTZ_CONFIG_KEY = "hertz_config_key";
    public static final String CFG_REQ_INTERVAL_KEY = "cfg_req_interval_key";
    public static final String APP_PROPERTIES_KEY = "appproperties_key";
    public static final String SAMPLE_CONFIG_KEY = "sample_config_key";

    public static final String CONFIG_MODIFIED_TIME_KEY = "config_modified_time_key";
    public static final String CONFIG_VERSION_KEY = "config_version_key";
    public static final String CONFIG_APP_VERSION_KEY = "config_app_verison";

    /**
     * Both spans are computed in int arithmetic before widening to long; 24*60*60*1000 =
     * 86,400,000 stays below the int limit, so nothing overflows.
     */
    public static final long FIVE_MINUTES_IN_MILLIS = 5 * 60 * 1000;
    public static final long ONE_DAY_IN_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * A read-only copy of all eleven log type names, so add or remove throws
     * UnsupportedOperationException; its order puts stream_monitor before luban and sharkuseluban,
     * unlike the declarations above.
     */
    public final static List<String> ALL_LOG_TYPES = Collections.unmodifiableList(new ArrayList<>(
            Arrays.asList(BASE_LOG_TYPE, CRASH_LOG_TYPE, CODELOG_LOG_TYPE,
                    ANR_LOG_TYPE, JNI_LOG_TYPE, PUSH_LOG_TYPE, LOGAN_LOG_TYPE,
                    DPID_LOG_TYPE, STREAM_MONITOR_LOG_TYPE,LUBAN_LOG_TYPE,SHARK_USE_LUBAN_LOG_TYPE)));
}
