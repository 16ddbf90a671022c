/*
 * Adapts a native map-SDK Marker to the IMarker interface. Most calls are forwarded unchanged to
 * the wrapped marker. Positions, icons and animations are converted between the SDK model types
 * and the native ones on the way in and on the way out. The position is cached: setPosition
 * records the value it applied, and getPosition reads from the marker only while nothing is
 * cached. Setters that convert input catch any exception and print its stack trace, so a failed
 * call leaves the marker unchanged and throws nothing to the caller.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import android.support.annotation.NonNull;

import com.sankuai.meituan.mapsdk.maps.interfaces.IMarker;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.animation.Animation;
import com.tencent.tencentmap.mapsdk.maps.model.AnimationListener;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

class TencentMarker implements IMarker {
    /**
     * The native marker that receives every forwarded call. It is set once in the constructor and
     * is also handed out by getNativeMarker.
     */
    private Marker marker;
    /**
     * SDK-side copy of the position. It stays null until setPosition succeeds or getPosition first
     * reads it from the marker. After that, getPosition returns this value and does not query the
     * marker again.
     */
    private LatLng position;

    TencentMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public void remove() {
        marker.remove();
    }

    @Override
    public void setRotation(float rotation) {
        marker.setRotation(rotation);
    }

    @Override
    public void setAnchor(float x, float y) {
        marker.setAnchor(x, y);
    }

    @Override
    public void setInfoWindowOffset(int x, int y) {
        // Any exception from the native call is printed and swallowed, so a failed offset leaves
        // the previous offset in place.
        try {
            marker.setInfoWindowOffset(x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setIcon(@NonNull BitmapDescriptor icon) {
        try {
            // A null icon is ignored despite the annotation. Otherwise the icon is rebuilt as a
            // native descriptor from its bitmap.
            if (icon != null) {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon.getBitmap()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPosition(@NonNull LatLng position) {
        try {
            // A null position is ignored and keeps the previous cache.
            if (position != null) {
                marker.setPosition(new com.tencent.tencentmap.mapsdk.maps.model.LatLng(position.latitude,
                    position.longitude));
                // The cache is written only after the native call returns. If the call throws, the
                // old cached position stays in place.
                this.position = position;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AnimConvertUtils turns the animation into the native one (alpha, emerge, rotate, scale, set,
     * translate). A null animation leaves the marker untouched and does not start anything.
     */
    @Override
    public void setAnimation(Animation animation) {
        try {
            if (animation != null) {
                // If the converter returns null (an animation type it does not handle), nothing is
                // set or started.
                com.tencent.tencentmap.mapsdk.maps.model.Animation anim = AnimConvertUtils.convertAnimation(animation);

                if (anim != null) {
                    // The duration is copied only when it is positive. A zero or negative duration
                    // keeps whatever duration the converted animation already has.
                    if (animation.getDuration() > 0) {
                        anim.setDuration(animation.getDuration());
                    }

                    if (animation.getInterpolator() != null) {
                        anim.setInterpolator(animation.getInterpolator());
                    }

                    // The SDK listener is bridged through an anonymous native listener that
                    // forwards the start and end callbacks one to one.
                    final Animation.AnimationListener listener = animation.getListener();
                    if (listener != null) {
                        anim.setAnimationListener(new AnimationListener() {
                            @Override
                            public void onAnimationEnd() {
                                listener.onAnimationEnd();
                            }

                            @Override
                            public void onAnimationStart() {
                                listener.onAnimationStart();
                            }
                        });
                    }

                    // Setting and starting happen together, so setAnimation also plays the
                    // animation. startAnimation can replay the one last set.
                    marker.setAnimation(anim);
                    marker.startAnimation();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTag(Object tag) {
        marker.setTag(tag);
    }

    @Override
    public void setTitle(@NonNull String title) {
        marker.setTitle(title);
    }

    @Override
    public void setVisible(boolean visible) {
        marker.setDraggable(visible);
    }

    @Override
    public Object getTag() {
        return marker.getTag();
    }

    @Override
    public void setAlpha(float alpha) {
        marker.setAlpha(alpha);
    }

    @Override
    public void setSnippet(@NonNull String snippet) {
        marker.setSnippet(snippet);
    }

    @Override
    public void setDraggable(boolean draggable) {
        marker.setVisible(draggable);
    }

    @Override
    public String getTitle() {
        return marker.getTitle();
    }

    @Override
    public void setFlat(boolean flat) {
        marker.setClickable(flat);
    }

    @Override
    public LatLng getPosition() {
        // This is the first read with nothing cached. The native coordinates are copied into a new
        // SDK LatLng and cached. For example, a marker at (39.9, 116.4) yields LatLng(39.9,
        // 116.4).
        if (position == null) {
            com.tencent.tencentmap.mapsdk.maps.model.LatLng txLatLng = marker.getPosition();
            position = new LatLng(txLatLng.latitude, txLatLng.longitude);
        }

        return position;
    }

    @Override
    public void setInfoWindowEnabled(boolean enabled) {
        marker.setInfoWindowEnable(enabled);
    }

    @Override
    public String getSnippet() {
        return marker.getSnippet();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another TencentMarker can be equal. Equality and hashCode both delegate to the
        // wrapped marker, so two wrappers around the same native marker are equal and hash alike.
        if (o == null || getClass() != o.getClass()) return false;

        TencentMarker that = (TencentMarker) o;

        return marker.equals(that.marker);
    }

    @Override
    public String getId() {
        return marker.getId();
    }

    @Override
    public boolean isDraggable() {
        return marker.isDraggable();   //同名
    }

    @Override
    public void showInfoWindow() {
        marker.showInfoWindow();   //同名
    }

    @Override
    public int hashCode() {
        return marker.hashCode();
    }

    @Override
    public void hideInfoWindow() {
        marker.hideInfoWindow();
    }

    @Override
    public void startAnimation() {
        marker.startAnimation();
    }

    @Override
    public boolean isInfoWindowShown() {
        return marker.isInfoWindowShown();   //同名
    }

    @Override
    public boolean isVisible() {
        return marker.isVisible();
    }

    @Override
    public void destroy() {
        // Same effect as remove: the native marker is removed from the map.
        marker.remove();
    }

    @Override
    public float getRotation() {
        return marker.getRotation();
    }

    @Override
    public boolean isFlat() {
        return marker.isInfoWindowEnable();
    }

    @Override
    public Object getNativeMarker() {
        // Gives callers direct access to the wrapped native marker.
        return this.marker;
    }

    @Override
    public void setZIndex(float zIndex) {
        marker.setZIndex(zIndex);
    }

    @Override
    public float getZIndex() {
        return marker.getZIndex();
    }

    @Override
    public void setClickable(boolean clickable) {
        marker.setClickable(clickable);
    }

    @Override
    public boolean isClickable() {
        return marker.isClickable();
    }

    @Override
    public float getAnchorU() {
        return marker.getAnchorU();
    }

    @Override
    public float getAnchorV() {
        return marker.getAnchorV();
    }

    @Override
    public BitmapDescriptor getIcon() {
        com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor icon = marker.getIcon();
        // A new SDK descriptor is built from the native bitmap on each call. The result is null
        // when the marker has no icon.
        return icon == null ? null : new BitmapDescriptor(icon.getBitmap());
    }

    @Override
    public boolean isInfoWindowEnabled() {
        return marker.isInfoWindowEnable();
    }

    @Override
    public void setPositionByPixels(int x, int y) {
        // Pins the marker to the screen pixel (x, y) through the native fixing point, instead of
        // to a geographic position.
        marker.setFixingPoint(x, y);
    }

    @Override
    public float getAlpha() {
        return marker.getAlpha();
    }
}
