package com.sankuai.meituan.model.datarequest.poi.album;

import com.sankuai.meituan.model.JsonBean;

import java.util.List;

/**
 * One part of a place's album: its pictures.
 */
@JsonBean
public class PoiAlbumPart {
    private List<PoiPic> imgs;

    public List<PoiPic> getImgs() {
        return imgs;
    }
}
