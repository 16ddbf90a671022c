// Stand-in for the metricx SDK's user action recorder: the SDK that records the pages a user
// passed through and the activities alive is not in the program, so the trail and the alive
// activities it hands out hold nothing; the virtual memory size samples are read from /proc.
package com.meituan.android.common.metricx.helpers;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class UserActionsProvider {

    private static final UserActionsProvider instance = new UserActionsProvider();

    private final List<String> vmSizeSamples = new ArrayList<>();

    public static UserActionsProvider getInstance() {
        return instance;
    }

    /** The user's recent page actions, one a line; none are recorded here. */
    public String getActions(boolean withTime) {
        return "";
    }

    /** The activities alive now; none are recorded here. */
    public String getAliveActivityInfo() {
        return "";
    }

    /** Samples the process's virtual memory size (VmSize of /proc/self/status) now. */
    public synchronized void logVmSizeImediately() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("VmSize:")) {
                    vmSizeSamples.add(System.currentTimeMillis() + " " + line.substring(7).trim());
                    return;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /** The samples taken, "time size" one a line. */
    public synchronized String getVmSizeInfo() {
        return String.join("\n", vmSizeSamples);
    }
}
