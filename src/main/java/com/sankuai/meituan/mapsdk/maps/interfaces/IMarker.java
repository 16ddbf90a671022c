/*
 * Declares what a map marker offers. It covers position, icon, anchor, rotation, alpha, z index,
 * title and snippet, a tag, dragging, clicking and visibility. It also covers an info window,
 * animation and removal. getNativeMarker hands back the engine's own marker object.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.support.annotation.NonNull;

import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.animation.Animation;

public interface IMarker extends IMapElement {
    /**
     * Gives the icon a marker shows when turned by an angle, in degrees.
     */
    interface IRotateIconInterceptor {
        BitmapDescriptor interceptIcon(float rotateAngle);
    }

    void setZIndex(float zIndex);

    float getZIndex();

    float getAlpha();

    void setClickable(boolean clickable);

    boolean isClickable();

    float getAnchorU();

    float getAnchorV();

    BitmapDescriptor getIcon();

    boolean isInfoWindowEnabled();

    /**
     * Pins the marker to a point of the screen, in pixels, whatever the camera does.
     */
    void setPositionByPixels(int x, int y);


    void remove();

    void setAnimation(Animation animation);

    void setIcon(@NonNull BitmapDescriptor bitmapDescriptor);

    void setPosition(@NonNull LatLng latlng);

    void setTag(Object obj);

    void setTitle(@NonNull String title);

    void setVisible(boolean visible);

    void setRotation(float rotation);

    void setAnchor(float anchorU, float anchorV);

    /**
     * Moves the info window from where it would otherwise sit by the given x and y offsets.
     */
    void setInfoWindowOffset(int offsetX, int offsetY);

    Object getTag();

    void setSnippet(@NonNull String snippet);

    void setDraggable(boolean draggable);

    void setAlpha(float alpha);

    String getTitle();

    void setFlat(boolean flat);

    LatLng getPosition();

    void setInfoWindowEnabled(boolean infoWindowEnable);

    String getSnippet();

    String getId();

    boolean isDraggable();

    void showInfoWindow();

    void hideInfoWindow();

    void startAnimation();

    /**
     * Reports whether the info window is showing now; isInfoWindowEnabled only says whether it may
     * show.
     */
    boolean isInfoWindowShown();

    boolean isVisible();

    void destroy();

    float getRotation();

    boolean isFlat();

    /**
     * Returns the engine's own marker; the return type is Object because its real type depends on
     * the backend.
     */
    Object getNativeMarker();
}
