package com.sankuai.meituan.pai.more;

import android.content.Context;
import android.location.Location;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.sankuai.meituan.pai.model.status.StatusListener;

/**
 * The more page's location check: finds the city of a location and tells the listener whether
 * that city's offline map is missing (true) or downloaded (false). A location whose city can't be
 * found changes nothing.
 */
class Locator implements GeocodeSearch.OnGeocodeSearchListener {

    private final Context context;
    private final StatusListener listener;

    Locator(Context context, StatusListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    void locate(Location location) {
        if (location == null) {
            return;
        }
        // The same query as the offline map screen's: 200 m around the point, in map coordinates.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(location.getLatitude(),
                location.getLongitude()), 200, "autonavi");
        GeocodeSearch search = new GeocodeSearch(context);
        search.setOnGeocodeSearchListener(this);
        search.getFromLocationAsyn(query);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int code) {
        if (result == null || result.getRegeocodeAddress() == null
                || result.getRegeocodeAddress().getCityCode() == null) {
            return;
        }
        String cityCode = result.getRegeocodeAddress().getCityCode();
        OfflineMapManager manager = new OfflineMapManager(context, null);
        boolean downloaded = false;
        for (OfflineMapCity city : manager.getDownloadOfflineMapCityList()) {
            if (cityCode.equals(city.getCode())) {
                downloaded = true;
                break;
            }
        }
        manager.destroy();
        listener.onStatusChanged(!downloaded);
    }
}
