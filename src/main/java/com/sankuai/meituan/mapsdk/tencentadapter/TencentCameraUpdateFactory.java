/*
 * Builds the SDK's own camera updates on top of the Tencent engine's CameraUpdateFactory. Each
 * method follows one path: arguments in the SDK's model types go through ConvertUtils into Tencent
 * types, the matching Tencent factory method builds the update, and ConvertUtils.toCameraUpdate
 * wraps the result back into a CameraUpdate. The class keeps no state, so one instance can serve
 * any number of calls in any order.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import android.graphics.Point;
import android.support.annotation.NonNull;

import com.sankuai.meituan.mapsdk.maps.CameraUpdate;
import com.sankuai.meituan.mapsdk.maps.interfaces.ICameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;

/**
 * The Tencent engine's camera updates, made by name when the map type is MAP_TYPE_TENCENT.
 */
public class TencentCameraUpdateFactory implements ICameraUpdateFactory {

    public TencentCameraUpdateFactory() {
    }

    @Override
    public CameraUpdate newLatLngZoom(@NonNull LatLng latLng, float zoom) {
        // Only the LatLng needs converting; the zoom value goes to the Tencent factory unchanged,
        // so the Tencent engine interprets it.
        return ConvertUtils.toCameraUpdate(CameraUpdateFactory.newLatLngZoom(ConvertUtils.toTencentLatLng(latLng), zoom));
    }

    @Override
    public CameraUpdate newCameraPosition(@NonNull CameraPosition cameraPosition) {
        return ConvertUtils.toCameraUpdate(
                CameraUpdateFactory.newCameraPosition(ConvertUtils.toTencentCameraPosition(cameraPosition)));
    }

    @Override
    public CameraUpdate newLatLng(@NonNull LatLng latLng) {
        return ConvertUtils.toCameraUpdate(CameraUpdateFactory.newLatLng(ConvertUtils.toTencentLatLng(latLng)));
    }

    @Override
    public CameraUpdate newLatLngBounds(@NonNull LatLngBounds bounds, int padding) {
        // Only the bounds are converted, and the padding is handed to the Tencent factory as it
        // came.
        return ConvertUtils.toCameraUpdate(
                CameraUpdateFactory.newLatLngBounds(ConvertUtils.toTencentLatLngBounds(bounds), padding));
    }

    /**
     * The paddings come as left, right, top, bottom, like CameraUpdateFactory.newLatLngBoundsRect.
     */
    @Override
    public CameraUpdate newLatLngBoundsRect(@NonNull LatLngBounds bounds, int left, int right, int top, int bottom) {
        // The four paddings reach the Tencent call in the order they arrive, so a caller who
        // passes top before left swaps those sides without any error.
        return ConvertUtils.toCameraUpdate(CameraUpdateFactory.newLatLngBoundsRect(
                ConvertUtils.toTencentLatLngBounds(bounds), left, right, top, bottom));
    }

    @Override
    public CameraUpdate newLatLngBounds(@NonNull LatLngBounds bounds, int width, int height, int padding) {
        // Unlike the two-argument overload, this one also forwards width and height, unchanged,
        // together with the padding.
        return ConvertUtils.toCameraUpdate(CameraUpdateFactory.newLatLngBounds(
                ConvertUtils.toTencentLatLngBounds(bounds), width, height, padding));
    }

    @Override
    public CameraUpdate scrollBy(float xPixel, float yPixel) {
        // Pixel offsets need no conversion, so this method and the zoom methods below only wrap
        // the Tencent result.
        return ConvertUtils.toCameraUpdate(CameraUpdateFactory.scrollBy(xPixel, yPixel));
    }

    @Override
    public CameraUpdate zoomIn() {
        return ConvertUtils.toCameraUpdate(CameraUpdateFactory.zoomIn());
    }

    @Override
    public CameraUpdate zoomOut() {
        return ConvertUtils.toCameraUpdate(CameraUpdateFactory.zoomOut());
    }

    @Override
    public CameraUpdate zoomTo(float zoom) {
        return ConvertUtils.toCameraUpdate(CameraUpdateFactory.zoomTo(zoom));
    }

    @Override
    public CameraUpdate zoomBy(float amount) {
        return ConvertUtils.toCameraUpdate(CameraUpdateFactory.zoomBy(amount));
    }

    @Override
    public CameraUpdate zoomBy(float amount, @NonNull Point focus) {
        // The focus is an Android Point, a type both sides already share, so it is passed on
        // without ConvertUtils.
        return ConvertUtils.toCameraUpdate(CameraUpdateFactory.zoomBy(amount, focus));
    }
}
