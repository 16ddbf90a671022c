package com.sankuai.meituan.pai.model.datarequest.mall.request;

import com.google.gson.reflect.TypeToken;
import com.sankuai.meituan.pai.model.datarequest.mall.model.StoreCategory;

import java.util.List;

/**
 * The kinds of store that may be recorded at a place (microdegrees): GET
 * {server}/mall/storecategory?lat=...&lon=..., answered with {"data": [StoreCategory ...]}.
 */
public class StoreCategoryRequest extends MallDataRequest<List<StoreCategory>> {

    public StoreCategoryRequest(int lat, int lon) {
        super("/mall/storecategory?lat=" + lat + "&lon=" + lon, new TypeToken<List<StoreCategory>>() {
        }.getType());
    }
}
