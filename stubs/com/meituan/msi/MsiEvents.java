/*
 * Stand-in for the MSI container's event channel to the mini-program pages (a host that is not in the
 * program; the code names it by a shrunk name only): an event that the host publishes under a mini
 * program's name reaches each page of the container that listens.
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

    private MsiEvents() {
    }

    /** A page of the container listens to the host's events. */
    public static void addPage(EventDispatcher page) {
        PAGES.add(page);
    }

    public static void removePage(EventDispatcher page) {
        PAGES.remove(page);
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
    }
}
