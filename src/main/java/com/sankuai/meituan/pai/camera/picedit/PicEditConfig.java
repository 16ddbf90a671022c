package com.sankuai.meituan.pai.camera.picedit;

/**
 * How the picture edit flow was entered: from a task package (with its id) or not. The street
 * scan sets it (the street scan's SweetPicStatusHelper); the shooting and success pages read it to
 * offer the way back.
 */
public class PicEditConfig {

    private static final PicEditConfig INSTANCE = new PicEditConfig();

    private boolean fromTaskPackage;
    private String taskPackageId;

    public static PicEditConfig getInstance() {
        return INSTANCE;
    }

    public boolean isFromTaskPackage() {
        return fromTaskPackage;
    }

    public String getTaskPackageId() {
        return taskPackageId;
    }

    public void setFromPkg(boolean fromTaskPackage) {
        this.fromTaskPackage = fromTaskPackage;
    }

    public void setPkgId(String taskPackageId) {
        this.taskPackageId = taskPackageId;
    }
}
