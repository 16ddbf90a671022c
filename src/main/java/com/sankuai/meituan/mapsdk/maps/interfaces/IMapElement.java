package com.sankuai.meituan.mapsdk.maps.interfaces;

/**
 * Common contract for anything placed on the map: removal, visibility, z-order and an id.
 */
public interface IMapElement {

    void remove();

    void setVisible(boolean visibile);

    /**
     * @param zIndex the z-ordering index for this geometry
     */
    void setZIndex(float zIndex);

    boolean isVisible();

    float getZIndex();


    String getId();
}
