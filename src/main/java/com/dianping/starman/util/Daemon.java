/*
 * Runs one background thread with its own Looper, started on first need and shared by all callers.
 * start() blocks until the new thread has prepared its Looper and handed it over through a
 * BlockingItem. stop() quits that Looper, joins the thread and clears both fields so a later
 * start() builds a fresh one. getLooper() starts the thread if needed.
 */
package com.dianping.starman.util;

import android.os.Looper;

public class Daemon {

    private static Thread thread = null;

    private static Looper looper = null;

    private static volatile boolean quit;

    public static synchronized void start() {
        if (thread == null) {
            final BlockingItem<Looper> looperItem = new BlockingItem<Looper>();
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    Looper looper = Looper.myLooper();
                    looperItem.put(looper);
                    // Looper.loop() returns only after quit(). If a message throws, the loop is
                    // re-entered until stop() sets quit.
                    while (!quit) {
                        try {
                            Looper.loop();
                        } catch (Exception e) {
                        }
                    }
                }
            }, "daemon");
            // Reset before starting so the thread can run again after an earlier stop().
            quit = false;
            thread.start();

            try {
                // If this wait is interrupted, looper stays null and getLooper() hands out the
                // main looper instead.
                looper = looperItem.take();
            } catch (InterruptedException e) {
            }
        }
    }

    public static synchronized void stop() {
        quit = true;
        if (thread != null && looper != null) {
            looper.quit();
            try {
                thread.join();
            } catch (Exception e) {
            }

            thread = null;
            looper = null;
        }
    }

    public static Looper getLooper() {
        if (looper == null) {
            start();
        }
        return looper == null ? Looper.getMainLooper() : looper;
    }
}
