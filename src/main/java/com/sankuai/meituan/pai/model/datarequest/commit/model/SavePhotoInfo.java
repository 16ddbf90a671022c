package com.sankuai.meituan.pai.model.datarequest.commit.model;

import com.sankuai.meituan.model.JsonBean;

/**
 * A photo as a saved, not yet committed task keeps it: its type, local path and hash.
 */
@JsonBean
public class SavePhotoInfo {

    private int type;
    private String path;
    private String hash;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
