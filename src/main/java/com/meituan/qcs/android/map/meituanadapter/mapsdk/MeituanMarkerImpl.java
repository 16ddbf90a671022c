/*
 * Presents an SDK marker through the adapter's BaseMarker type, forwarding most getters and
 * setters. It converts positions, icons, animations and rotate-icon interceptors between the two
 * models. A MarkerKeeper passed in at construction tracks the wrapper, and a main-looper Handler
 * runs icon changes on the main thread. A few methods compute on top of the SDK: setOffset shifts
 * the anchor, setToTop raises the z-index above the other markers, and startBounce replays an
 * emerge animation. Equality follows the wrapped marker.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.qcs.android.map.business.MarkerKeeper;
import com.meituan.qcs.android.map.model.BaseMarker;
import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.MarkerOptions;
import com.meituan.qcs.android.map.model.animation.Animation;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMarker;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.animation.EmergeAnimation;

class MeituanMarkerImpl extends BaseMarker {
    private Marker marker;

    private MeituanMapImpl map;

    private MarkerKeeper<Marker> keeper;

    private Handler handler;

    @Override
    public Object getOriginalObj() {
        return getMarker();
    }

    /**
     * Marker and keeper must be non-null. The handler is bound to the main looper whichever thread
     * constructs the wrapper.
     */
    MeituanMarkerImpl(MeituanMapImpl map, @NonNull Marker marker, @NonNull MarkerKeeper<Marker> markerKeeper, MarkerOptions markerOptions) {
        super(null);
        this.map = map;
        this.marker = marker;
        this.keeper = markerKeeper;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The wrapper leaves the keeper before the SDK marker is removed from the map.
     */
    @Override
    public void remove() {
        keeper.removeMarker(this);
        marker.remove();
    }


    @Override
    public Object getTag() {
        return marker.getObject();
    }

    @Override
    public void setTag(Object object) {
        marker.setObject(object);
    }

    @Override
    public String getKey() {
        return marker.getId();
    }

    @Override
    public LatLng getPosition() {
        return MeituanConvertUtils.fromSdkLatLng(marker.getPosition());
    }

    @Override
    public void setPosition(@NonNull LatLng latLng) {
        marker.setPosition(MeituanConvertUtils.toSdkLatLng(latLng));
    }

    @Override
    public String getTitle() {
        return marker.getTitle();
    }

    @Override
    public void setTitle(@NonNull String title) {
        marker.setTitle(title);
    }

    @Override
    public String getSnippet() {
        return marker.getSnippet();
    }

    @Override
    public void setSnippet(@NonNull String snippet) {
        marker.setSnippet(snippet);
    }

    @Override
    public void setAnchor(float anchorU, float anchorV) {
        marker.setAnchor(anchorU, anchorV);
    }

    @Override
    public boolean isDraggable() {
        return marker.isDraggable();
    }

    @Override
    public void setDraggable(boolean draggable) {
        marker.setDraggable(draggable);
    }

    /**
     * A window already on screen is refreshed rather than shown again, so a second call redraws
     * its content.
     */
    @Override
    public void showInfoWindow() {
        if (!isInfoWindowShown()) {
            marker.showInfoWindow();
        } else {
            marker.refreshInfoWindow();
        }
    }

    /**
     * Goes through showInfoWindow, so a hidden window is shown rather than left hidden.
     */
    public void refreshInfoWindow() {
        showInfoWindow();
    }

    @Override
    public void hideInfoWindow() {
        marker.hideInfoWindow();
    }

    @Override
    public boolean isInfoWindowShown() {
        return marker.isInfoWindowShown();
    }

    @Override
    public boolean isVisible() {
        return marker.isVisible();
    }

    public void setVisible(boolean visible) {
        marker.setVisible(visible);
    }

    @Override
    public float getRotation() {
        return marker.getRotation();
    }

    @Override
    public void setRotation(float v) {
        marker.setRotation(v);
    }

    /**
     * Unlike remove, only the SDK marker goes; the keeper is not told.
     */
    @Override
    public void recycle() {
        marker.remove();
    }

    /**
     * A null or unconvertible animation leaves the marker's current animation in place.
     */
    @Override
    public void startAnimation(Animation animation) {
        com.sankuai.meituan.mapsdk.maps.model.animation.Animation meituanAnim = MeituanAnimConvertUtils.convertAnimation(animation);
        if (meituanAnim != null) {
            marker.setAnimation(meituanAnim);
        }
    }

    /**
     * The SDK's z-index is truncated toward zero: 1.8 gives 1.
     */
    @Override
    public int getZIndex() {
        return (int) marker.getZIndex();
    }

    @Override
    public void setZIndex(float zindex) {
        marker.setZIndex(zindex);
    }

    public void setPositionByPixels(int dx, int dy) {
        marker.setPositionByPixels(dx, dy);
    }

    @Override
    public void setClickable(boolean clickable) {
        marker.setClickable(clickable);
    }

    @Override
    public boolean isInfoWindowEnable() {
        return marker.isInfoWindowEnable();
    }

    @Override
    public void setInfoWindowEnable(boolean enable) {
        marker.setInfoWindowEnable(enable);
    }

    /**
     * Passing null clears the SDK interceptor. Otherwise each angle the SDK asks about is passed
     * to the given interceptor, and the icon it returns is converted with MeituanConvertUtils
     * before going back to the SDK.
     */
    @Override
    public void setRotateIconInterceptor(final com.meituan.qcs.android.map.interfaces.Marker.IRotateIconInterceptor iRotateIconInterceptor) {
        if (iRotateIconInterceptor == null) {
            marker.setRotateIconInterceptor(null);
            return;
        }
        marker.setRotateIconInterceptor(new IMarker.IRotateIconInterceptor() {
            @Override
            public BitmapDescriptor interceptIcon(float v) {
                return MeituanConvertUtils.convertBitmapDescriptor(iRotateIconInterceptor.interceptIcon(v));
            }
        });
    }

    public void removeRotateIconInterceptor() {
        marker.removeRotateIconInterceptor();
    }

    @Override
    public int getInfoWindowOffsetY() {
        return marker.getInfoWindowOffsetY();
    }


    @Override
    public float getAnchorX() {
        return marker.getAnchorU();
    }

    @Override
    public float getAnchorY() {
        return marker.getAnchorV();
    }

    @Nullable
    @Override
    public com.meituan.qcs.android.map.interfaces.BitmapDescriptor getIcon() {
        return MeituanConvertUtils.fromSdkBitmapDescriptor(marker.getIcon());
    }

    /**
     * Returns at once for null. The bitmap is fetched and applied later on the main thread through
     * the handler, so getIcon called right after this can still return the old icon.
     */
    @Override
    public void setIcon(@NonNull final com.meituan.qcs.android.map.interfaces.BitmapDescriptor bitMapDescriptor) {
        if (bitMapDescriptor == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor meituanBMP =
                        BitmapDescriptorFactory.
                                fromBitmap(bitMapDescriptor.getBitmap(null));
                marker.setIcon(meituanBMP);
            }
        });
    }

    /**
     * Perspective maps to the SDK marker's select flag in both getter and setter.
     */
    @Override
    public boolean isPerspective() {
        return marker.isSelect();
    }

    @Override
    public void setPerspective(boolean select) {
        marker.setSelect(select);
    }


    /**
     * Moves the icon by the given pixels: the anchor shifts by the offset's share of the icon size.
     */
    @Override
    public void setOffset(int offsetX, int offsetY) {
        // Example: anchorU 0.5, offsetX 10 and icon width 40 give 0.5 - 10/40 = 0.25. Icons
        // without a positive width and height leave the anchor unchanged.
        BitmapDescriptor icon = marker.getIcon();
        if (icon == null || icon.getWidth() <= 0 || icon.getHeight() <= 0) {
            return;
        }
        marker.setAnchor(marker.getAnchorU() - (float) offsetX / icon.getWidth(),
                marker.getAnchorV() - (float) offsetY / icon.getHeight());
    }

    /**
     * Puts the marker above every other marker of the map.
     */
    @Override
    public void setToTop() {
        // Starts from the marker's own z-index and keeps the larger of it and each map marker's
        // z-index plus one. Example: own 3 with others at 5 and 2 gives max(3, 6, 3) = 6, and an
        // empty list keeps 3. The cast needs the map's original object to be an MTMap.
        float top = marker.getZIndex();
        for (Marker other : ((MTMap) map.getOriginalObj()).getMarkers()) {
            top = Math.max(top, other.getZIndex() + 1);
        }
        marker.setZIndex(top);
    }

    @Override
    public void setAlpha(float alpha) {
        marker.setAlpha(alpha);
    }

    @Override
    public float getAlpha() {
        return marker.getAlpha();
    }

    @Override
    public void setFlat(boolean flat) {
        marker.setFlat(flat);
    }

    @Override
    public boolean isFlat() {
        return marker.isFlat();
    }

    @Override
    public boolean isClickable() {
        return marker.isClickable();
    }

    /**
     * Lets the marker rise to its place again.
     */
    @Override
    public void startBounce() {
        // Each call sets a new EmergeAnimation at the marker's current position.
        marker.setAnimation(new EmergeAnimation(marker.getPosition()));
    }

    /**
     * Compares only the wrapped SDK markers, so two wrappers of the same marker are equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null || getClass() != object.getClass())
            return false;
        MeituanMarkerImpl that = (MeituanMarkerImpl) object;
        return marker.equals(that.marker);
    }

    @Override
    public int hashCode() {
        return marker.hashCode();
    }

    public Marker getMarker() {
        return marker;
    }
}
