/*
 * Stand-in for the AMap SDK (OfflineMapCity): one city's offline map package.
 */
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {

    private String city;
    private String code;
    private String province;
    private String url;
    private long size;
    private int state = OfflineMapStatus.PAUSE;
    private int completeCode;

    public String getCity() {
        return city;
    }

    public String getCode() {
        return code;
    }

    public String getProvince() {
        return province;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public int getState() {
        return state;
    }

    public int getcompleteCode() {
        return completeCode;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setCompleteCode(int completeCode) {
        this.completeCode = completeCode;
    }
}
