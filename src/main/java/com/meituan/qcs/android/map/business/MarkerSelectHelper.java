/*
 * Tracks at most one selected BaseMarker and keeps the markers' selected flags and the
 * select/deselect listener in step with it. Selecting another marker clears the old one's flag and
 * reports its deselection first. The deselectOn* methods clear the current selection for map
 * gestures only while selection is enabled.
 */
package com.meituan.qcs.android.map.business;

import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.model.BaseMarker;

public class MarkerSelectHelper {

    /**
     * The current selection, or null. Every public path that selects a marker also sets its flag
     * to true.
     */
    BaseMarker selectedMarker;
    QcsMap.OnMarkerSelectChangeListener listener;
    /**
     * Gates only the deselectCurrentMarker and deselectOn* paths; selecting still works when this
     * is false.
     */
    boolean selectEnabled = true;

    /**
     * Sets the flag without ever calling onMarkerSelected, though it still reports the replaced
     * marker as deselected. Passing false only clears that marker's flag and leaves selectedMarker
     * unchanged.
     */
    public void setMarkerSelected(BaseMarker marker, boolean selected) {
        if (marker == null) {
            return;
        }
        marker.setSelected(selected);
        if (selectedMarker == null && selected) {
            selectedMarker = marker;
        }else if (selectedMarker != null && selected && !selectedMarker.equals(marker)) {
            selectedMarker.setSelected(false);
            if (listener != null) {
                listener.onMarkerDeselected(selectedMarker);
            }
            selectedMarker = marker;
        }
    }

    /**
     * Forgets the current selection whenever the given marker reports itself selected. It does not
     * compare the marker with selectedMarker and does not notify the listener.
     */
    public void releaseSelection(BaseMarker marker) {
        if (marker == null) {
            return;
        }
        if (marker.isSelected()) {
            selectedMarker = null;
        }
    }

    public void updateSelection(BaseMarker marker, boolean selected) {
        if (selected) {
            selectMarkerInternal(marker);
        }else {
            deselectMarker(marker);
        }
    }

    /**
     * 选中 marker，并通知监听者
     * @param marker
     */
    public void selectMarker(BaseMarker marker) {
        selectMarkerInternal(marker);
    }

    /**
     * 取消选中 marker；若它是当前选中的 marker，则通知监听者并清空当前选中
     * @param marker
     */
    private void deselectMarker(BaseMarker marker) {
        if (marker == null) {
            return;
        }

        marker.setSelected(false);
        if (selectedMarker != null && selectedMarker.equals(marker)) {
            selectedMarker.setSelected(false);
            if (listener != null) {
                listener.onMarkerDeselected(selectedMarker);
            }
            selectedMarker = null;
        }
    }

    private void selectMarkerInternal(BaseMarker marker) {
        if (marker == null) {
            return;
        }

        marker.setSelected(true);

        // Reselecting the current marker fires no callbacks. When switching, deselection of the
        // old marker is reported before selection of the new one.
        if (selectedMarker == null) {
            selectedMarker = marker;
            if (listener != null) {
                listener.onMarkerSelected(selectedMarker);
            }
        }else if (!selectedMarker.equals(marker)) {
            selectedMarker.setSelected(false);
            if (listener != null) {
                listener.onMarkerDeselected(selectedMarker);
                listener.onMarkerSelected(marker);
            }
            selectedMarker = marker;
        }
    }

    /**
     * Clears the flag, notifies the listener and empties the selection; with nothing selected,
     * deselectMarker returns at once on null.
     */
    public void deselectCurrentMarker() {
        if (selectEnabled) {
            deselectMarker(selectedMarker);
        }
    }

    public void deselectOnScroll() {
        if (selectEnabled) {
            deselectMarker(selectedMarker);
        }

    }

    public void deselectOnZoom() {
        if (selectEnabled) {
            deselectMarker(selectedMarker);
        }
    }

    public void deselectOnTilt() {
        if (selectEnabled) {
            deselectMarker(selectedMarker);
        }
    }

    public void setOnMarkerSelectChangeListener(QcsMap.OnMarkerSelectChangeListener listener) {
        this.listener = listener;
    }

    public void setSelectEnabled(boolean enabled) {
        selectEnabled = enabled;
    }
}
