/*
 * Shows tasks on a map: it puts the camera on the device location, requests the tasks around the
 * camera (loadMapTasks) and a paged list for the drawer (loadTaskList), and lets the user act on
 * markers. Tapping a marker does one of three things by task type: it opens an info panel, zooms
 * in one level, or fills the drawer with the marker's overlapTasks. Booking from the panel or the
 * drawer sends the same request but goes to different handlers, and the panel's countdown follows
 * the returned booking time. The lifecycle callbacks forward to the MapView and release the
 * timers, the handler and two whiteboard subscriptions. Those subscriptions' cancel and delete
 * messages set needRefresh, so onResume redraws the panel or the drawer. Shared fields such as
 * selectedTask, selectedMarker, infoViewHolder, page and groupIds link the click handlers, the
 * request handlers and the timers.
 */
package com.sankuai.meituan.pai.map;

import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.MapUtils;
import com.sankuai.meituan.mapsdk.maps.MapView;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.BookingpoiBin;
import com.sankuai.meituan.pai.apimodel.GettoptaskgroupsBin;
import com.sankuai.meituan.pai.apimodel.MapBin;
import com.sankuai.meituan.pai.apimodel.TasklistBin;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.widget.lin.ShopListDrawerView;
import com.sankuai.meituan.pai.base.widget.listview.HorizontalListView;
import com.sankuai.meituan.pai.data.WhiteBoard;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.map.adapter.HorizontalListViewAdapter;
import com.sankuai.meituan.pai.model.BookPoiResp;
import com.sankuai.meituan.pai.model.MapTask;
import com.sankuai.meituan.pai.model.MapTaskRes;
import com.sankuai.meituan.pai.model.Task;
import com.sankuai.meituan.pai.model.TaskListRes;
import com.sankuai.meituan.pai.model.TopTaskGroup;
import com.sankuai.meituan.pai.model.TopTaskGroupRes;
import com.sankuai.meituan.pai.taskinfo.TaskInfoActivity;
import com.sankuai.meituan.pai.util.DataConversionUtils;
import com.sankuai.meituan.pai.util.DipAndPxUtils;
import com.sankuai.meituan.pai.util.MApiUtils;
import com.sankuai.meituan.pai.util.PoiTimerUtils;
import com.sankuai.meituan.pai.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Description： 新地图界面
 */

