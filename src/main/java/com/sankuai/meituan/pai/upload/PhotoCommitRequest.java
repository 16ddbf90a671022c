package com.sankuai.meituan.pai.upload;

import com.sankuai.meituan.pai.model.datarequest.commit.model.PhotoInfo;

import java.util.List;

/**
 * The photos of a saved point to upload and commit: the point's id, the commit type and the
 * photos (type, local path, hash).
 */
public class PhotoCommitRequest {

    private long poiId;
    private int type;
    private List<PhotoInfo> photos;

    public long getPoiId() {
        return poiId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotoInfo> photos) {
        this.photos = photos;
    }
}
