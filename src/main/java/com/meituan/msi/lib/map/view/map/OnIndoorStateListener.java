package com.meituan.msi.lib.map.view.map;

import com.sankuai.meituan.mapsdk.maps.model.IndoorBuilding;

/**
 * Told when a building's indoor map shows, changes floor and hides.
 */
public interface OnIndoorStateListener {
    void onIndoorShow(IndoorBuilding indoorBuilding);

    void onIndoorChange(IndoorBuilding indoorBuilding);

    void onIndoorHide(IndoorBuilding indoorBuilding);
}
