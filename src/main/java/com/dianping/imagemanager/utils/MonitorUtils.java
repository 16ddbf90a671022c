package com.dianping.imagemanager.utils;

import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.dianping.imagemanager.base.IMMonitorService;

import java.util.Random;

/**
 * Sends the image library's monitor records to the IMMonitorService that the host set on
 * IMBaseEnvironment; without one nothing is sent.
 */
public class MonitorUtils {

    private static final Random RANDOM = new Random();

    public static void monitor(String command, int code, int requestBytes, int responseBytes, int cost) {
        IMMonitorService service = IMBaseEnvironment.getInstance().monitorService;
        if (service != null) {
            service.reportBasic(0, command, 0, 0, 0, code, cost, 0);
        }
    }

    public static void report(String command, int code, int requestBytes, int responseBytes, int cost) {
        monitor(command, code, requestBytes, responseBytes, cost);
    }

    /**
     * Sends a failure (code not 200) every time, a success only once in sampleBase / sampleRate
     * times: rate 5 of base 10000 sends one success in 2000.
     */
    public static void monitorSampled(String command, int code, int requestBytes, int responseBytes, int cost,
                                      int sampleRate, int sampleBase) {
        if (code != 200 || RANDOM.nextInt(sampleBase) < sampleRate) {
            monitor(command, code, requestBytes, responseBytes, cost);
        }
    }

    public static void report(String command, int code, int requestBytes, int responseBytes, int cost,
                              int sampleRate, int sampleBase) {
        monitorSampled(command, code, requestBytes, responseBytes, cost, sampleRate, sampleBase);
    }

    public static void report(String command, int code, int requestBytes, int responseBytes, int cost, String url) {
        monitorWithUrl(command, code, requestBytes, responseBytes, cost, url);
    }

    public static void monitorWithUrl(String command, int code, int requestBytes, int responseBytes, int cost, String url) {
        IMMonitorService service = IMBaseEnvironment.getInstance().monitorService;
        if (service != null) {
            service.reportWithUrl(0, command, 0, 0, 0, code, cost, 0, url);
        }
    }
}
