package com.sankuai.meituan.pai.model.datarequest.mall.request;

import com.sankuai.meituan.pai.model.datarequest.street.model.StreetPoiPrice;

/**
 * What a new point's photos pay at a place (microdegrees): GET
 * {server}/mall/price?lat=...&lon=..., answered with {"data": StreetPoiPrice}.
 */
public class PoiPriceRequest extends MallDataRequest<StreetPoiPrice> {

    public PoiPriceRequest(int lat, int lon) {
        super("/mall/price?lat=" + lat + "&lon=" + lon, StreetPoiPrice.class);
    }
}
