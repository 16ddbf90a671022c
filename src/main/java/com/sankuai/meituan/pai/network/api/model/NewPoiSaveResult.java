/*
 * Holds a save result as a long zbPoiId and a list of StreetPoi entries named similars, both plain
 * fields with a getter and setter each.
 */
package com.sankuai.meituan.pai.network.api.model;

import com.sankuai.meituan.model.JsonBean;

import java.util.List;

@JsonBean
public class NewPoiSaveResult {

    private long zbPoiId;
    private List<StreetPoi> similars;

    public long getZbPoiId() {
        return zbPoiId;
    }

    public void setZbPoiId(long zbPoiId) {
        this.zbPoiId = zbPoiId;
    }

    public List<StreetPoi> getSimilars() {
        return similars;
    }

    public void setSimilars(List<StreetPoi> similars) {
        this.similars = similars;
    }
}
