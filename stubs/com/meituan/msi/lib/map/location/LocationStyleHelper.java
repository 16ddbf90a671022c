/*
 * Stand-in for the MSI map library's location style (LocationStyleHelper): how a map shows its own place:
 * shown or not, with its accuracy circle or not, and the icon a page's script names ("iconPath").
 */
package com.meituan.msi.lib.map.location;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.gson.JsonObject;
import com.meituan.msi.lib.map.api.MapContext;
import com.meituan.msi.lib.map.utils.ImageUtils;
import com.meituan.msi.lib.map.view.map.MsiMapView;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.MyLocationStyle;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class LocationStyleHelper {

    private final MsiMapView mapView;
    private final JsonObject param;
    private final MapContext context;
    private boolean showAccuracy;
    // Picasso holds its targets weakly.
    private Target iconTarget;

    public LocationStyleHelper(MsiMapView mapView) {
        this(null, null, mapView);
    }

    public LocationStyleHelper(JsonObject param, MapContext context, MsiMapView mapView) {
        this.param = param;
        this.context = context;
        this.mapView = mapView;
    }

    public void setShowAccuracy(boolean showAccuracy) {
        this.showAccuracy = showAccuracy;
    }

    /** The style, and the icon when the param names one. */
    public void apply() {
        final MTMap map = mapView.getMtMap();
        if (map == null) {
            return;
        }
        map.setMyLocationStyle(new MyLocationStyle().circleShow(showAccuracy)
                .setLocationType(MyLocationStyle.LOCATION_TYPE_SHOW));
        if (param != null && param.has("iconPath") && context != null) {
            iconTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    map.setMyLocationIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            ImageUtils.getInstance(context.getContext()).loadBitmap(context, param.get("iconPath").getAsString(),
                    "locationIcon", iconTarget);
        }
    }

    public void showLocation() {
        if (mapView.getMtMap() != null) {
            mapView.getMtMap().setMyLocationEnabled(true);
        }
    }

    public void hideLocation() {
        if (mapView.getMtMap() != null) {
            mapView.getMtMap().setMyLocationEnabled(false);
        }
    }
}
