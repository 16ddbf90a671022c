/*
 * Static registry that passes text messages (logged as coming from native code) to every
 * registered listener. notify copies the list under the lock and calls listeners outside it, so a
 * listener can add or remove listeners during its callback without a
 * ConcurrentModificationException. Adding the same listener twice makes it called twice, and
 * remove drops one entry.
 */
package com.meituan.android.common.locate.megrez.library;

import com.meituan.android.common.locate.megrez.library.utils.MegrezLogUtils;

import java.util.ArrayList;

public class LogInfoProvider {

    private static final String TAG = "LogInfoProvider ";
    private static ArrayList<Listener> listeners = new ArrayList<Listener>();

    public static void addListener(Listener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public static void notify(String info) {
        MegrezLogUtils.d("notify log from native" + info);
        ArrayList<Listener> copy;
        synchronized (listeners) {
            copy = new ArrayList<Listener>(listeners);
        }
        for (Listener listener : copy) {
            listener.onNewInfoGot(info);
        }
    }

    public static void removeListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public interface Listener {

        public void onNewInfoGot(String info);
    }

}
