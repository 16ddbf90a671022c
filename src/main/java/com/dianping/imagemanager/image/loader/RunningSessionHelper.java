package com.dianping.imagemanager.image.loader;

import java.util.HashMap;
import java.util.Map;

/**
 * The sessions of a loader that are running, by tag.
 */
class RunningSessionHelper {
    private final Map<String, BaseSession> sessions = new HashMap<>();

    synchronized BaseSession getSession(String tag) {
        return sessions.get(tag);
    }

    synchronized void putSession(String tag, BaseSession session) {
        sessions.put(tag, session);
    }

    synchronized void removeSession(String tag) {
        sessions.remove(tag);
    }
}
