/*
 * onCreateLoader shows the loading view and returns a loader that requests malls at the given
 * position. It converts each mall into a MallAggregatePoi with its position in degrees.
 * onLoadFinished hides the loading view and, when a list came back, replaces the activity's shared
 * aggregatePois with the malls filterWithinRadius keeps, then redraws.
 */
package com.sankuai.meituan.pai.mall;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.sankuai.meituan.pai.base.ExceptionAwareLoader;
import com.sankuai.meituan.pai.model.datarequest.mall.model.MallAggregatePoi;
import com.sankuai.meituan.pai.model.datarequest.mall.model.MallPoi;
import com.sankuai.meituan.pai.model.datarequest.mall.request.MallPoiRequest;
import com.sankuai.meituan.pai.model.datarequest.poi.PoiParams;

import java.util.ArrayList;
import java.util.List;

/**
 * The malls around the camera's target (args lat and lon in microdegrees) through MallPoiRequest;
 * those within the search radius become the map's markers. A failed load leaves the map as it was.
 */
class AggregatePoiLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<MallAggregatePoi>> {

    /**
     * Only one page is asked for, at offset 0 with size 20; no further pages are loaded here.
     */
    private static final int LIMIT = 20;

    private final MallPoiMapActivity activity;

    AggregatePoiLoaderCallbacks(MallPoiMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public Loader<List<MallAggregatePoi>> onCreateLoader(int id, final Bundle args) {
        activity.showLoading();
        return new ExceptionAwareLoader<List<MallAggregatePoi>>(activity) {
            @Override
            protected List<MallAggregatePoi> doLoad() throws Exception {
                PoiParams params = new PoiParams();
                // Bundle.getInt returns 0 for a missing key, so args without "lat" or "lon" query
                // at 0.
                params.setLocation(args.getInt("lat"), args.getInt("lon"));
                List<MallPoi> malls = new MallPoiRequest(getContext(), params, 0, LIMIT).execute(null);
                List<MallAggregatePoi> pois = new ArrayList<MallAggregatePoi>();
                if (malls != null) {
                    for (MallPoi mall : malls) {
                        MallAggregatePoi poi = new MallAggregatePoi();
                        poi.setPoiId(mall.getPoiId());
                        // Mall coordinates arrive in micro-degrees, and dividing by 1E6 gives
                        // degrees; for example, 39904200 becomes 39.9042.
                        poi.setLatitude(mall.getLatitude() / 1E6);
                        poi.setLongitude(mall.getLongitude() / 1E6);
                        poi.setDistance(mall.getDistance());
                        poi.setPointName(mall.getPointName());
                        poi.setAddress(mall.getAddress());
                        pois.add(poi);
                    }
                }
                return pois;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<MallAggregatePoi>> loader, List<MallAggregatePoi> pois) {
        activity.loadingView.setVisibility(View.GONE);
        // Null means no list came back, so the earlier markers stay as they were.
        if (pois == null) {
            return;
        }
        // Clearing before addAll replaces the set instead of merging it, so malls from an earlier
        // camera position do not linger. resetMap and refreshMarkers run only after the list holds
        // the new malls.
        activity.aggregatePois.clear();
        activity.aggregatePois.addAll(MallPoiMapActivity.filterWithinRadius(pois, activity.mapView));
        activity.resetMap();
        activity.refreshMarkers();
    }

    @Override
    public void onLoaderReset(Loader<List<MallAggregatePoi>> loader) {
    }
}
