/*
 * Keeps the set of map overlays to be saved, held in a copy-on-write set so it can be iterated
 * while other calls change it. clearOverlays(true) also removes each overlay from the map before
 * the set is emptied.
 */
package com.meituan.qcs.android.map.business;

import android.support.annotation.NonNull;
import android.support.v4.util.ArraySet;

import com.meituan.qcs.android.map.interfaces.Overlay;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 待保存的所有地图覆盖物
 *
 */
public class OverlayKeeper {
    private final Set<Overlay> overlays = new CopyOnWriteArraySet<>();

    public void addOverlay(@NonNull Overlay overlay) {
        overlays.add(overlay);
    }

    public void removeOverlay(@NonNull Overlay overlay) {
        overlays.remove(overlay);
    }

    /**
     * Returns the live set, not a copy, so callers' changes reach the keeper.
     */
    public Set<Overlay> getOverlays() {
        return overlays;
    }

    public void clearOverlays() {
        clearOverlays(false);
    }

    public void clearOverlays(boolean releaseAllResource) {
        if (releaseAllResource) {
            // Iterates a snapshot, so removals reaching the live set during the loop do not affect
            // it.
            Set<Overlay> tOverlays = new ArraySet<>(this.overlays);
            // 遍历副本，逐个移除覆盖物
            for (Overlay overlay : tOverlays) {
                overlay.remove();
            }
            tOverlays.clear();
        }
        overlays.clear();
    }
}
