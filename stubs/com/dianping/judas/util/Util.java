// Stand-in for the judas exposure SDK's view helpers (an outside analytics SDK): a dotted view's
// index (a), its event of a type (a), its user info (b) and its element id, the bid (c).
package com.dianping.judas.util;

import android.view.View;

import com.dianping.judas.interfaces.GAViewDotter;
import com.dianping.widget.view.GAUserInfo;
import com.meituan.android.common.statistics.entity.EventInfo;

public class Util {

    public static int a(View view) {
        GAUserInfo info = b(view);
        return info != null && info.q != null ? info.q : Integer.MAX_VALUE;
    }

    public static EventInfo a(View view, String eventType) {
        if (!(view instanceof GAViewDotter)) {
            return null;
        }
        GAViewDotter.EventType type = "view".equals(eventType) ? GAViewDotter.EventType.VIEW : GAViewDotter.EventType.CLICK;
        EventInfo event = ((GAViewDotter) view).getEventInfo(type);
        if (event == null) {
            event = new EventInfo();
        }
        if (event.val_bid == null) {
            event.val_bid = ((GAViewDotter) view).getBid(type);
        }
        event.event_type = eventType;
        return event;
    }

    public static GAUserInfo b(View view) {
        return view instanceof GAViewDotter ? ((GAViewDotter) view).getGAUserInfo() : null;
    }

    public static String c(View view) {
        return view instanceof GAViewDotter ? ((GAViewDotter) view).getBid(GAViewDotter.EventType.CLICK) : null;
    }
}
