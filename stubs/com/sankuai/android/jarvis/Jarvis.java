// Stand-in for the Jarvis thread pool SDK: hands out plain java.util.concurrent executors whose
// threads carry the given name.
package com.sankuai.android.jarvis;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class Jarvis {

    public static ScheduledExecutorService newSingleThreadScheduledExecutor(final String name) {
        return Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, name));
    }
}
