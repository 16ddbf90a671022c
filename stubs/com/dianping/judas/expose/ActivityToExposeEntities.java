// Stand-in for the judas exposure SDK's per-page record (an outside analytics SDK): the page, its
// id and whether it exposes, and the views and index ranges waiting to be exposed, by bid.
package com.dianping.judas.expose;

import android.app.Activity;
import android.view.View;

import com.dianping.judas.interfaces.GAActivityInfo;

import java.util.ArrayList;
import java.util.List;

public class ActivityToExposeEntities {

    /** One thing waiting to be exposed: a view under a bid with its index range, or a bid prefix. */
    public static class Entity {
        public final String bid;
        public final View view;
        public final int from;
        public final int to;

        Entity(String bid, View view, int from, int to) {
            this.bid = bid;
            this.view = view;
            this.from = from;
            this.to = to;
        }
    }

    private final Activity activity;
    String activityId;
    boolean expose = true;
    final List<Entity> entities = new ArrayList<>();

    ActivityToExposeEntities(Activity activity) {
        this.activity = activity;
    }

    /** The page, when the activity tells its page info. */
    public GAActivityInfo b() {
        return activity instanceof GAActivityInfo ? (GAActivityInfo) activity : null;
    }

    public void a(String prefix, int from, int to) {
        entities.add(new Entity(prefix, null, from, to));
    }

    public void a(String bid, View view) {
        a(bid, view, Integer.MAX_VALUE);
    }

    public void a(String bid, View view, int index) {
        entities.add(new Entity(bid, view, index, index));
    }

    public void a(String bid, View view, int index, int from, int to) {
        entities.add(new Entity(bid, view, from, to));
    }

    public void b(String bid, View view) {
        a(bid, view);
    }
}
