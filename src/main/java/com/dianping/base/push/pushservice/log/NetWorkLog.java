/*
 * Static entry points that pass writes and upload requests straight to the NetworkLogCenter
 * singleton.
 */
package com.dianping.base.push.pushservice.log;

public class NetWorkLog {

    public static void writeLog(String log) {
        NetworkLogCenter.getInstance().writeLog(log);
    }

    public static void sendLogData(String timeStamp, String fileDate, String reportCondition) {
        NetworkLogCenter.getInstance().sendLogData(timeStamp, fileDate, reportCondition);
    }
}
