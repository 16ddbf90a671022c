/*
 * Stand-in for the analytics SDK's event channel: keeps each event written to it, in order.
 */
package com.meituan.android.common.statistics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Channel {

    private final String name;
    private final List<String> events = new ArrayList<>();

    Channel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * A view of a model (an element, bid) on a page (cid), under the page's key.
     */
    public synchronized void writeModelView(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        events.add("MV\t" + pageInfoKey + "\t" + bid + "\t" + cid + "\t" + valLab);
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
