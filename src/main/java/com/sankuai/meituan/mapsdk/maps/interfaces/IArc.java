package com.sankuai.meituan.mapsdk.maps.interfaces;

/**
 * An arc on the map: a map element drawn as a line of a colour and a width.
 */
public interface IArc extends IMapElement {

    int getColor();

    float getWidth();

    void setColor(int color);

    void setWidth(float width);
}
