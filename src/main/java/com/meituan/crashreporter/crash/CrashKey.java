/*
 * Holds the string keys used to name crash report fields as public constants. The container
 * callbacks use CONTAINER_INFO, ALIVE_ACTIVITIS and VM_SIZE_INFO as keys of the extras maps they
 * return. Each value is the field name as it appears in the data, so changing a value renames the
 * field, while renaming a constant does not. Most values are camelCase, but ANDROID_ID and
 * OOM_PAGE differ and must stay exactly as written.
 */
package com.meituan.crashreporter.crash;

/**
 * Silences the inspection that would suggest narrowing the access of public members. The constants
 * stay public so classes in other packages, such as the container callbacks, can read them.
 */
@SuppressWarnings("WeakerAccess")
public class CrashKey {

    /**
     * Key for the app store field; unlike most constants here it carries no doc comment.
     */
    public static final String APP_STORE = "appStore";
    /**
     * apk 版本号
     */
    @Deprecated
    public static final String APP_BUILD_VERSION = "appBuildVersion";
    /**
     * android 平台
     */
    public static final String SDK_VERSION = "sdkVersion";
    /**
     * 异常类型
     */
    public static final String EXCEPTION_TYPE = "exceptionType";
    /**
     * 日志
     */
    public static final String LOG = "log";
    /**
     * 城市
     */
    public static final String CITY = "city";
    /**
     * 平台
     */
    public static final String PLATFORM = "platform";
    /**
     * NetworkType 网络类型
     */
    @Deprecated
    public static final String NETWORK = "network";
    /**
     * 用户ID
     */
    public static final String USER_ID = "userId";
    /**
     * android 操作系统版本号
     */
    public static final String OS_VERSION = "osVersion";
    /**
     * BRAND
     */
    public static final String DEVICE_MANUFACTURER = "deviceManufacturer";
    /**
     * Deprecated key whose value is the two-letter string "ch". It is kept so existing data under
     * that name can still be addressed.
     */
    @Deprecated
    public static final String CH = "ch";
    /**
     * 消息上报时间
     */
    public static final String UPLOAD_TIME = "uploadTime";
    /**
     * message
     */
    public static final String MESSAGE = "message";
    /**
     * Deprecated key "pushToken", still defined so older references compile.
     */
    @Deprecated
    public static final String PUSH_TOKEN = "pushToken";
    /**
     * crash URL
     */
    public static final String CRASH_URL = "crashUrl";
    /**
     * 线程名称
     */
    public static final String THREAD_NAME = "threadName";
    /**
     * token
     */
    public static final String TOKEN = "token";
    /**
     * carrier 网络运营商类型
     */
    @Deprecated
    public static final String CARRIER = "carrier";
    /**
     * build 版本号
     */
    @Deprecated
    public static final String OS_BUILD_VERSION = "osBuildVersion";
    /**
     * category
     */
    public static final String CATEGORY = "category";
    /**
     * 进程名称
     */
    public static final String PROCESS_NAME = "processName";
    /**
     * A separate key from PROCESS_NAME above, so a report can carry two different process names
     * under two field names.
     */
    public static final String REPORT_PROCESS_NAME = "reportProcessName";
    /**
     * 容器信息
     */
    public static final String CONTAINER_INFO = "containerInfo";
    /**
     * Deprecated key "surfaceObjectInfo"; the container callbacks here write CONTAINER_INFO and
     * VM_SIZE_INFO instead.
     */
    @Deprecated
    public static final String SURFACE_OBJECT_INFO = "surfaceObjectInfo";
    /**
     * VM size
     */
    public static final String VM_SIZE_INFO = "vmSizeInfo";
    /**
     * GUID
     */
    public static final String GUID = "guid";
    /**
     * activity堆栈
     */
    public static final String ALIVE_ACTIVITIS = "aliveActivitis";
    /**
     * 设备标识 机器码
     */
    public static final String ANDROID_ID = "ANDROID_ID";
    /**
     * 出厂编译信息
     */
    public static final String BUILD_FINGER_PRINT = "buildFingerPrint";
    /**
     * cpu核心数量
     */
    public static final String CPU_CORE_NUMS = "cpuCoreNums";
    /**
     * cpu最大频率
     */
    public static final String CPU_MAX_FREQ = "cpuMaxFreq";
    /**
     * cpu最小频率
     */
    public static final String CPU_MIN_FREQ = "cpuMinFreq";
    /**
     * app最大内存
     */
    public static final String MAX_MEM_APP = "maxMemApp";
    /**
     * 手机最大内存
     */
    public static final String MAX_MEM_PHONE = "maxMemPhone";
    /**
     * 手机总内存
     */
    public static final String TOTAL_MEM_PHONE = "totalMemPhone";
    /**
     * app总内存
     */
    public static final String TOTAL_MEM_APP = "totalMemApp";
    /**
     * 设备等级
     */
    public static final String DEVICE_LEVEL = "deviceLevel";
    /**
     * MRN页面下的JS信息
     */
    public static final String MRN_JS_DETAILS = "mrnJsDetails";
    /**
     * dfpid
     */
    public static final String DFPID = "dfpid";
    /**
     * OOM页面堆栈
     */
    public static final String OOM_PAGE = "OOMPage";
    /**
     * app是否启动
     */
    public static final String APP_LAUNCHED = "appLaunched";