public class OptimizeTaskMapFragment extends BaseMapFragment implements View.OnClickListener, MTMap.InfoWindowAdapter,
        MTMap.OnCameraChangeListener, MTMap.OnMapClickListener,
        MTMap.OnMapLoadedListener,
        MTMap.OnMarkerClickListener {

    /**
     * Inflated once in onCreateView. initViews and initInfoWindow find every child view through
     * it, so both depend on onCreateView having run first.
     */
    private View rootView;


    //***************************************   业务类型列表   ************************************************/
    private HorizontalListView typeList;

    /**
     * Created only when the group request returns at least one group; until then typeList has no
     * adapter.
     */
    private HorizontalListViewAdapter groupAdapter;//业务类型列表适配器
    TopTaskGroup[] topTaskGroups;


    private int mState = 0;


    /**
     * Group filter sent as groupids with every map and list request. It starts as an empty string
     * and is replaced in groupClickListener from the tapped group's childGroupIds.
     */
    public String groupIds = "";
    private ProgressBar progressBar;
    private RelativeLayout mapMainRt;
    private ImageView locIv;//重新定位
    private ImageView refreshIv;//刷新
    private ImageView largeIv;//放大
    private RelativeLayout largeIvRl;//放大
    private ImageView smallIv;//缩小
    private RelativeLayout smallIvRl;//缩小


    /**
     * *************************** 脚标Info Start ****************************************
     **/
    MapTask selectedTask;//已选择的任务
    /**
     * Set at the end of every onMarkerClick path, so the next tap can give this marker its closed
     * icon again before the new marker gets the open one.
     */
    private Marker lastMarker;//上一次点击的marker
    private BaseMapFragment.InfoViewHolder infoViewHolder = null;
    /**
     * One instance is shared by all tag label views. It is built on first use with a 7dp right
     * margin.
     */
    private LinearLayout.LayoutParams labelLayoutParams;

    /**
     * Marker whose task is shown in the info panel; bookRefreshHandler stores the updated task
     * back on it.
     */
    Marker selectedMarker;
    /**
     * Drives the countdown text in the info panel. startCountdown cancels and replaces it, so only
     * one timer writes to timeView at a time.
     */
    private CountDownTimer countDownTimer;
    /**
     * Repeating timer created by startAutoRefresh; onDestroy cancels it and clears it.
     */
    private CountDownTimer autoRefreshTimer;
    private Subscription clickSubscription, deleteSubscription;
    /**
     * *************************** 脚标Info End ****************************************
     **/

    /*************************************** 地图信息获取Start*********************************************/
    private List<Task> tasks = new ArrayList<>();
    /**
     * Next page to request in loadTaskList. reloadTaskList resets it to 1, and setTaskListData
     * advances it only after a non-empty page.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Radius given to MapHelper.getScreenCorners to size the first camera bounds in
     * moveToLocation.
     */
    private int mapRadiusMeters = 1953;
    //************************************** 地图信息获取End***********************************************/

    private boolean needRefresh = false;//是否刷新列表数据


    /**
     * The MapView must receive onCreate with the saved state before it is used. The later
     * callbacks forward onStart, onResume, onPause, onStop, onSaveInstanceState and onDestroy to
     * it in the same lifecycle order.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 在Fragment中创建MapView对象
        rootView = inflater.inflate(R.layout.fragment_task_map, container, false);
        mapView = (MapView) rootView.findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);
        return rootView;
    }


    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * initViews must run first because bindListeners attaches listeners to the views it finds and
     * creates mapHandler. moveToLocation then places the camera, and the group request goes out
     * last.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        setupMap();
        bindListeners();
        moveToLocation();
        // 加载业务接口
        loadTopTaskGroups();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
        // Runs once, before the next draw, when the MapView has its laid-out position and size. It
        // stores the left and top edges in centerX and centerY and the size in viewWidth and
        // viewHeight, then removes itself. Returning true lets that draw go ahead.
        mapView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // 获取MapView的坐标
                        centerX = mapView.getLeft();
                        centerY = mapView.getTop();

                        viewWidth = mapView.getWidth();
                        viewHeight = mapView.getHeight();

                        mapView.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // needRefresh is set only by the whiteboard subscriptions. If a task open in the panel was
        // deleted (type -1), the map refocuses on the current camera; if its booking was
        // cancelled, showTaskInfo redraws the panel. With no panel open, the drawer is told
        // instead.
        if (needRefresh) {
            if(panelState == 1 && selectedTask != null){
                if(selectedTask.type == -1){
                    focusOnPoint(mapView.getMap().getCameraPosition().target, this.mapView.getMap().getZoomLevel());
                }else{
                    showTaskInfo(selectedTask);
                }
            }else if(drawerView != null){
                drawerView.setOnClickMap();
            }
            ((TaskMapActivity) getActivity()).loadFrontCount();
        }
        // Cleared on every resume, so any number of messages lead to at most one refresh.
        needRefresh = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes so whiteboard messages stop reaching this fragment's fields once it is
        // destroyed.
        if (null != clickSubscription && !clickSubscription.isUnsubscribed()) {
            clickSubscription.unsubscribe();
        }
        if (null != deleteSubscription && !deleteSubscription.isUnsubscribed()) {
            deleteSubscription.unsubscribe();
        }
        // Any Error thrown by MapView.onDestroy is caught and ignored so the cleanup below still
        // runs.
        try {
            mapView.onDestroy();
        } catch (Error e) {

        }

        // Pending messages and callbacks are removed before the reference is dropped, so none of
        // them run after destruction.
        mapHandler.removeCallbacksAndMessages(null);
        mapHandler = null;
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if(autoRefreshTimer != null){
            autoRefreshTimer.cancel();
            autoRefreshTimer = null;
        }
    }


    /**
     * Also initialises the drawer with the context; this must happen before bindListeners sets its
     * callbacks and height.
     */
    private void initViews() {
        mapMainRt = (RelativeLayout) rootView.findViewById(R.id.map_main_rt);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        typeList = (HorizontalListView) rootView.findViewById(R.id.type_list);
        locIv = (ImageView) rootView.findViewById(R.id.map_loc_iv);
        refreshIv = (ImageView) rootView.findViewById(R.id.map_refresh_iv);
        largeIv = (ImageView) rootView.findViewById(R.id.map_large_iv);
        largeIvRl = (RelativeLayout) rootView.findViewById(R.id.map_large_iv_rl);
        smallIv = (ImageView) rootView.findViewById(R.id.map_small_iv);
        smallIvRl = (RelativeLayout) rootView.findViewById(R.id.map_small_iv_rl);

        drawerView = (ShopListDrawerView) rootView.findViewById(R.id.map_drawer_view);
        drawerView.init(getContext());
    }

    /**
     * Turns off the my-location layer, zoom controls, tilt and rotation, and turns on the scale
     * bar. Zooming goes through the fragment's own buttons and applyCamera instead.
     */
    private void setupMap() {
        mapView.getMap().setMyLocationEnabled(false);
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
        mapView.getMap().getUiSettings().setTiltGesturesEnabled(false);
        mapView.getMap().getUiSettings().setRotateGesturesEnabled(false);
        mapView.getMap().getUiSettings().setScaleControlsEnabled(true);
        mapView.getMap().getUiSettings().setLogoPosition(1);
    }

    private void bindListeners() {
        mapHandler = new BaseMapFragment.MapHandler(this);
        locIv.setOnClickListener(this);
        refreshIv.setOnClickListener(this);
        largeIv.setOnClickListener(this);
        largeIvRl.setOnClickListener(this);
        smallIvRl.setOnClickListener(this);
        smallIv.setOnClickListener(this);
        mapView.getMap().setOnCameraChangeListener(this);
        mapView.getMap().setOnMapLoadedListener(this);
        mapView.getMap().setOnMarkerClickListener(this);
        mapView.getMap().setOnMapClickListener(this);
        // post defers reading mapMainRt's height until after layout, when it is no longer zero.
        mapMainRt.post(new Runnable() {
            @Override
            public void run() {
                drawerView.setmExpandHeight(mapMainRt.getHeight());
            }
        });

        // Load-more continues from the current page without resetting it. A POI tap in the drawer
        // books through bookPoi, whose handler updates the drawer rather than the panel.
        drawerView.setmObjectMoreOnClick(new ShopListDrawerView.ObjectMoreOnClick() {
            @Override
            public void onLoadMore() {
                loadTaskList();
            }

            @Override
            public void onPoiClick(int postId) {
                bookPoi(postId);
            }
        });

        // 添加监听白板消息
        clickSubscription = WhiteBoard.getInstance().getObservable("MES_SEND_CANCELTASK").subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // Only Integer payloads are handled and read as a poi id; any other payload is
                // ignored. needRefresh makes the next onResume apply the change on screen.
                if(o instanceof Integer){
                    Log.e("e", "数据接受成功！！");
                    needRefresh = true;
                    int poiId = (int) o;
                    // While the info panel shows the cancelled task, only that task's booking
                    // fields are cleared. Otherwise the cancellation goes to the drawer list.
                    if(panelState == 1 && selectedTask != null && selectedTask.poiId == poiId){
                        // With both fields zero, showTaskInfo skips the deadline calculation and
                        // open is false. For example, expiredTime 0 gives now < 0 false, so the
                        // booking button shows and the countdown hides.
                        selectedTask.bookingTimeRemain = 0;
                        selectedTask.expiredTime = 0;
                    }else if(drawerView != null){
                        drawerView.clearBooking(poiId);
                    }
                }
            }
        });

        deleteSubscription = WhiteBoard.getInstance().getObservable("MES_SEND_DELETETASK").subscribe(new Action1() {
            @Override
            public void call(Object o) {
                if(o instanceof Integer){
                    Log.e("e", "数据接受成功！！");
                    needRefresh = true;
                    int poiId = (int) o;
                    // Marking the open task with type -1 makes onResume refocus the map instead of
                    // redrawing a deleted task; otherwise the drawer drops the task.
                    if(panelState == 1 && selectedTask != null && selectedTask.poiId == poiId){
                        selectedTask.type = -1;
                    }else if(drawerView != null){
                        drawerView.removeTask(poiId);
                    }
                }
            }
        });
    }


    /**
     * 跳转到指定位置
     */
    private void moveToLocation() {
        //定位起点
        Location location = RealTimeLocation.getInstance(getContext()).getLocation();
        // Stored in the inherited targetLatLng, which onCameraChangeFinish later measures distance
        // from.
        targetLatLng = new LatLng(location.getLatitude(), location.getLongitude());

        LatLng[] latLngs = MapHelper.getScreenCorners(getActivity(), targetLatLng, mapRadiusMeters);
        // The camera moves only when exactly two non-null corners come back; updateLocation runs
        // in either case.
        if (latLngs.length == 2 && latLngs[0] != null && latLngs[1] != null) {
            applyCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(latLngs[0], latLngs[1]), 0), true);
        }
        updateLocation(location);
    }


    /******************* 地图默认脚标信息 Start**************************/

    /**
     * 填充marker上部的view
     */
    @Override
    @Nullable
    public View getInfoWindow(Marker marker) {
        // Returns null for every marker; task details go in panelView, built by initInfoWindow.
        return null;
    }

    @Override
    @Nullable
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * ************************** 业务类型 Start*****************************
     **/
    @Override
    public void onClick(View view) {
        // initInfoWindow also registers panelView with this listener; its id matches no case, so a
        // tap on the panel does nothing here.
        switch (view.getId()) {
            case R.id.map_loc_iv://重定位
                moveToCurrentLocation();
                break;
            case R.id.map_refresh_iv://更新数据
                // Refresh keeps the current camera target and zoom and hands them to focusOnPoint.
                focusOnPoint(mapView.getMap().getCameraPosition().target, this.mapView.getMap().getZoomLevel());
                break;
            case R.id.map_large_iv://放大
            case R.id.map_large_iv_rl:
                applyCamera(CameraUpdateFactory.zoomIn(), true);
                break;
            case R.id.map_small_iv://缩小
            case R.id.map_small_iv_rl:
                applyCamera(CameraUpdateFactory.zoomOut(), true);
                break;
        }
    }

    /**
     * Requires infoViewHolder to be set, which onMarkerClick does through initInfoWindow before
     * the first call. A null task changes nothing.
     */
    protected void showTaskInfo(MapTask task) {
        if (task != null) {
            if (null != task.tags && task.tags.length > 0) {//标签
                // Old labels are removed first so that repeated calls for the same or another task
                // do not stack tags.
                infoViewHolder.container.removeAllViews();
                infoViewHolder.container.setVisibility(View.VISIBLE);
                for (int i = 0; i < task.tags.length; i++) {
                    View labelView = LayoutInflater.from(getActivity()).inflate(R.layout.view_label, null);
                    TextView labelTv = (TextView) labelView.findViewById(R.id.label_tv);
                    labelTv.setText(task.tags[i].name);
                    if (null == labelLayoutParams) {
                        labelLayoutParams = new LinearLayout.LayoutParams(LinearLayout
                                .LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        labelLayoutParams.rightMargin = DipAndPxUtils.dip2px(getActivity(), 7.0F);
                    }
                    labelView.setLayoutParams(labelLayoutParams);
                    infoViewHolder.container.addView(labelView);
                }
            } else {
                infoViewHolder.container.setVisibility(View.GONE);
            }

            // Turns the remaining seconds into an absolute deadline only once, while expiredTime
            // is still 0. For example, bookingTimeRemain 300 gives a deadline 300000 ms from now,
            // and later calls keep that deadline instead of restarting it.
            if (task.bookingTimeRemain > 0  && task.expiredTime == 0) {
                task.expiredTime = task.bookingTimeRemain * 1000 + System.currentTimeMillis();
            }

            infoViewHolder.titleView.setText(task.pointName);//标题
            infoViewHolder.subtitleView.setText(DataConversionUtils.getStringPrice(task.minPrice, task.maxPrice));//赏金
            double lat = nanosToMillis(task.lat);
            double lng = nanosToMillis(task.lng);
            LatLng taskLatLng = new LatLng(lat, lng);
            LatLng currentLatLng;
            Location location = RealTimeLocation.getInstance(getActivity()).getLocation();
            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            // Distance from the task to the device's current location, formatted by
            // StringUtils.getDis and shown before the address.
            double distance = distanceBetween(taskLatLng, currentLatLng);//距离
            infoViewHolder.priceView.setText("距您" + StringUtils.getDis(distance) + "  " + task.address);//地址

            // open means the deadline is still in the future: the countdown shows and the booking
            // button hides; otherwise the reverse.
            boolean open = System.currentTimeMillis() < task.expiredTime;

            infoViewHolder.statusView.setVisibility(open ? View.GONE : View.VISIBLE);// 是否开放预约

            infoViewHolder.timeView.setVisibility(open ? View.VISIBLE : View.GONE);
            infoViewHolder.timeView.setText(open ? "剩余" + PoiTimerUtils.getLeftTimeStr(task.expiredTime - System.currentTimeMillis()) : "");
            startCountdown(task.expiredTime);

            // All three listeners are replaced on every call and capture this task. The status
            // view books through bookTaskAndRefresh, countView opens the location map and
            // distanceView opens the detail screen.
            infoViewHolder.statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bookTaskAndRefresh((int) task.poiId);
                }
            });

            infoViewHolder.countView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLocationMap(task);
                }
            });

            infoViewHolder.distanceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openTaskDetail(task);
                }
            });

        }

    }

    /**
     * 显示Marker上面的细节界面
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Without an activity, or when the marker's object is not a MapTask, the marker is only
        // recorded and the tap is consumed.
        if (getActivity() == null) {
            lastMarker = marker;
            return true;
        }
        if (!(marker.getObject() instanceof MapTask)) {
            lastMarker = marker;
            return true;
        }
        MapTask task = (MapTask)marker.getObject();
        // A type 0 marker opens the info panel for its task. infoViewHolder is built lazily on the
        // first such tap, and the drawer is hidden while the panel shows.
        if (task.type == 0) {
            selectedMarker = marker;
            selectedTask = task;
            if (null == infoViewHolder) {
                initInfoWindow();
            }

            showTaskInfo(task);

            setPanelVisible(true);

            drawerView.setVisibility(View.GONE);

            // The previous marker goes back to its closed icon before the current one is opened.
            // If the same marker is tapped twice, it is closed and then reopened.
            if (lastMarker != null && lastMarker.getObject() instanceof MapTask) {// 处理之前的Marker
                updateMarker((MapTask)lastMarker.getObject() , lastMarker, false);
            }

            // 这里要处理当前Marker
            updateMarker(task, marker, true);

        } else if (task.type == 1) {
            // Type 1 centres on the marker's point one zoom level deeper, for example from zoom 14
            // to 15, with no tilt or bearing.
            double dLatitude = StringUtils.getLitude(task.lat);
            double dlongitude = StringUtils.getLitude(task.lng);
            LatLng latLng = new LatLng(dLatitude, dlongitude);// 聚焦到该点
            CameraPosition cameraPosition = new CameraPosition(latLng, mapView.getMap().getZoomLevel() + 1.0F, 0.0F, 0.0F);
            applyCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), true);
        } else if (task.type == 2) {
            if (lastMarker != null && lastMarker.getObject() instanceof MapTask) {
                updateMarker((MapTask)lastMarker.getObject() , lastMarker, false);
            }
            updateMarker(task, marker, true);
            drawerView.setVisibility(View.VISIBLE);
            if (drawerView.getState() != 1) {
                drawerView.setState(1);
            }
            // Type 2 lists the overlapping tasks in the drawer. Three tasks give the header "3个任务"
            // and their summed maxPrice. hasNext is false, so there is no load-more paging, and
            // the panel is hidden.
            ArrayList<Task> taskList = StringUtils.getList(task.overlapTasks);
            drawerView.setmCoverData(taskList.size() + "个任务", formatTotalPrice(taskList));
            drawerView.setmTaskList(taskList, true);
            drawerView.setHasNext(false);
            drawerView.setTitleShowType(false);
            setPanelVisible(false);
        }
        // Recorded in every branch, type 1 included, so the next tap resets this marker's icon.
        lastMarker = marker;//记录处理的marker
        return true;
    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * 地图移动回调
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Any finished camera move collapses the drawer to state 0 before checking whether to
        // refetch.
        if(cameraPosition != null){
            if (drawerView.getState() != 0) {
                drawerView.setState(0);
            }
            LatLng target = cameraPosition.target;
            double distance = MapUtils.calculateDistance(target, targetLatLng);
            // Refocuses only after a real move. For example, a shift of 600 from targetLatLng
            // triggers it, and so does a zoom change from 15.0 to 15.2, but a change to 15.05 with
            // a small shift does not.
            if (distance > 500 || Math.abs(targetZoom - cameraPosition.zoom) > 0.1f) {
                focusOnPoint(target, cameraPosition.zoom);
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map hides the panel and shows the drawer collapsed to state 0.
        setPanelVisible(false);
        drawerView.setVisibility(View.VISIBLE);
        if (drawerView.getState() != 0) {
            drawerView.setState(0);
        }
    }

    /**
     * 更新标注样式
     */
    private void updateMarker(MapTask item, Marker marker, boolean open) {
        // 根据params状态判断mark显示样式
        marker.setIcon(createTaskBitmap(item, open));
    }

    public void startCountdown(long expBundleTime) {
        // A deadline of zero or less returns at once and creates no timer.
        if(expBundleTime <= 0){
            return;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        long mils = expBundleTime - System.currentTimeMillis();
        if (mils > 0) {
            // Counts down the time left in 1000 ms steps. For example, a deadline 90000 ms away
            // gives about 90 ticks, each writing the remaining time to timeView.
            countDownTimer = new CountDownTimer(mils, 1000) {
                @Override
                public void onFinish() {
                    // At the deadline the booking button shows again and the countdown hides.
                    infoViewHolder.statusView.setVisibility(View.VISIBLE);
                    infoViewHolder.timeView.setVisibility(View.GONE);
                    countDownTimer.cancel();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    infoViewHolder.timeView.setText("剩余" + PoiTimerUtils.getLeftTimeStr(millisUntilFinished));
                }
            };

            countDownTimer.start();
        }
    }


    /**
     * Sends the same booking request as bookTaskAndRefresh but routes the reply to bookHandler,
     * which updates the drawer. CacheType.DISABLED keeps the reply from coming from the cache.
     */
    private void bookPoi(int poiId) {
        showLoading();
        BookingpoiBin bookingpoiBin = new BookingpoiBin();
        bookingpoiBin.poiid = poiId;
        bookingpoiBin.cacheType = CacheType.DISABLED;
        sendRequest(bookingpoiBin.getRequest(), bookHandler);

    }

    private void openTaskDetail(Task taskView) {
        Intent intent = new Intent(this.getContext(), TaskInfoActivity.class);
        intent.putExtra("poi_id", taskView.poiId);
        // With no login token, the hosting BaseActivity is asked to observe login and the detail
        // screen is not opened.
        if(TextUtils.isEmpty(LoginUtil.getInstance(getActivity()).getToken())){
            ((BaseActivity) getActivity()).observeLogin();
        }else{
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.go_right, R.anim.go_left);
        }
    }


    /**
     * 预约任务
     */
    private void bookTaskAndRefresh(int poiId) {
        // Booking from the info panel; the reply goes to bookRefreshHandler, which updates
        // selectedTask and the panel.
        showLoading();
        BookingpoiBin bookingpoiBin = new BookingpoiBin();
        bookingpoiBin.poiid = poiId;
        bookingpoiBin.cacheType = CacheType.DISABLED;
        sendRequest(bookingpoiBin.getRequest(), bookRefreshHandler);
    }


    private ModelRequestHandler<BookPoiResp> bookHandler = new ModelRequestHandler<BookPoiResp>(){

        @Override
        public void onRequestFinish(MApiRequest mApiRequest, BookPoiResp bookPoiResp) {
            handleSuccess(mApiRequest, bookPoiResp);
        }

        @Override
        public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
            hideLoading();
            if (simpleMsg != null) {
                Toast.makeText(getActivity(), simpleMsg.getContent(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "预约失败", Toast.LENGTH_SHORT).show();
            }
        }

        // Every path hides the loading view first. On code 0 the drawer gets the new booking time
        // and the activity reloads its count; other codes show the server's msg. A null body or
        // null data shows the fallback "预约失败".
        public void handleSuccess(MApiRequest mApiRequest , BookPoiResp data){
            hideLoading();
            if (null != data && null != data.data) {
                if (data.code == 0) {
                    Toast.makeText(getActivity(), data.msg, Toast.LENGTH_SHORT).show();
                    drawerView.updateBookingTime(data.data.bookingTimeRemain);
                    ((TaskMapActivity)getActivity()).loadFrontCount();
                }else{
                    Toast.makeText(getActivity(), data.msg, Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(getActivity(), "预约失败", Toast.LENGTH_SHORT).show();
            }
        }

    };


    private ModelRequestHandler<BookPoiResp> bookRefreshHandler = new ModelRequestHandler<BookPoiResp>(){

        @Override
        public void onRequestFinish(MApiRequest mApiRequest, BookPoiResp bookPoiResp) {
            handleSuccess(mApiRequest, bookPoiResp);
        }

        @Override
        public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
            hideLoading();
            if (simpleMsg != null) {
                Toast.makeText(getActivity(), simpleMsg.getContent(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "预约失败", Toast.LENGTH_SHORT).show();
            }
        }

        // Depends on selectedTask, selectedMarker and infoViewHolder having been set by
        // onMarkerClick for the task the request was sent for.
        public void handleSuccess(MApiRequest mApiRequest , BookPoiResp data){
            hideLoading();
            if (null != data && null != data.data) {
                if (data.code == 0) {
                    selectedTask.bookingTimeRemain = data.data.bookingTimeRemain;
                    // Remaining seconds become a new deadline. For example, 600 gives now + 600000
                    // ms, and the panel and countdown are redrawn from it as in showTaskInfo.
                    selectedTask.expiredTime = selectedTask.bookingTimeRemain * 1000 + System.currentTimeMillis();
                    boolean open = System.currentTimeMillis() < selectedTask.expiredTime;
                    infoViewHolder.statusView.setVisibility(open ? View.GONE : View.VISIBLE);
                    infoViewHolder.timeView.setVisibility(open ? View.VISIBLE : View.GONE);
                    infoViewHolder.timeView.setText(open ? "剩余" + PoiTimerUtils.getLeftTimeStr(selectedTask.expiredTime - System.currentTimeMillis()) : "");
                    startCountdown(selectedTask.expiredTime);
                    // Stores the updated task on the marker so a later tap reads the new booking
                    // fields.
                    selectedMarker.setObject(selectedTask);
                    ((TaskMapActivity)getActivity()).loadFrontCount();
                }else{
                    Toast.makeText(getActivity(), data.msg, Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(getActivity(), "预约失败", Toast.LENGTH_SHORT).show();
            }
        }

    };


    /**
     * Shows or hides the progress bar around map task requests.
     */
    private void setLoadingVisible(boolean enabled) {
        int visible = enabled ? View.VISIBLE : View.GONE;
        setViewVisibility(progressBar, visible);
    }

    private ModelRequestHandler<MapTaskRes> mapTaskHandler = new ModelRequestHandler<MapTaskRes>(){

        @Override
        public void onRequestFinish(MApiRequest mApiRequest, MapTaskRes mapTaskRes) {
            handleSuccess(mApiRequest, mapTaskRes);
        }

        @Override
        public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
            // Failure hides the progress bar too, so it does not stay on after a failed request.
            setLoadingVisible(false);
        }

        public void handleSuccess(MApiRequest request, MapTaskRes res){
            setLoadingVisible(false);
            // Tasks are drawn only for code 0; any other code keeps the markers already shown.
            if (null != res && res.code == 0) {
                showTasks(res.data);
            }
        }

    };

    private ModelRequestHandler<TaskListRes> taskListHandler = new ModelRequestHandler<TaskListRes>(){

        @Override
        public void onRequestFinish(MApiRequest mApiRequest, TaskListRes taskListRes) {
            handleSuccess(mApiRequest, taskListRes);
        }

        @Override
        public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
            // On failure only the drawer's loading layout is hidden; page does not change.
            drawerView.loadingLayout.setVisibility(View.GONE);
        }

        public void handleSuccess(MApiRequest request, TaskListRes res){
            setTaskListData(res);
        }

    };


    /**
     * 按地图中心和可见半径请求地图上的任务
     */
    public void loadMapTasks() {
        // Skips the request when the fragment has no activity or the activity is finishing.
        if (null == getActivity() || getActivity().isFinishing()) {
            return;
        }
        Location location = RealTimeLocation.getInstance(getContext()).getLocation();
        LatLng target = mapView.getMap().getCameraPosition().target;
        int radius =  getSearchRadius();
        setLoadingVisible(true);
        MapBin bin = new MapBin();
        // Coordinates are scaled by 1E06 and truncated to long. For example, latitude 39.9087221
        // becomes 39908722.
        bin.lat = (long) (target.latitude * 1E06);
        bin.lng = (long) (target.longitude * 1E06);
        bin.userlat = (long) (location.getLatitude() * 1E06);
        bin.userlng = (long) (location.getLongitude() * 1E06);
        bin.radius = radius;
        bin.groupids = groupIds;
        bin.cacheType = CacheType.DISABLED;
        // The cast truncates before subtracting. For example, map zoom 15.7 becomes 15, and the
        // request is sent with 14.
        bin.zoom = (int)mapView.getMap().getZoomLevel() - 1; // 请求的zoom比当前地图的zoom小1
        sendRequest(bin.getRequest(), mapTaskHandler);
    }

    public void loadTaskList() {
        if (null == getActivity() || getActivity().isFinishing()) {
            return;
        }
        // The drawer's loading view shows only for the first page; later pages load under the
        // existing list.
        if (page == 1) {
            drawerView.showLoading();
        }
        Location location = RealTimeLocation.getInstance(getContext()).getLocation();
        LatLng target = mapView.getMap().getCameraPosition().target;
        int radius =  getSearchRadius();
        TasklistBin bin = new TasklistBin();
        bin.lat = (long) (target.latitude * 1E06);
        bin.lng = (long) (target.longitude * 1E06);
        bin.userlat = (long) (location.getLatitude() * 1E06);
        bin.userlng = (long) (location.getLongitude() * 1E06);
        bin.radius = radius;
        bin.groupids = groupIds;
        bin.page = page;
        bin.size = pageSize;
        bin.cacheType = CacheType.DISABLED;
        sendRequest(bin.getRequest(), taskListHandler);
    }

    /**
     * 从第一页重新加载任务列表
     */
    public void reloadTaskList() {
        // Starts paging again from page 1, for example after the filter or camera has changed.
        page = 1;
        loadTaskList();
    }

    /**
     * ************************** 业务类型 End*****************************
     **/

    /**
     * 脚标上信息布局
     */
    private void initInfoWindow() {
        // Called lazily from onMarkerClick. It binds the panel's views into infoViewHolder, which
        // showTaskInfo and the booking handlers then use.
        panelView = rootView.findViewById(R.id.info_window);
        infoViewHolder = new BaseMapFragment.InfoViewHolder();
        infoViewHolder.container = (LinearLayout) panelView.findViewById(R.id.label_lt);
        infoViewHolder.titleView = (TextView) panelView.findViewById(R.id.map_task_name);//名称
        infoViewHolder.subtitleView = (TextView) panelView.findViewById(R.id.map_task_money);//金额
        infoViewHolder.priceView = (TextView) panelView.findViewById(R.id.map_task_address);//地址
        infoViewHolder.statusView = (TextView) panelView.findViewById(R.id.map_get_task);
        infoViewHolder.countView = (TextView)panelView.findViewById(R.id.map_see_address);
        infoViewHolder.distanceView = (TextView) panelView.findViewById(R.id.map_make_task);
        infoViewHolder.timeView =(TextView) panelView.findViewById(R.id.map_countdown);

        panelView.setOnClickListener(this);
    }

    /******************* 地图默认脚标信息 End**************************/


    private void loadTopTaskGroups() {
        GettoptaskgroupsBin bin = new GettoptaskgroupsBin();
        bin.cacheType = CacheType.DISABLED;
        // Issued directly on the MApiUtils service; the reply goes to topGroupHandler.
        MApiUtils.getInstance(getContext()).mApiService.exec(bin.getRequest(), topGroupHandler);
    }

    private ModelRequestHandler<TopTaskGroupRes> topGroupHandler = new ModelRequestHandler<TopTaskGroupRes>(){

        @Override
        public void onRequestFinish(MApiRequest mApiRequest, TopTaskGroupRes topTaskGroupRes) {
            handleSuccess(mApiRequest, topTaskGroupRes);
        }

        @Override
        public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
        }

        public void handleSuccess(MApiRequest request, TopTaskGroupRes res){
            // A failed request or an empty or missing group list leaves typeList without an
            // adapter.
            if (res != null && res.code == 0 && res.data != null && res.data.length > 0) {
                TopTaskGroup[] groups = prependAllGroup(res.data);
                groupAdapter = new HorizontalListViewAdapter(getContext(), groups, groupClickListener);
                typeList.setAdapter(groupAdapter);
            }
        }

    };


    private ObjectItemInterface groupClickListener = new ObjectItemInterface<TopTaskGroup>() {
        @Override
        public void onObjectItemReceived(TopTaskGroup item) {
            // Sets the filter from the tapped group, then refocuses on the current camera target
            // and zoom so the next requests use it.
            groupIds = StringUtils.getGroupIds(item.childGroupIds);
            if (mapView != null) {
                focusOnPoint(mapView.getMap().getCameraPosition().target, OptimizeTaskMapFragment.this.mapView.getMap().getZoomLevel());
            }
        }
    };


    public void openLocationMap(Task task) {
        if (getActivity() != null && task != null) {
            // The Location is built only to carry the task's coordinates, with an empty provider
            // name and accuracy -1, to LookLocMapActivity under the "Location" extra.
            Location location = new Location("");
            location.setAccuracy(-1.0F);
            location.setLatitude(StringUtils.getLitude(task.lat));
            location.setLongitude(StringUtils.getLitude(task.lng));
            Intent intent = new Intent(getActivity(), LookLocMapActivity.class);
            intent.putExtra("Location", location);
            intent.putExtra("title", task.pointName);
            getActivity().startActivity(intent);
        }
    }

    // 开始自动刷新
    public void startAutoRefresh() {
        // Runs for 120000 ms and calls refreshLocation every 5000 ms, about 24 times per cycle.
        // Each call replaces the autoRefreshTimer field.
        autoRefreshTimer = new CountDownTimer(2 * 60 * 1000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                refreshLocation();
            }

            @Override
            public void onFinish() {
                // A new cycle starts at the end of each one, so the refresh repeats until
                // onDestroy cancels the timer.
                startAutoRefresh();
            }
        };
        autoRefreshTimer.start();
    }


    @Override
    public void onMapLoaded() {
        // Once the map has loaded, it focuses on the current camera, hides the activity's loading
        // layout and starts the auto refresh.
        focusOnPoint(mapView.getMap().getCameraPosition().target, this.mapView.getMap().getZoomLevel());
        ((TaskMapActivity)getActivity()).loadingLayout.setVisibility(View.GONE);
        startAutoRefresh();
    }

    /**
     * 设置列表数据,用于异步请求成功更新数据
     */
    private void setTaskListData(TaskListRes resp) {
        if (resp != null) {
            // The drawer receives the page number before it is advanced, so it can tell a first
            // page from a later one.
            drawerView.setListAdapter(resp.data, page);
        }
        if (resp != null && resp.data != null && resp.data.taskList != null
                && resp.data.taskList.length > 0) {
            // page advances only after a non-empty taskList. An empty or failed page keeps the
            // same number, so the next load-more asks for it again.
            page++;
        }
    }

    /**
     * 在分组列表前加入"全部"分组
     */
    private TopTaskGroup[] prependAllGroup(TopTaskGroup[] data) {
        // For example, 3 groups from the server give an array of 4 with the "全部" group at index 0;
        // null entries are copied unchanged.
        TopTaskGroup[] result = new TopTaskGroup[data.length + 1];
        TopTaskGroup all = new TopTaskGroup();

        int[] oldGroupIds = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i + 1] = data[i];
            if (data[i] != null) {
                oldGroupIds[i] = data[i].groupId;
            }
        }
        // The "全部" group has null childGroupIds, and groupClickListener passes that null to
        // StringUtils.getGroupIds.
        all.childGroupIds = null;
        all.groupName = "全部";
        result[0] = all;
        return result;
    }

    private String formatTotalPrice(List<Task> taskList) {
        // A null or empty list gives an empty string.
        if (taskList == null || taskList.size() == 0) {
            return "";
        }
        double sum = 0;
        for (int i = 0; i < taskList.size(); i++) {
            Task curTask = taskList.get(i);
            if (curTask != null) {
                try {
                    // Each non-null task adds its maxPrice; values that fail to parse are skipped.
                    // For example, "12.5" and "abc" add up to 12.5, shown as 共…元.
                    sum += Double.parseDouble(curTask.maxPrice);
                } catch (Exception e) {
                }
            }
        }
        return "共" + StringUtils.getFormatPrice(sum) + "元";
    }

    /**
     * 获取搜索半径
     */
    private int getSearchRadius() {
        // Uses MapUtils.calculateDistance to measure from the top-left screen point (0, 0) to the
        // camera target; loadMapTasks and loadTaskList send this value as their radius.
        LatLng latLng = mapView.getMap().getCameraPosition().target;
        Point p = new Point();
        p.x = 0;
        p.y = 0;
        return (int) MapUtils.calculateDistance(mapView.getMap().getProjection().fromScreenLocation(p), latLng);
    }

}
