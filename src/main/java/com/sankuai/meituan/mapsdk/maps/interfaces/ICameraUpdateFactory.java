/*
 * Declares the ways to build a CameraUpdate. It can move the camera to a point, a point with a
 * zoom, a full camera position, or a bounds fit with padding. It can also pan by pixels or change
 * the zoom in steps, to a level, or by an amount.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.graphics.Point;
import android.support.annotation.NonNull;

import com.sankuai.meituan.mapsdk.maps.CameraUpdate;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

public interface ICameraUpdateFactory {

    CameraUpdate newLatLngZoom(@NonNull LatLng latLng, float zoom);

    CameraUpdate newCameraPosition(@NonNull CameraPosition cameraPosition);

    CameraUpdate newLatLng(@NonNull LatLng latLng);

    CameraUpdate newLatLngBounds(@NonNull LatLngBounds bounds, int padding);

    /**
     * Takes a separate padding for each side of the view, in the order left, right, top, bottom.
     */
    CameraUpdate newLatLngBoundsRect(@NonNull LatLngBounds bounds, int left, int right, int top, int bottom);

    /**
     * Takes the width and height that the bounds are fitted to, along with a single padding.
     */
    CameraUpdate newLatLngBounds(@NonNull LatLngBounds bounds, int width, int height, int padding);

    CameraUpdate scrollBy(float xPixel, float yPixel);

    CameraUpdate zoomIn();

    CameraUpdate zoomOut();

    CameraUpdate zoomTo(float zoom);

    CameraUpdate zoomBy(float amount);

    CameraUpdate zoomBy(float amount, @NonNull Point focus);

}
