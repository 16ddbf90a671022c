package com.sankuai.meituan.pai.home;

import android.os.Handler;
import android.os.Message;

import com.amap.api.maps.model.CameraPosition;

import java.lang.ref.WeakReference;

/**
 * The home map's delayed work: message 1 searches around the camera position in its data
 * ("CameraPosition"), message 2 checks the real-name hint. The fragment is held weakly, so a
 * pending message does not keep a destroyed fragment.
 */
class MapHandler extends Handler {
    private final WeakReference<HomeMapFragment> fragmentRef;

    MapHandler(HomeMapFragment fragment) {
        fragmentRef = new WeakReference<HomeMapFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        HomeMapFragment fragment = fragmentRef.get();
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        switch (msg.what) {
            case 1:
                CameraPosition position = msg.getData().getParcelable("CameraPosition");
                fragment.updateCameraPosition(position);
                break;
            case 2:
                fragment.checkAuthTips();
                break;
            default:
                break;
        }
    }
}
