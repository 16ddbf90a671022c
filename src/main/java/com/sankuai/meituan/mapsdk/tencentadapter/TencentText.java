/*
 * Presents a native Marker as an IText label. Only removal, position, visibility, alpha, tag,
 * rotation and id reach the marker. The text, font, padding, typeface, stroke, z-index, object and
 * recycle setters are empty. Their getters return fixed values: null, 0 or -1. setRotate and
 * getRotate are separate from setRotation and getRotation. The first pair does nothing and reports
 * 0, while the second pair forwards to the marker. The position is cached the same way as in the
 * marker adapter.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import android.graphics.Typeface;
import android.os.RemoteException;

import com.sankuai.meituan.mapsdk.maps.interfaces.IText;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

class TencentText implements IText {
    private Marker marker;
    /**
     * The last position applied by setPosition, or the value read on the first getPosition call.
     * It stays null until then.
     */
    private LatLng position;

    TencentText(Marker marker) {
        this.marker = marker;
    }

    @Override
    public void remove() throws RemoteException {
        marker.remove();
    }

    @Override
    public void setRotate(float rotate) throws RemoteException {
    }

    @Override
    public void setFontColor(int color) throws RemoteException {

    }

    @Override
    public void setPadding(int horizontal, int vertical) throws RemoteException {
    }

    @Override
    public void setTypeface(Typeface typeface) throws RemoteException {

    }

    @Override
    public void setPosition(LatLng position) throws RemoteException {
        try {
            // Any exception from conversion or from the marker is printed and swallowed. The cache
            // below is updated only when both succeed.
            marker.setPosition(ConvertUtils.toLatLng(position));
            this.position = position;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setText(String text) throws RemoteException {
    }

    @Override
    public void setVisible(boolean visible) throws RemoteException {
        marker.setVisible(visible);
    }

    @Override
    public float getRotate() {
        // A fixed 0, independent of setRotate, which stores nothing.
        return 0;
    }

    @Override
    public void setStrokeColor(int color) throws RemoteException {

    }

    @Override
    public float getZIndex() {
        return 0;
    }

    @Override
    public String getId() throws RemoteException {
        return marker.getId();
    }

    @Override
    public LatLng getPosition() throws RemoteException {
        if (position == null) {
            // Read from the marker only while nothing is cached. Afterwards the cached value is
            // returned.
            position = ConvertUtils.toLatLng(marker.getPosition());
        }
        return position;
    }

    @Override
    public boolean isVisible() throws RemoteException {
        return marker.isVisible();
    }

    @Override
    public String getText() throws RemoteException {
        return null;
    }

    @Override
    public void setObject(Object object) {
    }

    @Override
    public void setZIndex(float zIndex) {
    }

    @Override
    public Object getObject() {
        return null;
    }

    @Override
    public void destroy() {
        // Has the same effect as remove.
        marker.remove();
    }

    @Override
    public int getFontSize() throws RemoteException {
        // A fixed -1, as also returned by getFontColor and getStrokeColor, because no font
        // settings are stored.
        return -1;
    }

    @Override
    public void setFontSize(int size) throws RemoteException {
    }

    @Override
    public int getFontColor() throws RemoteException {
        return -1;
    }

    @Override
    public int getStrokeColor() throws RemoteException {
        return -1;
    }

    @Override
    public int getBackgroundColor() throws RemoteException {
        return 0;
    }

    @Override
    public int getPadding() throws RemoteException {
        return 0;
    }

    @Override
    public Typeface getTypeface() throws RemoteException {
        return null;
    }

    @Override
    public String getTextContent() throws RemoteException {
        // Delegates to getText, so the result is always null.
        return getText();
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
    public void setTag(Object tag) {
        marker.setTag(tag);
    }

    @Override
    public Object getTag() {
        return marker.getTag();
    }

    @Override
    public void setRotation(float rotation) {
        marker.setRotation(rotation);
    }

    @Override
    public float getRotation() {
        return marker.getRotation();
    }

    @Override
    public void recycle() {
    }
}
