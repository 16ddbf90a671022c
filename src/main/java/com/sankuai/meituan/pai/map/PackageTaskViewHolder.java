/*
 * Loads task packages around the map's current center and draws each as a marker, adding an
 * outline polygon when the map is zoomed in far enough. onShow sends the request through this
 * class's bindClickListeners, which first aborts any still-pending request. packageHandler's
 * response clears the previous markers and outlines, then adds a marker per package through the
 * fragment and keeps the polygons in a local list for later removal. Tapping a marker that carries
 * a PkgTaskDo opens a package detail page through a deep-link intent.
 */
package com.sankuai.meituan.pai.map;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.MapView;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.mapsdk.maps.model.Polygon;
import com.sankuai.meituan.mapsdk.maps.model.PolygonOptions;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.TaskpkgmapBin;
import com.sankuai.meituan.pai.model.PkgTaskDo;
import com.sankuai.meituan.pai.model.RoadCoordinate;
import com.sankuai.meituan.pai.model.TaskPkgMapResult;

import java.util.LinkedList;
import java.util.List;

public class PackageTaskViewHolder extends BaseMapViewHolder implements MTMap.OnMarkerClickListener {

    /**
     * Holds the most recently sent request so the next send can abort it; it is not cleared when
     * the response arrives.
     */
    private MApiRequest pendingRequest = null;
    /**
     * Filled by addPolygon2 and emptied by removeOutlines.
     */
    private List<Polygon> polygons = new LinkedList<>();

    public PackageTaskViewHolder(@NonNull BaseMapFragment fragment, @NonNull MapView mapView, @NonNull View rootView) {
        super(fragment, mapView, rootView);
        // Runs this class's private initViews, which registers the marker click listener; the base
        // constructor has already run the base class's own initViews and bindClickListeners, since
        // private methods are not overridden.
        initViews();
    }

    @Override
    public void onShow() {
        super.onShow();
        // Calls this class's private bindClickListeners, which sends the package request rather
        // than binding any views.
        bindClickListeners();
    }

    @Override
    public void onMapReady() {
        super.onMapReady();
        ((TaskMapActivity) getHostActivity()).onMapReady();
    }

    private void initViews() {
        mapView.getMap().setOnMarkerClickListener(this);
    }

    private void bindClickListeners() {
        // The spinner stays visible until packageHandler reports finish or failure.
        setProgressVisible(true);
        LatLng latLng = mapView.getMap().getMapCenter();
        int radius = getSearchRadius();
        TaskpkgmapBin taskpkgmapBin = new TaskpkgmapBin();
        taskpkgmapBin.cacheType = CacheType.DISABLED;
        // coordinates are sent as micro-degrees
        taskpkgmapBin.lat = (int) (latLng.latitude * 1e06);
        taskpkgmapBin.lng = (int) (latLng.longitude * 1e06);
        // Zoom is truncated, e.g. 15.7 is sent as 15.
        taskpkgmapBin.zoom = (int) (mapView.getMap().getZoomLevel());
        taskpkgmapBin.radius = radius;
        // The previous request is aborted before pendingRequest is overwritten, since after that
        // its reference is gone and it can no longer be aborted.
        abortRequest(pendingRequest, packageHandler);
        pendingRequest = taskpkgmapBin.getRequest();
        fragment.execRequest(pendingRequest, packageHandler);
    }

    private ModelRequestHandler<TaskPkgMapResult> packageHandler = new ModelRequestHandler<TaskPkgMapResult>() {
        @Override
        public void onRequestFinish(MApiRequest mApiRequest, TaskPkgMapResult result) {
            // The raw request is cast to its typed form; the cast is unchecked.
            handleResult((MApiRequest<TaskPkgMapResult>) mApiRequest, result);
        }

        @Override
        public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
            // A failure only hides the spinner; markers and outlines from the last successful
            // response stay on the map.
            setProgressVisible(false);
        }

