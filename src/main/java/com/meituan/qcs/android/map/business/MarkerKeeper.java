package com.meituan.qcs.android.map.business;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.qcs.android.map.interfaces.Marker;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tracks added markers so that one can be found again from the provider object it wraps, compared
 * with equals against getOriginalObj. The copy-on-write set ignores duplicates and lets findMarker
 * iterate a snapshot while other calls add or remove markers.
 */
public class MarkerKeeper<M> {
    private final Set<Marker> markers = new CopyOnWriteArraySet<>();

    public void addMarker(@NonNull Marker marker) {
        markers.add(marker);
    }

    @Nullable
    public Marker findMarker(@Nullable M original) {
        // A null key returns null without scanning.
        if (original == null) {
            return null;
        }
        for (Marker marker : markers) {
            if (original.equals(marker.getOriginalObj())) {
                return marker;
            }
        }
        return null;
    }

    public void removeMarker(@NonNull Marker marker) {
        markers.remove(marker);
    }

    public void clear() {
        markers.clear();
    }
}
