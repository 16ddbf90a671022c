/*
 * Home-screen map page that loads nearby POI markers around the camera and the device location,
 * opens task screens from markers and info windows, and shows a real-name authentication hint.
 * Camera moves that travel far enough or change zoom, a refresh tap, and the fragment becoming
 * visible all go through refreshMarkers. refreshMarkers clears the map and posts a delayed message
 * to mapHandler. updateCameraPosition runs the nearby search and stores the camera that later
 * moves are measured against. searchPois resets searchDistance from the visible radius, which in
 * turn sets how far the camera must move before the next reload. The camera, search distance and
 * hint flag are kept across recreation in the saved-state bundle.
 */
package com.sankuai.meituan.pai.home;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseMapFragment;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.base.util.LoginRedirectHelper;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.mine.userauth.api.UserAuthApi;
import com.sankuai.meituan.pai.model.IdentificationHint;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;
import com.sankuai.meituan.pai.personcenter.RealNameAuthActivity;
import com.sankuai.meituan.pai.poi.AggregatePoi;
import com.sankuai.meituan.pai.poi.PoiTypeListActivity;
import com.sankuai.meituan.pai.poi.api.NearbyPoiApi;
import com.sankuai.meituan.pai.steps.PoiTypeActivity;
import com.sankuai.meituan.pai.street.NewPoiSearchActivity;

import java.util.List;

/**
 * 首页的地图显示页
 */
public class HomeMapFragment extends BaseMapFragment {
    /**
     * Receives message 1, carrying the camera under "CameraPosition", from refreshMarkers, and
     * message 2 from scheduleMapRefresh. Each is posted 500 ms after the call.
     */
    private MapHandler mapHandler = new MapHandler(this);

    /**
     * Reference camera for onCameraChangeFinish. It is set at start-up, restored from state, or
     * replaced by updateCameraPosition.
     */
    private CameraPosition cameraPosition;
    /**
     * Compared against distances in meters. The default of 1000 means the camera must move more
     * than 500 m to trigger a reload.
     */
    private int searchDistance = 1000;

    private View authTips;
    private TextView authTitle;
    /**
     * Mirrors the hint's visibility so that it can be saved with the instance state.
     */
    private boolean isAuthHintShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setRefreshVisible(true);
        if (savedInstanceState == null) {
            // On a fresh start the reference camera is centered on the device's current location.
            Location location = RealTimeLocation.getInstance(getActivity()).getLocation();
            LatLng target = new LatLng(location.getLatitude(), location.getLongitude());
            cameraPosition = new CameraPosition.Builder().target(target).build();
        } else {
            // 获取Map的状态
            cameraPosition = savedInstanceState.getParcelable("mLastCameraPosition");
            searchDistance = savedInstanceState.getInt("mSearchDistance", 1000);
            isAuthHintShown = savedInstanceState.getBoolean("mIsShowAuthHint", false);
        }

        searchMainLayout.setVisibility(View.VISIBLE);

        authTips = view.findViewById(R.id.auth_tips);
        authTitle = (TextView) authTips.findViewById(R.id.text_title);

