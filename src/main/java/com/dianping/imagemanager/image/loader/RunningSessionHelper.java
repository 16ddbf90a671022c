package com.dianping.imagemanager.image.loader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sessions of a loader that are running, by tag. The map is concurrent rather than locked on
 * this helper: a loader adds entries while it holds this helper and then a session, and a
 * finishing session removes itself while it holds its own lock, so locking the helper here too
 * would deadlock the two.
 */
class RunningSessionHelper {
    private final Map<String, BaseSession> sessions = new ConcurrentHashMap<>();

    BaseSession getSession(String tag) {
        return sessions.get(tag);
    }

    void putSession(String tag, BaseSession session) {
        sessions.put(tag, session);
    }

    void removeSession(String tag) {
        sessions.remove(tag);
    }
}
