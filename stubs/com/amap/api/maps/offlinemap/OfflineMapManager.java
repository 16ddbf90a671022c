/*
 * Stand-in for the AMap SDK (OfflineMapManager): the offline map catalogue and downloads come from the
 * vendor's server, which cannot be had: the catalogue is empty, nothing is downloaded, and a download
 * request fails with AMapException.
 */
package com.amap.api.maps.offlinemap;

import android.content.Context;

import com.amap.api.maps.AMapException;

import java.util.ArrayList;

public final class OfflineMapManager {

    private final OfflineMapDownloadListener listener;

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String name);

        void onCheckUpdate(boolean hasNew, String name);

        void onRemove(boolean success, String name, String describe);
    }

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.listener = listener;
    }

    public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
        return new ArrayList<>();
    }

    public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
        return new ArrayList<>();
    }

    public OfflineMapCity getItemByCityCode(String cityCode) {
        return null;
    }

    public void downloadByCityCode(String cityCode) throws AMapException {
        throw new AMapException("offline map service unavailable");
    }

    /**
     * Nothing is downloaded, so there is nothing to remove; the listener is told so.
     */
    public void remove(String name) {
        if (listener != null) {
            listener.onRemove(false, name, "not downloaded");
        }
    }

    public void pause() {
    }

    public void stop() {
    }

    public void destroy() {
    }
}
