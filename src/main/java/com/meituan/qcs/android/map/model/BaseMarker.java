/*
 * Base marker that keeps a selected flag and passes selection work to an optional
 * MarkerSelectHelper. setPerspective forwards this marker and the flag to updateSelection, and
 * remove calls releaseSelection; both do nothing when the helper is null.
 */
package com.meituan.qcs.android.map.model;

import com.meituan.qcs.android.map.business.MarkerSelectHelper;
import com.meituan.qcs.android.map.interfaces.Marker;

/**
 * 增加marker移除后的回调操作
 */
public abstract class BaseMarker implements Marker {
    /**
     * marker选中后是否可点击
     */
    private boolean selected = false;
    /**
     * May be null, in which case setPerspective and remove have no effect here.
     */
    private MarkerSelectHelper selectHelper;

    public BaseMarker(MarkerSelectHelper selectHelper) {
        this.selectHelper = selectHelper;
    }

    /**
     * 检查marker是否可点击
     *
     * @return true marker可点击
     */
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setPerspective(boolean perspective) {
        if (selectHelper != null) {
            selectHelper.updateSelection(this, perspective);
        }
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void remove() {
        if (selectHelper != null) {
            selectHelper.releaseSelection(this);
        }
    }
}
