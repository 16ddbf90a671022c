package com.sankuai.meituan.pai.camera.scanstreet;

/**
 * What a street scan is for: the street task (its id and street name), the package number when
 * it comes from a task package, and whether the fast mode was asked for.
 */
public class ScanStreetConfig {
    private int taskId = -1;
    private String streetName;
    private String pkgNo;
    private boolean fastModel;

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public void setPkgNo(String pkgNo) {
        this.pkgNo = pkgNo;
    }

    public void setFastModel(boolean fastModel) {
        this.fastModel = fastModel;
    }
}
