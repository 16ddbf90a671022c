/*
 * Keeps one process-wide registry from session ids to QcsMap instances, created through the holder
 * class on the first getInstance call. The HashMap has no locking, and a lookup with an unknown id
 * returns null.
 */
package com.meituan.qcs.qcsfluttermap;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class QcsMapController {
    private Map<String, QcsMap> maps;

    private QcsMapController() {
        maps = new HashMap<>();
    }

    private static class SingleHolder {
        private static final QcsMapController INSTANCE = new QcsMapController();
    }

    public static QcsMapController getInstance() {
        return SingleHolder.INSTANCE;
    }

    @Nullable
    public QcsMap getQcsMap(String sessionId) {
        Logger.logDebug("[QcsMapController] getQcsMap > sessionId: " + sessionId);
        return maps.get(sessionId);
    }

    public void addQcsMap(String sessionId, QcsMap qcsMap) {
        Logger.logDebug("[QcsMapController] addQcsMap > sessionId: " + sessionId);
        // An empty id or a null map is only logged; the entry is still stored, and a repeated id
        // replaces the earlier map.
        if (TextUtils.isEmpty(sessionId) || qcsMap == null) {
            Logger.logError("[QcsMapController] addQcsMap > sessionId: " + sessionId + ", qcsMap: " + qcsMap);
        }
        maps.put(sessionId, qcsMap);
    }

    public void removeQcsMap(String sessionId) {
        Logger.logDebug("[QcsMapController] removeQcsMap > sessionId: " + sessionId);
        maps.remove(sessionId);
    }
}
