package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.os.Bundle;

import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

/**
 * A ground overlay on the map. On top of the common element calls, it carries an icon, a bearing,
 * bounds and a Bundle of extra info. The deprecated members describe the overlay through an
 * anchor, a position and a size in model units.
 */
public interface IGroundOverlay extends IMapElement {


    /**
         * Removes this object from the map.
         */
    @Override
    void remove();

    /**
     * Sets the image to place on the map.
     */
    void setIcon(BitmapDescriptor icon);

    /**
     * Gets the descriptor for this object's image
     *
     * @return the image
     */
    BitmapDescriptor getIcon();


    /**
     * Sets the bearing (rotation of the x-axis relative to east (positive x-axis) in degrees
     * clockwise).
     */
    void setBearing(float bearing);

    /**
     * Gets the bearing of this ground overlay.
     *
     * @return the bearing, in degrees
     */
    float getBearing();

    /**
     * Returns the bounds, if specified, for this ground overlay
     *
     * @return the bounds, or null if not specified.
     */
    LatLngBounds getBounds();

    /**
     * Sets the extra info for this object.
     *
     * @param extraInfo the extra info to set
     */
    void setExtraInfo(Bundle extraInfo);

    /**
     * Returns the horizontal anchor in normalized coordinates.
     */
    @Deprecated
    float getAnchorX();

    /**
     * Returns the vertical anchor in normalized coordinates.
     */
    @Deprecated
    float getAnchorY();

    /**
     * Returns the position of this ground overlay.
     */
    @Deprecated
    LatLng getPosition();

    /**
     * Sets the anchor of this object in normalized coordinates.
     */
    @Deprecated
    void setAnchor(float u, float v);

    /**
     * Sets the dimensions of this object in model units.
     */
    @Deprecated
    void setDimensions(float width, float height);

    /**
     * Sets this object's height in model units. Like the other size and anchor members, it is
     * marked deprecated.
     */
    @Deprecated
    void setHeight(float height);

    /**
     * Returns this object's height in model units.
     */
    @Deprecated
    double getHeight();

    /**
     * Returns this object's width in model units.
     */
    @Deprecated
    double getWidth();

    /**
     * This method returns a percentage value representing the transparency of this ground overlay.
     * @return the transparency of this ground overlay as a percentage value.
     */
    @Deprecated
    float getTransparency();

    /**
     * Sets the percentage to increase or decrease the transparency of this overlay.
     * @param transparency the desired transparency as a percentage
     */
    @Deprecated
    void setTransparency(float transparency);

    /**
     * Sets whether this GroundOverlay is visible.
     *
     * @param isVisible whether this ground overlay is visible
     */
    @Override
    void setVisible(boolean isVisible);

    /**
     * Returns the current visibility setting for this GroundOverlay.
     *
     * @return true if this GroundOverlay is visible
     */
    @Override
    boolean isVisible();


    /**
     * Sets the position at which to anchor this object's image.
     *
     * @param position the position to use for anchoring
     */
    @Deprecated
    void setPosition(LatLng position);

    /**
     * @param zIndex the z-ordering index for this geometry
     */
    @Override
    void setZIndex(float zIndex);


    /**
     * Gets the z-ordering index for this geometry.
     *
     * @return the currently set z index
     */
    @Override
    float getZIndex();

    /**
     * Returns the extra info for this object.
     *
     * @return extra data for this object
     */
    Bundle getExtraInfo();

    /**
     * Sets the bounds for this object.
     *
     * @param bounds the bounds to use
     */
    void setBounds(LatLngBounds bounds);

    /**
     * 获取overlay的id
     */
    @Override
    String getId();
}
