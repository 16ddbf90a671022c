// Stand-in for the metricx SDK's process helper: the number of threads of this process, from
// /proc/self/task (the VM's live threads where /proc can't be read).
package com.meituan.android.common.metricx.utils;

import java.io.File;

public class ProcessUtil {
    public static int getThreadCount() {
        String[] tasks = new File("/proc/self/task").list();
        return tasks != null ? tasks.length : Thread.getAllStackTraces().size();
    }
}
