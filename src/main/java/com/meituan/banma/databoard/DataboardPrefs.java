/*
 * Holds feature switches as ints in DataBoard, written with putWithoutStorage so no cross-process
 * broadcast is sent.
 */
package com.meituan.banma.databoard;

/**
 * 负责cips相关的开关
 */
public class DataboardPrefs {

    private static final String cipsEnableKey = "base_common_is_cips_enable";
    private static final String transferSpKey = "is_transfer_sp_data_enable";
    private static final String cleanSpKey = "is_clean_sp_data_enable";
    private static final String cipsMonitorKey = "is_cips_monitor_enable";

    /**
     * 设置是否开启业务层cips，默认是开启的
     * @param enable     ,1：开启业务层cips，0:关闭业务层cips
     */
    public static void setCipsEnable(int enable) {
        DataBoard.getInstance().putWithoutStorage(cipsEnableKey, enable);
    }

    public static boolean isCipsEnable() {
        // True for 1, which is also the default when unset; any other value turns cips off.
        return DataBoard.getInstance().getInt(cipsEnableKey, 1) == 1;
    }


    public static void setTransferSpEnable(int enable) {
        DataBoard.getInstance().putWithoutStorage(transferSpKey, enable);
    }

    public static boolean isTransferSpEnabled() {
        // Returns true for 0, the default, and SpTransferUtil skips transferring while this is
        // true, so transfer runs only after a non-zero value is set.
        return DataBoard.getInstance().getInt(transferSpKey, 0) == 0;
    }

    public static void setCleanSpEnable(int enable) {
        DataBoard.getInstance().putWithoutStorage(cleanSpKey, enable);
    }

    public static boolean isCleanSpEnabled() {
        // Same inverted pattern: cleaning in SpTransferUtil runs only once a non-zero value is
        // stored.
        return DataBoard.getInstance().getInt(cleanSpKey, 0) == 0;
    }

    public static void setCipsMonitorEnable(int enable) {
        DataBoard.getInstance().putWithoutStorage(cipsMonitorKey, enable);
    }

    public static boolean isCipsMonitorEnabled() {
        return DataBoard.getInstance().getInt(cipsMonitorKey, 0) == 0;
    }
}
