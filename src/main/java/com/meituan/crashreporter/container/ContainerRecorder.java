package com.meituan.crashreporter.container;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What one container (a page host such as the Flutter route container) did: how many pages it
 * created and the pages it holds open now, so a crash report tells where the user was.
 */
public class ContainerRecorder {
    private final String identity;
    private int createdCount;
    private final List<String> pages = new ArrayList<>();

    ContainerRecorder(String identity) {
        this.identity = identity;
    }

    public synchronized void onContainerCreate() {
        createdCount++;
    }

    public synchronized void pushPage(String page) {
        pages.add(page);
    }

    /** Drops the page on top; nothing happens when none is open. */
    public synchronized void popPage() {
        if (!pages.isEmpty()) {
            pages.remove(pages.size() - 1);
        }
    }

    public synchronized JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("container", identity);
            json.put("created", createdCount);
            json.put("pages", new JSONArray(pages));
        } catch (JSONException ignore) {
        }
        return json;
    }
}