        public void handleResult(MApiRequest<TaskPkgMapResult> mApiRequest, TaskPkgMapResult result) {
            setProgressVisible(false);
            // Markers and outlines of an earlier response are removed first, so each response
            // replaces the last one's.
            fragment.clearMarkers();
            removeOutlines();
            // pkgTaskList must not be null. An empty list draws nothing.
            if (result.pkgTaskList.length > 0) {
                // Polygons are drawn only at zoom 15 or more, read when the response arrives
                // rather than when the request was sent; at 14.9 only markers appear.
                boolean isDrawPolygon = mapView.getMap().getZoomLevel() >= 15.0f;
                for (PkgTaskDo ptd : result.pkgTaskList) {
                    addMarker(ptd);
                    if (isDrawPolygon) addPolygon2(ptd);
                }
            }
        }
    };

    private void addMarker(PkgTaskDo ptd) {
        // Re-registers this holder as the marker click listener before each marker is added.
        initViews();
        MarkerOptions markerOptions = buildMarkerOptions(ptd);
        if (markerOptions != null) {
            fragment.addMarker(markerOptions, ptd);
        }
    }

    private MarkerOptions buildMarkerOptions(PkgTaskDo ptd) {
        if (ptd == null) return null;
        // The position comes from the package's lat and lng passed through fragment.toCoordinate,
        // the same conversion toLatLng uses for outline points.
        LatLng latLng = new LatLng(fragment.toCoordinate(ptd.lat), fragment.toCoordinate(ptd.lng));
        // Each marker inflates its own layout, fills it with the package's maximum cost and
        // sub-task count, and becomes the marker icon through BitmapDescriptorFactory.fromView.
        FrameLayout markerView = (FrameLayout) LayoutInflater.from(getHostActivity()).inflate(R.layout.view_pkg_task_point_layout, null);
        TextView moneyView = (TextView) markerView.findViewById(R.id.pkg_task_money);
        TextView numView = (TextView) markerView.findViewById(R.id.pkg_task_num);
        moneyView.setText(ptd.taskCost.maxValue);
        // pkg_marker_task_num is used as a format string with subTaskCnt as its only argument.
        numView.setText(String.format(getHostActivity().getResources().getString(R.string.pkg_marker_task_num), ptd.subTaskCnt));
        return new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(markerView));
    }

    private void addPolygon2(PkgTaskDo ptd) {
        PolygonOptions polygonOptions = buildPolygonOptions(ptd);
        if (polygonOptions != null) {
            Polygon polygon = mapView.getMap().addPolygon(polygonOptions);
            // Outlines are kept in this list so the next response and onDestroyView can remove
            // them. Markers go through the fragment instead.
            polygons.add(polygon);
        }
    }

    private PolygonOptions buildPolygonOptions(PkgTaskDo ptd) {
        // Returns null, so no outline is drawn, for a missing package, an absent or empty point
        // list, or a host with no context.
        if (ptd == null || ptd.geoPoints == null || ptd.geoPoints.length == 0 || getHostContext() == null) {
            return null;
        }
        PolygonOptions polygonOptions = new PolygonOptions();
        LinkedList<LatLng> latLngs = new LinkedList<>();
        // Points keep the server's order, which sets the polygon's vertex order.
        for (int i = 0; i < ptd.geoPoints.length; i++) {
            latLngs.addLast(toLatLng(ptd.geoPoints[i]));
        }
        polygonOptions.addAll(latLngs)
                .fillColor(getHostContext().getResources().getColor(R.color.color_alpha_8_29));
        polygonOptions.strokeWidth(1);
        polygonOptions.strokeColor(getHostContext().getResources().getColor(R.color.color_29A0E6));
        return polygonOptions;
    }

    private LatLng toLatLng(RoadCoordinate roadCoordinate) {
        return new LatLng(fragment.toCoordinate(roadCoordinate.lat), fragment.toCoordinate(roadCoordinate.lng));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // super clears the fragment's map first; then the outlines are removed and the list
        // emptied.
        removeOutlines();
    }

    private void removeOutlines() {
        // Each polygon is taken off the map before the list is cleared, so no outline from an
        // earlier response stays drawn.
        for (Polygon polygon : polygons) {
            polygon.remove();
        }
        polygons.clear();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Taps while detached, or on markers whose object is not a PkgTaskDo, open nothing.
        if (getHostActivity() != null && marker.getObject() instanceof PkgTaskDo) {
            //跳转至包详情页.
            Uri uri = Uri.parse("paidian://pkgdetail?taskId=" + ((PkgTaskDo) marker.getObject()).taskId);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            getHostActivity().startActivity(intent);
        }
        // Returning true marks every tap as handled, including those that open nothing.
        return true;
    }
}
