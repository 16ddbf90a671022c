package com.sankuai.meituan.model.datarequest.poi.album;

import com.sankuai.meituan.model.JsonBean;

import java.util.List;

/**
 * A picture of a place's album, with the URLs it is served under.
 */
@JsonBean
public class PoiPic {
    private List<String> url;

    public List<String> getUrl() {
        return url;
    }
}
