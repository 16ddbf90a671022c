package com.sankuai.meituan.pai.opencamera.paicamera;

import com.meituan.poi.camera.anticheat.ImageBin;

/**
 * A normal camera's shot, with the device's recent fixes and where its location came from.
 */
public class PaiImageBin extends ImageBin {
    private String locationHistoryList = "";
    private String locationSource = "";

    public String getLocationHistoryList() {
        return locationHistoryList;
    }

    public void setLocationHistoryList(String locationHistoryList) {
        this.locationHistoryList = locationHistoryList;
    }

    public String getLocationSource() {
        return locationSource;
    }

    public void setLocationSource(String locationSource) {
        this.locationSource = locationSource;
    }
}
