/*
 * Holds a set of map elements and can either forget them or also remove each one from the map.
 */
package com.sankuai.meituan.mapsdk.maps.business;

import android.support.annotation.NonNull;
import android.support.v4.util.ArraySet;

import com.sankuai.meituan.mapsdk.maps.interfaces.IMapElement;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class OverlayKeeper {
    /**
     * A copy-on-write set, so adds and removes may happen while another caller iterates the set
     * returned by getElements.
     */
    private final Set<IMapElement> elements = new CopyOnWriteArraySet<>();

    public void addElement(@NonNull IMapElement element) {
        this.elements.add(element);
    }

    public void removeElement(@NonNull IMapElement element) {
        this.elements.remove(element);
    }

    public Set<IMapElement> getElements() {
        return this.elements;
    }

    public void clear() {
        // Only forgets the elements; they stay on the map.
        this.clearElements(false);
    }

    public void clearElements(boolean removeFromMap) {
        if (removeFromMap) {
            // Iterating a copy keeps the loop's list fixed even if an element's remove() changes
            // elements.
            Set<IMapElement> cloneSet = new ArraySet<>(this.elements);
            for (IMapElement element : cloneSet) {
                element.remove();
            }

            cloneSet.clear();
        }

        this.elements.clear();
    }
}
