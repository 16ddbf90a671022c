/*
 * Declares removal and id lookup for a heat layer; both may throw RemoteException.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.os.RemoteException;

public interface IHeatOverlay {

    void remove() throws RemoteException;

    String getId() throws RemoteException;
}
