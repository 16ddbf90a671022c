package com.sankuai.meituan.pai.util;

/**
 * A picture made ready to hand to a mini program: the processed file, its thumbnail, and the name
 * the mini program knows it by.
 */
public class ImageInfo {
    private String realPath = "";
    private String thumbPath = "";
    private String localId = "";

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }
}
