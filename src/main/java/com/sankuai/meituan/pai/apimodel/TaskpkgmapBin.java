/*
 * Builds a GET request for the taskpkgmap endpoint, decoded with TaskPkgMapResult.DECODER, from
 * optional integer lat, lng, radius and zoom values.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.TaskPkgMapResult;

public final class TaskpkgmapBin extends BaseGetRequestBin {
    private final String apiUrl = "https://api.example/poi/paipai/task/taskpkgmap.bin";
    /**
     * These are Integer fields, so only whole-number coordinates can be sent.
     */
    public Integer lat;
    public Integer lng;
    private final Integer idempotency = 0;
    public Integer radius;
    private final Integer signature = 0;
    public Integer zoom;

    public TaskpkgmapBin() {
        this.protocolType = 1;
        this.decoder = TaskPkgMapResult.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        // lng is appended before lat, then radius and zoom, each only when set. Example: lat 3,
        // lng 4 and zoom 15 give "?lng=4&lat=3&zoom=15", and with nothing set the bare endpoint is
        // returned.
        android.net.Uri.Builder builder = Uri.parse("https://api.example/poi/paipai/task/taskpkgmap.bin").buildUpon();
        if (this.lng != null) {
            builder.appendQueryParameter("lng", this.lng.toString());
        }
        if (this.lat != null) {
            builder.appendQueryParameter("lat", this.lat.toString());
        }
        if (this.radius != null) {
            builder.appendQueryParameter("radius", this.radius.toString());
        }
        if (this.zoom != null) {
            builder.appendQueryParameter("zoom", this.zoom.toString());
        }
        return builder.toString();
    }
}
