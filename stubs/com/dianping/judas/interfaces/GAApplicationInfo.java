// Stand-in for the judas exposure SDK's application contract (an outside analytics SDK): adds the
// app's own fields to an event.
package com.dianping.judas.interfaces;

import java.util.Map;

public interface GAApplicationInfo {
    void a(Map<String, String> nodes);
}
