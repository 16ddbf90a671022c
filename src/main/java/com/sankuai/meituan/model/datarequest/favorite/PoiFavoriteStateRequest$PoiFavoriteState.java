package com.sankuai.meituan.model.datarequest.favorite;

import com.sankuai.meituan.model.JsonBean;

/**
 * One favorite-state entry; the private constructor leaves creation to reflective JSON parsing.
 */
@JsonBean
class PoiFavoriteStateRequest$PoiFavoriteState {
    boolean collected;
    long poiId;

    private PoiFavoriteStateRequest$PoiFavoriteState() {}
}
