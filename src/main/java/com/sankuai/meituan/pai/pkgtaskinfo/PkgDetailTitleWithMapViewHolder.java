/*
 * Binds the header row of a package task detail list: title, price, address, either an
 * unclaimed-count badge or a progress bar with a movable can-submit marker, and a map showing the
 * package area and task markers. The constructor looks up every view and posts the map view on the
 * default EventBus. bindData fills the text, picks the badge or the progress bar, draws the area
 * polygon once, then calls updateMarkers. The polygon step stores bounds in a field that the
 * camera move reads, and updateProgress reads the pkgTaskDetail that bindData stores, so bindData
 * must run first.
 */
package com.sankuai.meituan.pai.pkgtaskinfo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.mapsdk.maps.model.PolygonOptions;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.model.PkgTaskDetail;
import com.sankuai.meituan.pai.model.PkgTaskDo;
import com.sankuai.meituan.pai.model.RoadCoordinate;
import com.sankuai.meituan.pai.model.Task;
import com.sankuai.meituan.pai.pkgtaskinfo.event.MapViewEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PkgDetailTitleWithMapViewHolder extends RecyclerView.ViewHolder {

    private PkgDetailMapView mapView;

    private TextView titleView;
    private TextView priceView;
    private TextView addressView;
    private TextView notGetNumView;
    private TextView doAndTotalNumView;

    private LinearLayout notGetNumContainer;
    private RelativeLayout progressContainer;
    private ProgressBar progressBar;
    private TextView triangleView;
    private TextView canSubmitTipView;

    /**
     * Markers now on the map, one per task from the last rebuild, each carrying its Task as its
     * object.
     */
    private List<Marker> markers;
    /**
     * Written by buildPolygonOptions and read right after by drawPolygon for the camera move.
     */
    private LatLngBounds bounds;
    private PkgTaskDetail pkgTaskDetail;

    /**
     * Limits the polygon and camera move to the first successful bind of this holder; later binds
     * leave the map area as it is.
     */
    private boolean polygonDrawn;

    public PkgDetailTitleWithMapViewHolder(View itemView) {
        super(itemView);

        mapView = itemView.findViewById(R.id.pkg_detail_map);

        titleView = itemView.findViewById(R.id.pkg_detail_title);
        priceView = itemView.findViewById(R.id.pkg_detail_price);
        addressView = itemView.findViewById(R.id.pkg_detail_address);
        notGetNumView = itemView.findViewById(R.id.pkg_detail_not_get_num);
        doAndTotalNumView = itemView.findViewById(R.id.pkg_detail_do_and_total_num);

        notGetNumContainer = itemView.findViewById(R.id.pkg_detail_not_get_num_container);
        progressContainer = itemView.findViewById(R.id.pkg_progress_container);

        triangleView = itemView.findViewById(R.id.pkg_detail_triangle);
        canSubmitTipView = itemView.findViewById(R.id.pkg_can_submit_tip);
        progressBar = itemView.findViewById(R.id.pkg_task_progress);

        markers = new ArrayList<>();
        // Posted at construction, before any bind, so subscribers get the map view as soon as the
        // row exists.
        postMapViewEvent();
    }

    private void postMapViewEvent() {
        EventBus.getDefault().post(new MapViewEvent(mapView));
    }

    public void bindData(PkgTaskDetail pkgTaskDetail, List<Task> wishList, int claimedTaskNum, boolean isTaskAllocated) {
        // A null detail leaves every view as it was, including content from an earlier bind.
        if (pkgTaskDetail == null) {
            return;
        }

        this.pkgTaskDetail = pkgTaskDetail;

        titleView.setText(pkgTaskDetail.pkgTask.taskName);
        priceView.setText(String.valueOf(pkgTaskDetail.pkgTask.taskCost.maxValue));
        addressView.setText(pkgTaskDetail.pkgTask.address);

        // Before allocation the row shows the package's sub-task count; after it, the progress
        // bar, with the wish list size as the to-do count.
        if (!isTaskAllocated) {
            notGetNumContainer.setVisibility(View.VISIBLE);
            notGetNumView.setText(String.valueOf(pkgTaskDetail.pkgTask.subTaskCnt));
            progressContainer.setVisibility(View.GONE);
        } else {
            notGetNumContainer.setVisibility(View.GONE);
            progressContainer.setVisibility(View.VISIBLE);
            updateProgress(wishList.size(), claimedTaskNum);
        }

        if (!polygonDrawn) {
            drawPolygon(pkgTaskDetail.pkgTask);
            polygonDrawn = true;
        }

        updateMarkers(wishList);
    }

    /**
     * Either refreshes icons in place or rebuilds every marker. Equal sizes are taken to mean the
     * same tasks, so only icons change: a marker whose task poiId matches the first wish-list
     * entry gets the selected icon, all others the default. Any size change removes every marker
     * and adds one per task in list order, the first selected. An empty list with no markers does
     * nothing.
     */
    public void updateMarkers(List<Task> wishList) {
        // 尝试 update
        if (wishList.size() == markers.size()) {
            //站在wishList的角度来update
            for (Marker marker : markers) {
                Task task = null;

                if (marker.getObject() instanceof Task) {
                    task = (Task) marker.getObject();
                }

                if (task != null && task.poiId == wishList.get(0).poiId) {//包含当前任务的marker
                    // A new MarkerOptions is built only to get a bitmap for the icon; its position
                    // is the marker's own.
                    marker.setIcon(createMarkerOptions(marker.getPosition(), getMarkerIcon(true)).getIcon());
                } else {
                    marker.setIcon(createMarkerOptions(marker.getPosition(), getMarkerIcon(false)).getIcon());
                }
            }
        } else {
            clearMarkers();
            for (int i = 0; i < wishList.size(); i++) {
                addMarker2(wishList.get(i), i == 0);
            }
        }
    }

    /**
     * The label shows done against the package's sub-task count, while the bar's maximum is to-do
     * plus done: 3 to-do and 5 done give max 8 and progress 5.
     */
    public void updateProgress(int todoNum, int doneNum) {
        int totalNum = pkgTaskDetail.pkgTask.subTaskCnt;

        doAndTotalNumView.setText(doneNum + "/" + totalNum);

        progressBar.setMax(todoNum + doneNum);
        progressBar.setProgress(doneNum);

        // Reaching the threshold enables the triangle and tip and shows the can-submit text; below
        // it the text carries the threshold count.
        if (doneNum >= pkgTaskDetail.pkgTask.subTaskThresholdCnt) {
            // 显示可提交tip
            triangleView.setEnabled(true);
            canSubmitTipView.setEnabled(true);
            canSubmitTipView.setText(canSubmitTipView.getContext().getResources().getString(R.string.pkg_task_can_submit));
        } else {
            triangleView.setEnabled(false);
            canSubmitTipView.setEnabled(false);
            canSubmitTipView.setText(canSubmitTipView.getContext().getResources().getString(R.string.pkg_finish_task_can_submit
                    , pkgTaskDetail.pkgTask.subTaskThresholdCnt));
        }

        // Posted so it runs after layout, when the bar, triangle and tip have measured widths;
        // read before layout they are zero.
        progressContainer.post(new Runnable() {
            @Override
            public void run() {
                //更新"可提交"部分的view的margin
                int progressWidth = progressBar.getWidth();
                int triangleWidth = triangleView.getWidth();
                int tipWidth = canSubmitTipView.getWidth();
                // The triangle's right edge sits at threshold over sub-task count of the bar
                // width, and both views are centred on it: threshold 6 of 10 on a 500 px bar gives
                // 300, so a 20 px triangle starts at 290 and a 120 px tip at 240.
                int triangleRight = (int) (pkgTaskDetail.pkgTask.subTaskThresholdCnt * progressWidth * 1.0 / pkgTaskDetail.pkgTask.subTaskCnt);
                int triangleStart = triangleRight - triangleWidth / 2;
                int tipStart = triangleRight - tipWidth / 2;
                // Only the tip is clamped to stay within the bar's width; the triangle is not.
                if (tipStart < 0) {
                    tipStart = 0;
                } else if (tipStart + tipWidth > progressWidth) {
                    tipStart = progressWidth - tipWidth;
                }

                RelativeLayout.LayoutParams tipLayoutParams = ((RelativeLayout.LayoutParams) canSubmitTipView.getLayoutParams());
                tipLayoutParams.setMarginStart(tipStart);
                canSubmitTipView.setLayoutParams(tipLayoutParams);

                RelativeLayout.LayoutParams triangleLayoutParams = ((RelativeLayout.LayoutParams) triangleView.getLayoutParams());
                triangleLayoutParams.setMarginStart(triangleStart);
                triangleView.setLayoutParams(triangleLayoutParams);
            }
        });
    }

    /**
     * Removes each marker from the map and destroys it before emptying the list, so no stale
     * marker stays drawn.
     */
    private void clearMarkers() {
        for (Marker marker : markers) {
            marker.remove();
            marker.destroy();
        }
        markers.clear();
    }

    /**
     * Converts the task's micro-degree coordinates, adds the marker, and stores the Task on it so
     * updateMarkers can match it by poiId later.
     */
    private void addMarker2(Task task, boolean selected) {
        MarkerOptions markerOptions = createMarkerOptions(new LatLng(microToDegrees(task.lat), microToDegrees(task.lng)), getMarkerIcon(selected));
        if (markerOptions != null) {
            Marker marker = mapView.getMap().addMarker(markerOptions);
            marker.setObject(task);
            markers.add(marker);
        }
    }

    /**
     * Renders the icon resource as the background of a fresh, unattached View and turns it into a
     * bitmap, falling back to the SDK default marker if that gives null. Returns null only for a
     * null position.
     */
    public MarkerOptions createMarkerOptions(LatLng latLng, int ico) {
        if (latLng == null) {
            return null;
        }

        View markerView = new View(mapView.getContext());
        markerView.setBackgroundResource(ico);

        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(markerView);
        if (bitmapDescriptor == null) {
            bitmapDescriptor = BitmapDescriptorFactory.defaultMarkerIcon();
        }

        int distance = 1;
        MarkerOptions options = new MarkerOptions();
        options.setPosition(latLng)
                .setIcon(bitmapDescriptor)
                .setAnchor(.5f, distance);
        return options;
    }

    /**
     * Adds the polygon, then fits the camera to the bounds that building it just stored, with
     * padding 200; with no points neither happens.
     */
    private void drawPolygon(PkgTaskDo pkgTaskDo) {
        PolygonOptions options = buildPolygonOptions(pkgTaskDo);
        if (options != null) {
            mapView.getMap().addPolygon(options);
            mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
        }
    }

    /**
     * Returns null for a missing package, missing points or zero points. Otherwise one pass
     * converts every point and tracks extremes in micro-degrees: top and left keep the smallest
     * latitude and longitude, bottom and right the largest. Points (lat 10, lng 20) and (lat 30,
     * lng 5) give corners (10, 5) and (30, 20), which become the bounds.
     */
    private PolygonOptions buildPolygonOptions(PkgTaskDo pkgTaskDo) {
        if (pkgTaskDo != null && pkgTaskDo.geoPoints != null && pkgTaskDo.geoPoints.length != 0) {
            PolygonOptions options = new PolygonOptions();
            LinkedList<LatLng> data = new LinkedList<>();

            int right = Integer.MIN_VALUE;
            int top = Integer.MAX_VALUE;
            int left = Integer.MAX_VALUE;
            int bottom = Integer.MIN_VALUE;
            for (int i = 0; i < pkgTaskDo.geoPoints.length; i++) {
                //矩形
                RoadCoordinate roadCoordinate = pkgTaskDo.geoPoints[i];
                if (top > roadCoordinate.lat) {
                    top = roadCoordinate.lat;
                }
                if (left > roadCoordinate.lng) {
                    left = roadCoordinate.lng;
                }
                if (bottom < roadCoordinate.lat) {
                    bottom = roadCoordinate.lat;
                }
                if (right < roadCoordinate.lng) {
                    right = roadCoordinate.lng;
                }

                data.add(toLatLng(pkgTaskDo.geoPoints[i]));
            }

            LatLngBounds.Builder builder = LatLngBounds.builder();
            builder.include(new LatLng(microToDegrees(top), microToDegrees(left)));
            builder.include(new LatLng(microToDegrees(bottom), microToDegrees(right)));
            bounds = builder.build();

            options.addPoints(data)
                .setFillColor(itemView.getContext().getResources().getColor(R.color.color_alpha_8_29));

            options.setStrokeWidth(1f);
            options.setStrokeColor(itemView.getContext().getResources().getColor(R.color.color_29A0E6));
            return options;
        }
        return null;
    }

    private LatLng toLatLng(RoadCoordinate coordinate) {
        return new LatLng(microToDegrees(coordinate.lat), microToDegrees(coordinate.lng));
    }

    /**
     * Coordinates are integers in millionths of a degree, so 39904200 becomes 39.9042.
     */
    public double microToDegrees(long microDegrees) {
        return microDegrees / 1e6;
    }

    public int getMarkerIcon(boolean selected) {
        return selected ? R.mipmap.icon_map_type_called : R.mipmap.icon_map_type_pai;
    }
}
