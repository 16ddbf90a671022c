package com.sankuai.meituan.pai.model.datarequest.commit.model;

import com.sankuai.meituan.model.JsonBean;

/**
 * A photo as a committed task sends it: its type and the photo's address.
 */
@JsonBean
public class CommitPhotoInfo {

    private int type;
    private String photo_url;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }
}
