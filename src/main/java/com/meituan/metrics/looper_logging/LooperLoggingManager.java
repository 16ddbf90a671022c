/*
 * Lets several printers share a Looper's single message-logging slot. For each looper one
 * InnerPrinter is installed with setMessageLogging, and it relays every logged line to all
 * printers registered for that looper. Removing the last printer uninstalls it and forgets the
 * looper. The add and remove methods are synchronized on the singleton, which guards the map.
 */
package com.meituan.metrics.looper_logging;

import android.os.Looper;
import android.util.Printer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LooperLoggingManager {
    private volatile static LooperLoggingManager instance;

    /**
     * Plain HashMap, accessed only inside the synchronized add and remove methods.
     */
    private Map<Looper, InnerPrinter> printers = new HashMap<>();

    public static LooperLoggingManager getInstance() {
        if (instance == null) {
            synchronized (LooperLoggingManager.class) {
                if (instance == null) {
                    instance = new LooperLoggingManager();
                }
            }
        }
        return instance;
    }

    private LooperLoggingManager() {
    }

    public synchronized void addPrinter(Looper looper, Printer printer) {
        if (looper == null || printer == null) {
            return;
        }
        InnerPrinter innerPrinter = printers.get(looper);
        if (innerPrinter == null) {
            innerPrinter = new InnerPrinter();
            // Installed once per looper. This replaces whatever printer the looper had before.
            looper.setMessageLogging(innerPrinter);
            printers.put(looper, innerPrinter);
        }
        // Backed by a set, so adding the same printer twice has no extra effect.
        innerPrinter.addPrinter(printer);
    }

    public void addMainPrinter(Printer printer) {
        addPrinter(Looper.getMainLooper(), printer);
    }

    public synchronized void removePrinter(Looper looper, Printer printer) {
        if (looper == null || printer == null) {
            return;
        }
        InnerPrinter innerPrinter = printers.get(looper);
        if (innerPrinter == null) {
            return;
        }
        innerPrinter.removePrinter(printer);
        // At zero printers the looper's logging is cleared and the entry dropped, so the next add
        // installs a new InnerPrinter.
        if (innerPrinter.getPrinterCount() <= 0) {
            looper.setMessageLogging(null);
            printers.remove(looper);
        }
    }

    public void removeMainPrinter(Printer printer) {
        removePrinter(Looper.getMainLooper(), printer);
    }

    private static class InnerPrinter implements Printer {
        /**
         * Copy-on-write so println, running on the looper's thread, iterates a snapshot while
         * other threads add or remove printers.
         */
        private Set<Printer> printers = new CopyOnWriteArraySet<>();

        InnerPrinter() {

        }

        int getPrinterCount() {
            return printers.size();
        }

        void addPrinter(Printer printer) {
            printers.add(printer);
        }

        void removePrinter(Printer printer) {
            printers.remove(printer);
        }

        @Override
        public void println(String x) {
            Iterator<Printer> it = printers.iterator();
            while (it.hasNext()) {
                Printer printer = it.next();
                if (printer != null) {
                    printer.println(x);
                }
            }
        }
    }
}
