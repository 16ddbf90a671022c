package com.meituan.msi.lib.map.view.model;

/**
 * Turns a page's JSON description of a map element into the element on the map.
 */
public interface IMapElementConverter {

    void convertJsonToMap();
}
