package com.sankuai.meituan.pai.base;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.model.LatLng;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.poi.LocationMapActivity;

/**
 * 内嵌照相模块的基础Fragment，在照相功能之上增加定位状态和手动选点
 */
public class BaseTakePhotoLocationFragment extends BaseTakePhotoFragment {

    /**
     * The key strings do not match the field names, but save and restore must use the same
     * constants.
     */
    private static final String PARAM_LATLNG = "mLocation";
    private static final String PARAM_ADJUST_LATLNG = "mAdjustLocation";
    private static final String PARAM_LASTER_LATLNG = "mLocationState";
    private LatLng location;
    private LatLng adjustLocation;
    private int locationState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * 在界面按HOME键后，或界面旋转时，保存当前界面状态，其中包含定位信息
     *
     * @param outState 界面状态
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putParcelable(PARAM_LATLNG, location);
            outState.putParcelable(PARAM_ADJUST_LATLNG, adjustLocation);
            outState.putInt(PARAM_LASTER_LATLNG, locationState);
        }
    }

    /**
     * 恢复界面状态，其中包含定位信息
     *
     * @param savedInstanceState 界面状态
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // On a fresh start the bundle is null and the fields keep their defaults. A locationState
        // of 0 gives an empty hint and counts as not manual.
        if (savedInstanceState != null) {
            location = savedInstanceState.getParcelable(PARAM_LATLNG);
            adjustLocation = savedInstanceState.getParcelable(PARAM_ADJUST_LATLNG);
            locationState = savedInstanceState.getInt(PARAM_LASTER_LATLNG);
        }
    }

    protected int getLocationState() {
        return locationState;
    }

    /**
     * Any value outside 1–3 is stored as 1.
     */
    protected void setLocationState(int locationState) {
        switch (locationState) {
            case 1:
            case 2:
            case 3:
                this.locationState = locationState;
                break;
            default:
                this.locationState = 1;
                break;
        }
    }

    protected String getLocationHint() {
        String hint = "";
        switch (locationState) {
            case 1:
                hint = "";
                break;
            case 2:
                hint = getString(R.string.manual_location_need);
                break;
            case 3:
                hint = getString(R.string.manual_location_ok);
                break;
            default:
                hint = "";
                break;
        }
        return hint;
    }

    /**
     * States 2 and 3 count as manual; their hints differ in getLocationHint.
     */
    protected boolean isManualLocation() {
        switch (locationState) {
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    protected LatLng getAdjustLocation() {
        return adjustLocation;
    }

    protected void setAdjustLocation(LatLng adjustLocation) {
        this.adjustLocation = adjustLocation;
    }

    /**
     * 发起手动选点的请求
     */
    protected void startLocationPicker(int poiType, int request, Location mLocation) {
        if (getActivity() == null) {
            return;
        }
        // This local shadows the field location. Only the location passed in is sent to the
        // picker.
        LatLng location = null;
        if (mLocation != null) {
            location = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
        }
        LatLng adjustLocation = getAdjustLocation();
        Intent intent = new Intent(getActivity(), LocationMapActivity.class);
        // Each point is added as an extra only when it is non-null. The picker radius is always
        // 50.
        if (adjustLocation != null) {
            intent.putExtra("param_prev_latlng", adjustLocation);
        }
        if (location != null) {
            intent.putExtra("param_latlng", location);
        }
        float radius = 50f;
        intent.putExtra("param_radius", radius);

        intent.putExtra("param_poi_type", poiType);
        startActivityForResult(intent, request);
    }

}
