package com.sankuai.meituan.pai.model.datarequest.mall.request;

import com.google.gson.reflect.TypeToken;
import com.sankuai.meituan.pai.model.datarequest.mall.model.FloorVo;

import java.util.List;

/**
 * The stores of one mall, by floor: GET {server}/mall/storedetail?poiId=..., answered with
 * {"data": [FloorVo ...]}. No file names the path; it is a guess.
 */
public class StoreDetailRequest extends MallDataRequest<List<FloorVo>> {

    public StoreDetailRequest(int poiId) {
        super("/mall/storedetail?poiId=" + poiId, new TypeToken<List<FloorVo>>() {
        }.getType());
    }
}