    /**
     * Key "loganId"; it has no doc comment, so its value's format is not stated here.
     */
    public static final String LOGAN_ID = "loganId";
    /** 用户信息 */
    public static final String USER_INFO = "userInfo";

    /**
     * Key "appState", defined apart from APP_LAUNCHED above.
     */
    public static final String APP_STATE = "appState";

    /**
     * 版本号
     */
    public static final String APP_VERSION = "appVersion";

  /**
   * webviewKernelVersion
   */
  public static final String CHROME_WEBVIEW_VERSION = "chromewebviewVersion";

  /**
   * webview包名
   */
  public static final String WEBVIEW_PACKAGE = "webviewPackage";

    /**
     * Crash 服务器的当前时间
     */
    public static final String CRASH_TIME = "crashTime";
    /**
     * Sits between CRASH_TIME and OCCUR_TIME, but it names the process start time, not a crash
     * time.
     */
    public static final String PROCESS_START_TIME = "processStartTime";
    /**
     * Crash 本地的当前时间
     */
    public static final String OCCUR_TIME = "occurTime";
    /**
     * 机型
     */
    public static final String DEVICE_MODEL = "deviceModel";
    /**
     * 标记哪个crash上报服务，Java/Native/JS等等
     */
    public static final String PROJECT = "project";
    /**
     * 城市cityId
     */
    public static final String CITY_ID = "cityId";
    /**
     * NetworkType 网络类型
     */
    public static final String TYPE = "type";
    /**
     * IMEI
     */
    public static final String DEVICE_ID = "deviceId";
    /**
     * 分辨率
     */
    public static final String RESOLUTION = "resolution";
    /**
     * 运营商标识
     */
    @Deprecated
    public static final String DEVICE_PROVIDER = "deviceProvider";
    /**
     * 最后页面信息
     */
    public static final String LAST_PAGE_TRACK = "lastPageTrack";
    /**
     * NetworkType 网络类型Name标识
     */
    public static final String NET = "net";
    /**
     * 网络接入类型： wifi, 2g, 3g ...
     */
    @Deprecated
    public static final String APN = "apn";
    /**
     * 设备类型： phone, pad, pod
     */
    @Deprecated
    public static final String DEVICE_TYPE = "deviceType";
    /**
     * 构建版本： beta/alpha
     */
    public static final String BUILD_VERSION = "buildVersion";
    /**
     * IDFA IOS
     */
    @Deprecated
    public static final String IDFA = "idfa";
    /**
     * 供应商ID
     */
    @Deprecated
    public static final String VENDER_ID = "venderId";
    /**
     * apk文件的hash值
     */
    public static final String APK_HASH = "apkHash";
    /**
     * APP 常驻时长
     */
    @Deprecated
    public static final String STATE_DURATION = "stateDuration";

}
