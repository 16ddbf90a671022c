package com.sankuai.meituan.pai.model.datarequest.mall.request;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.sankuai.meituan.pai.base.ExceptionAwareLoader;
import com.sankuai.meituan.pai.model.datarequest.DataSource;
import com.sankuai.meituan.pai.model.datarequest.street.model.StreetPoiPrice;

/**
 * What a new point's photos pay at a place (microdegrees): GET
 * {server}/mall/price?lat=...&lon=..., answered with {"data": StreetPoiPrice}.
 */
public class PoiPriceRequest extends MallDataRequest<StreetPoiPrice> {

    public PoiPriceRequest(int lat, int lon) {
        super("/mall/price?lat=" + lat + "&lon=" + lon, StreetPoiPrice.class);
    }

    /** A loader of the prices at the place that the arguments hold ("lat", "lon"). */
    public static Loader<StreetPoiPrice> newLoader(Context context, Bundle args) {
        final int lat = args.getInt("lat");
        final int lon = args.getInt("lon");
        return new ExceptionAwareLoader<StreetPoiPrice>(context) {
            @Override
            protected StreetPoiPrice doLoad() throws Exception {
                return new PoiPriceRequest(lat, lon).execute(DataSource.NET);
            }
        };
    }
}
