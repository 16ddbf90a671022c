/*
 * Stand-in for the MSI container's event channel to the mini-program pages (a host that is not in the
 * program; the code names it by a shrunk name only): an event that the host publishes under a mini
 * program's name reaches each page of the container that listens, and each listener of the host's
 * own to that event (the package task page listens for a task's upload end).
 */
package com.meituan.msi;

import com.google.gson.JsonObject;
import com.meituan.msi.dispather.EventDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MsiEvents {
    private static final List<EventDispatcher> PAGES = new CopyOnWriteArrayList<>();
    private static final List<Object[]> LISTENERS = new CopyOnWriteArrayList<>();

    /** A listener of the host's own to an event of a mini program. */
    public interface Listener {
        void onEvent(String event, String appName, JsonObject data, String extra);
    }

    private MsiEvents() {
    }

    /** A page of the container listens to the host's events. */
    public static void addPage(EventDispatcher page) {
        PAGES.add(page);
    }

    public static void removePage(EventDispatcher page) {
        PAGES.remove(page);
    }

    /** The listener hears the event when it is published under the mini program's name. */
    public static void subscribe(String event, String appName, Listener listener) {
        LISTENERS.add(new Object[]{event, appName, listener});
    }

    public static void unsubscribe(String event, String appName, Listener listener) {
        for (Object[] entry : LISTENERS) {
            if (entry[0].equals(event) && entry[1].equals(appName) && entry[2] == listener) {
                LISTENERS.remove(entry);
            }
        }
    }

    /** Sends the event with its data to the pages; appName names the mini program, toAll every page. */
    public static void publish(String event, String appName, JsonObject data, boolean toAll) {
        for (EventDispatcher page : PAGES) {
            try {
                page.dispatch(event, new JSONObject(data.toString()));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        for (Object[] entry : LISTENERS) {
            if (entry[0].equals(event) && entry[1].equals(appName)) {
                ((Listener) entry[2]).onEvent(event, appName, data, null);
            }
        }
    }
}
