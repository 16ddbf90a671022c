/*
 * Wires the map screen's shared controls (locate, refresh, zoom in, zoom out) to a BaseMapFragment
 * and gives subclasses helpers that pass through to that fragment. The public constructor looks up
 * the views in rootView and then registers this object as their click listener, so all four views
 * must exist in the layout. onClick routes each view id to a fragment call, and the refresh path
 * reads the map's current center and zoom and hands them to the fragment. The map, camera and
 * onShow callbacks are empty hooks for subclasses to override.
 */
package com.sankuai.meituan.pai.map;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.MapView;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.map.interfaces.MapTaskViewHolder;

public class BaseMapViewHolder implements View.OnClickListener,MTMap.OnCameraChangeListener, MapTaskViewHolder {

    protected ImageView locateButton;
    protected ImageView refreshButton;
    protected RelativeLayout largeZoomLayout;
    protected RelativeLayout smallZoomLayout;
    protected View rootView;
    protected BaseMapFragment fragment;
    protected MapView mapView;
    protected ProgressBar progressBar;

    /**
     * The no-argument constructor is private, so instances can only be made through the public
     * constructor with a fragment, map and root view.
     */
    private BaseMapViewHolder() {
    }

    public BaseMapViewHolder(@NonNull BaseMapFragment fragment, @NonNull MapView mapView, @NonNull View rootView) {
        this.mapView = mapView;
        this.rootView = rootView;
        this.fragment = fragment;
        // initViews must run before bindClickListeners, which dereferences the fields it fills;
        // both are private, so a subclass's private methods of the same name do not replace them
        // here.
        initViews();
        bindClickListeners();
    }

    private void initViews() {
        locateButton = (ImageView) rootView.findViewById(R.id.map_loc_iv);
        refreshButton = (ImageView) rootView.findViewById(R.id.map_refresh_iv);
        largeZoomLayout = (RelativeLayout) rootView.findViewById(R.id.map_large_iv_rl);
        smallZoomLayout = (RelativeLayout) rootView.findViewById(R.id.map_small_iv_rl);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
    }

    private void bindClickListeners() {
        locateButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        largeZoomLayout.setOnClickListener(this);
        smallZoomLayout.setOnClickListener(this);
    }

    protected void setProgressVisible(boolean visible) {
        // A hidden progress bar is GONE and gives up its space, while setViewVisible below uses
        // INVISIBLE, which keeps the view's space in the layout.
        int v = visible ? View.VISIBLE : View.GONE;
        progressBar.setVisibility(v);
    }

    protected void setViewVisible(View view, boolean visible) {
        // A null view is ignored.
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_loc_iv:
                fragment.moveToMyLocation();
                break;
            case R.id.map_refresh_iv:
                refreshMapData();
                break;
            case R.id.map_large_iv_rl:
                fragment.changeCamera(CameraUpdateFactory.zoomIn(), true);
                break;
            case R.id.map_small_iv_rl:
                fragment.changeCamera(CameraUpdateFactory.zoomOut(), true);
                break;

        }
    }

    protected void refreshMapData() {
        // Center and zoom are read at click time, so the refresh covers whatever area the user is
        // currently looking at.
        fragment.refreshTasks(mapView.getMap().getMapCenter(), mapView.getMap().getZoomLevel());
    }


    protected FragmentActivity getHostActivity() {
        return fragment.getActivity();
    }

    protected Context getHostContext() {
        // Returns null when fragment is null; callers such as buildPolygonOptions check for that
        // before using resources.
        if (fragment != null) {
            return fragment.getContext();
        }
        return null;
    }

    protected void onHostPause() {
        fragment.pauseMap();
    }

    protected void onHostStop() {
        fragment.stopMap();
    }

    protected int getSearchRadius() {
        return fragment.getSearchRadius();
    }

    protected void abortRequest(MApiRequest request, RequestHandler handler) {
        // A null request means nothing was sent yet, so there is nothing to abort; the false flag
        // is passed unchanged to the service.
        if (request != null) {
            fragment.mapiService().abort(request, handler, false);
        }

    }

    @Override
    public void onDestroyView() {
        // Clears the map through the fragment; subclasses that draw their own overlays call super
        // and then remove those.
        if (fragment != null) {
            fragment.clearMap();
        }
    }

    @Override
    public void onMapReady() {

    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onMapResumed() {

    }

    @Override
    public void onMapPaused() {

    }
    @Override
    public void onMapMoving() {

    }

    @Override
    public void onMapIdle() {

    }

    public void onShow() {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }
}