        // The three buttons share one listener that dispatches on view id.
        imageBtnLayout.setOnClickListener(buttonClickListener);
        searchLinearLayout.setOnClickListener(buttonClickListener);
        listBtnLayout.setOnClickListener(buttonClickListener);

    }

    @Override
    protected void checkUserProtocol() {
        super.checkUserProtocol();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("mLastCameraPosition", cameraPosition);
        outState.putInt("mSearchDistance", searchDistance);
        outState.putBoolean("mIsShowAuthHint", isAuthHintShown);
    }

    /**
     * 地图页上各按钮的点击处理
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.image_btn:
                    ((MainActivity) getActivity()).loadHomePics();
                    break;

                case R.id.search_linear_layout:
                    //点击搜索框
                    NewPoiSearchActivity.start(getActivity());
                    break;

                case R.id.list_btn:
                    //点击任务列表
                    Intent listIntent = new Intent(getActivity(), PoiTypeListActivity.class);
                    startActivity(listIntent);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 视角移动足够远或缩放变化时重新加载标记
     *
     * @param cameraPosition 视角位置
     */
    @Override
    public void onCameraChangeFinish(final CameraPosition cameraPosition) {
        super.onCameraChangeFinish(cameraPosition);
        // Nothing is compared until a reference camera exists.
        if (cameraPosition == null || this.cameraPosition == null) {
            return;
        }
        LatLng target = cameraPosition.target;
        // With searchDistance 1000, moving 600 m reloads (600 > 500). A zoom change of more than
        // 0.1 reloads even without movement.
        if (AMapUtils.calculateLineDistance(this.cameraPosition.target, target)
                > searchDistance / 2 ||
                Math.abs(this.cameraPosition.zoom - cameraPosition.zoom) > 0.1F) {
            refreshMarkers(cameraPosition);
        }
    }

    /**
     * 点击地图上的标记
     *
     * @param marker 地图上的标记
     * @return boolean
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Returns true to consume the click when the fragment is detached.
        if (getActivity() == null) {
            return true;
        }
        if (marker.getObject() instanceof AggregatePoi) {
            AggregatePoi poi = (AggregatePoi) marker.getObject();
            // Type 1 shows its info window and swaps in the selected icon; type 0 zooms the map in
            // on it. Any other type is consumed without action.
            if (1 == poi.getType()) {
                showPoiInfo(poi, true);
                setInfoWindowVisible(true);

                //地图上的点击情况
                View markerView = new View(getActivity());
                markerView.setBackgroundResource(getMarkerIcon(poi, true));

                marker.setIcon(BitmapDescriptorFactory.fromView(markerView));
                return super.onMarkerClick(marker);
            } else if (poi.getType() == 0) {
                changeZoom(toLatLng(poi), true);
            }
        }
        return true;
    }

    /**
     * @param latLng 经纬度
     */
    @Override
    public void onMapClick(final LatLng latLng) {
        super.onMapClick(latLng);
        setInfoWindowVisible(false);
    }

    @Override
    protected void onInfoWindowClick(final View view) {
        super.onInfoWindowClick(view);

        // Only info windows tagged with a TaskPoi open the task screen; the POI is passed under
        // "extra_poi".
        Object object = view.getTag();
        if (getActivity() != null && object instanceof TaskPoi) {
            TaskPoi poi = (TaskPoi) object;
            Intent intent = new Intent(getActivity(), PoiTypeActivity.class);
            intent.putExtra("extra_poi", poi);
            startActivity(intent);
        }
    }

    @Override
    protected void onRefreshClick() {
        super.onRefreshClick();
        // Reloads around wherever the camera is now, not the stored reference camera.
        refreshMarkers(getCameraPosition());
    }

    private void refreshMarkers(CameraPosition cameraPosition) {
        // Clears markers and the info window at once, while the search itself waits for the
        // delayed handler message.
        clearMarkers();
        setInfoWindowVisible(false);
        //更新中心定位位置
        showLocation(RealTimeLocation.getInstance(getActivity()).getLocation());
        // Removing the pending message first means that repeated calls within 500 ms end in a
        // single message carrying the latest camera.
        mapHandler.removeMessages(1);
        Message message = Message.obtain();
        message.what = 1;
        Bundle data = new Bundle();
        data.putParcelable("CameraPosition", cameraPosition);
        message.setData(data);
        mapHandler.sendMessageDelayed(message, 500L);
    }

    /**
     * @param latLonLeft  地图视角中心的经纬度
     * @param latLonRight 当前定位的经纬度
     */
    private void searchPois(final LatLng latLonLeft, final LatLng latLonRight) {
        if (getActivity() != null) {
            //显示搜索进度框
            setProgressVisible(true);
            // At maximum zoom the search asks for the non-"all" result set.
            boolean all = !(isMaxZoom());
            // 获取当前地图的可视距离
            searchDistance = (int) getSearchRadius() / 2;
            // 获取附近poi点
            NearbyPoiApi.searchNearby(getActivity(), searchDistance, all, latLonLeft.latitude,
                    latLonLeft.longitude, latLonRight.latitude, latLonRight.longitude, new ResultCallback<List<AggregatePoi>>() {
                        @Override
                        public void onSuccess(List<AggregatePoi> pois) {
                            // Both callbacks check getActivity() because the fragment may have
                            // been detached while the request ran.
                            if (getActivity() != null) {
                                setProgressVisible(false);
                                showPois(pois);
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (getActivity() != null) {
                                setProgressVisible(false);
                            }
                        }
                    });
        }
    }

    private void showPois(List<AggregatePoi> poiList) {
        if (poiList == null || getActivity() == null) {
            return;
        }
        // The map is cleared again because markers may have changed since the search began. The
        // device location marker is then re-added before the POIs.
        clearMarkers();
        showLocation(RealTimeLocation.getInstance(getActivity()).getLocation());
        if (!poiList.isEmpty()) {
            for (AggregatePoi poi : poiList) {
                addPoiMarker(poi);
            }
        } else {
            // An empty result only shows a toast; the map keeps just the location marker.
            Toast.makeText(getActivity(), getString(R.string.map_poi_none), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Searches around the given camera target and the current device location. It then stores that
     * camera as the new reference for distance and zoom checks. It does nothing while either
     * camera is null.
     */
    public void updateCameraPosition(final CameraPosition cameraPosition) {
        if (this.cameraPosition == null || cameraPosition == null) {
            return;
        }
        Location location = RealTimeLocation.getInstance(getActivity()).getLocation();
        LatLng target = new LatLng(location.getLatitude(), location.getLongitude());
        searchPois(cameraPosition.target, target);
        this.cameraPosition = cameraPosition;
    }

    private void scheduleMapRefresh() {
        Message message = Message.obtain();
        message.what = 2;
        // Keeps at most one pending message 2.
        mapHandler.removeMessages(2);
        mapHandler.sendMessageDelayed(message, 500L);
    }

    public void checkAuthTips() {
        // Without a login token the hint is hidden and no request is made.
        if (TextUtils.isEmpty(getToken())) {
            setAuthTipsVisible(false);
        } else {
            UserAuthApi.getAuthMoneyInfo(getActivity(), new ResultCallback<IdentificationHint>() {
                @Override
                public void onSuccess(IdentificationHint userAuthMoneyInfo) {
                    if (userAuthMoneyInfo != null) {
                        if (userAuthMoneyInfo.needHint) {
                            // The hint's text names the reward.
                            authTitle.setText(userAuthMoneyInfo.hintContent);
                            setAuthTipsVisible(true);
                            // Tapping the hint opens the real-name authentication screen.
                            authTips.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(getActivity(), RealNameAuthActivity.class);
                                    startActivity(i);
                                }
                            });
                        } else {
                            setAuthTipsVisible(false);
                        }
                    } else {
                        // A null response, a response that needs no hint, and a failure all hide
                        // the hint.
                        setAuthTipsVisible(false);
                    }
                }

                @Override
                public void onFailure() {
                    setAuthTipsVisible(false);
                }
            });
        }
    }

    private void setAuthTipsVisible(boolean visible) {
        // Does nothing before the view exists, so the saved flag changes only when the view is
        // really updated.
        if (authTips != null) {
            authTips.setVisibility(visible ? View.VISIBLE : View.GONE);
            isAuthHintShown = visible;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible, the fragment runs the login redirect, reloads around the stored
        // camera, and posts message 2 to the map handler.
        if (!hidden) {
            LoginRedirectHelper.redirectToLogin(getActivity());
            refreshMarkers(cameraPosition);
            scheduleMapRefresh();
        }
    }

}
