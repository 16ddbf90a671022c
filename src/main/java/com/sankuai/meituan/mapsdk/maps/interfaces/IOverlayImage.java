/*
 * Declares an image placed on the map at a LatLng. It has alpha, rotation, visibility and a tag,
 * and it can be removed or recycled. Several of its calls may throw RemoteException.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.os.RemoteException;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

public interface IOverlayImage {

    void remove() throws RemoteException;

    void setAlpha(float alpha) throws RemoteException;

    void setPosition(LatLng position) throws RemoteException;

    void setTag(Object tag);

    void setVisible(boolean visible) throws RemoteException;

    void recycle();

    void setRotation(float rotation);

    float getAlpha();

    float getRotation();

    String getId() throws RemoteException;

    LatLng getPosition() throws RemoteException;

    boolean isVisible() throws RemoteException;

    Object getTag();

}
