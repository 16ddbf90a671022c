// Stand-in for the Logan logging SDK (com.dianping.networklog): keeps the lines written to it in
// memory instead of in its encrypted log files and upload channel.
package com.dianping.networklog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Logan {

    private static final List<String> LINES = new ArrayList<>();
    private static Context context;

    /** Starts the log for this application. */
    public static void a(Context ctx) {
        context = ctx;
    }

    /** Writes one line of the given log type. */
    public static synchronized void a(String message, int type) {
        LINES.add(type + " " + message);
    }

    /** Writes one line of the given log type to each of the named logs. */
    public static synchronized void write(String message, int type, String[] logTypes) {
        for (String logType : logTypes) {
            LINES.add(type + " " + logType + " " + message);
        }
    }

    /** The lines written so far. */
    public static synchronized List<String> lines() {
        return new ArrayList<>(LINES);
    }
}
