/*
 * Shows tasks around the map center as map markers and as a paged list in a bottom drawer, and
 * lets the user book a task from a marker's info window or from the list. The holder's callbacks
 * must run in order: onMapPaused looks up the views, subscribes to drawer and message events and
 * loads the group chips, and onShow then requests markers (bindClickListeners) and page 1 of the
 * list (initViews). Marker clicks pick mapTask and selectedMarker, which the booking handlers, the
 * cancel and delete subscriptions and onMapReady all read and change. Booking goes through
 * requestBooking to one of two result handlers, and a two-page guide appears once the list is
 * stable and a non-empty page has arrived.
 */
package com.sankuai.meituan.pai.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.listener.OnHighlightDrewListener;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighlightOptions;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.dianping.util.ViewUtils;
import com.sankuai.meituan.mapsdk.maps.CameraUpdate;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.MapView;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.BookingpoiBin;
import com.sankuai.meituan.pai.apimodel.GettoptaskgroupsBin;
import com.sankuai.meituan.pai.apimodel.MapBin;
import com.sankuai.meituan.pai.apimodel.TasklistBin;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.Navigator;
import com.sankuai.meituan.pai.base.shadow.ShadowUtils;
import com.sankuai.meituan.pai.base.widget.lin.ShopListDrawerView;
import com.sankuai.meituan.pai.base.widget.listview.HorizontalListView;
import com.sankuai.meituan.pai.data.WhiteBoardUtils;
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
import com.sankuai.meituan.pai.util.DataConversionUtils;
import com.sankuai.meituan.pai.util.DipAndPxUtils;
import com.sankuai.meituan.pai.util.FragmentUtils;
import com.sankuai.meituan.pai.util.GuideUtils;
import com.sankuai.meituan.pai.util.MApiUtils;
import com.sankuai.meituan.pai.util.PoiTimerUtils;
import com.sankuai.meituan.pai.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Registered with the map as its marker click listener each time bindClickListeners runs, so
 * marker taps arrive in onMarkerClick.
 */
public class SingleTaskViewHolder extends BaseMapViewHolder implements MTMap.OnMarkerClickListener {
    /**
     * Looked up lazily by initInfoWindow on the first click on a type-0 marker; until then it is
     * null, which is why setInfoVisible checks it.
     */
    public View infoWindow;
    /**
     * Assigned in onMapPaused; onMapMoving, onMapIdle, onDestroyView and onCameraChangeFinish use
     * it without a null check, so they rely on onMapPaused having run first. This class sets
     * drawer state 1 when showing overlapping tasks and state 0 when the map moves.
     */
    public ShopListDrawerView shopListDrawer;
    private HorizontalListView typeList;
    private HorizontalListViewAdapter typeAdapter;
    private RelativeLayout mapMainLayout;
    /**
     * Set when the guide is shown; the first page's highlight click uses it to jump to the second
     * page (index 1).
     */
    private Controller guideController;
    /**
     * At most one timer is kept here: startCountdown cancels the previous one before creating
     * another, and onMapResumed cancels and clears it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Built once on first use and then shared as the same instance by every tag view added in
     * showTaskInfo.
     */
    private LinearLayout.LayoutParams tagLayoutParams;
    /**
     * Marker clicked before the current one, so its icon can be switched back to the inactive form
     * on the next click.
     */
    private Marker lastMarker;
    /**
     * Only ever set to true, by the drawer's list-stable callback; it is one of the gates in
     * showGuide.
     */
    private boolean listStable = false;
    /**
     * Only ever set to true, when a list page arrives with at least one task; another gate in
     * showGuide.
     */
    private boolean hasMoreTasks = false;
    /**
     * Toggled by the guide's shown and removed callbacks so showGuide cannot open a second guide
     * over the first.
     */
    private boolean guideShowing = false;
    /**
     * Null until initInfoWindow runs; showTaskInfo, startCountdown and the info-window booking
     * handler dereference it without checking.
     */
    private BaseMapFragment.InfoViewHolder infoViewHolder = null;

    public SingleTaskViewHolder(@NonNull BaseMapFragment fragment, @NonNull MapView mapView, @NonNull View rootView) {
        super(fragment, mapView, rootView);
    }

    /**
     * Also reused by onMapReady as the reset path when the task shown in the info window was
     * deleted (type -1): the window closes and the drawer comes back.
     */
    @Override
    public void onMapLoaded() {
        setInfoVisible(false);
        if (this.shopListDrawer != null) {
            this.shopListDrawer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the group chips and drawer visible, then fires the marker request and restarts the
     * list from page 1.
     */
    @Override
    public void onShow() {
        super.onShow();
        if (this.typeList != null) {
            this.typeList.setVisibility(View.VISIBLE);
        }
        if (this.shopListDrawer != null) {
            this.shopListDrawer.setVisibility(View.VISIBLE);
        }
        bindClickListeners();
        reloadTaskList();
    }

    /**
     * Despite its name this is the view set-up step: it finds the layout, chip list and drawer,
     * and initialises the drawer with the fragment's context.
     */
    @Override
    public void onMapPaused() {
        this.mapMainLayout = (RelativeLayout) this.rootView.findViewById(R.id.map_main_rt);
        this.typeList = (HorizontalListView) this.rootView.findViewById(R.id.type_list);
        this.shopListDrawer = (ShopListDrawerView) this.rootView.findViewById(R.id.map_drawer_view);
        this.shopListDrawer.init(this.fragment.getContext());
        // Posting defers the height read until the layout has been measured; read directly,
        // getHeight would still be 0 before the first layout pass. The drawer's expanded height is
        // set to the full height of the map layout.
        this.mapMainLayout.post(new Runnable() {
            @Override
            public void run() {
                SingleTaskViewHolder.this.shopListDrawer.setmExpandHeight(SingleTaskViewHolder.this.mapMainLayout.getHeight());
            }
        });
        // Subscriptions and the group request are made here once the views exist, because their
        // callbacks use shopListDrawer and typeList.
        subscribeMessages();
        loadTopGroups();
    }

    /**
     * Any map drag hides the info window and brings the drawer back in state 0.
     */
    @Override
    public void onMapMoving() {
        setInfoVisible(false);
        this.shopListDrawer.setVisibility(View.VISIBLE);
        if (this.shopListDrawer.getState() != 0) {
            this.shopListDrawer.setState(0);
        }
    }

    /**
     * Applies changes flagged by the cancel and delete subscriptions. If the info window is open
     * with a task, a deleted task (type -1) closes the window, and a cancelled task is redrawn
     * with its zeroed booking fields; otherwise the drawer gets setOnClickMap. In both cases the
     * host activity, which must be a TaskMapActivity or the cast throws, refreshes its data.
     */
    @Override
    public void onMapReady() {
        if (this.needsRefresh) {
            if (this.fragment != null && this.fragment.infoWindowState == 1 && this.mapTask != null) {
                if (this.mapTask.type == -1) {
                    onMapLoaded();
                } else {
                    showTaskInfo(this.mapTask);
                }
            } else if (this.shopListDrawer != null) {
                this.shopListDrawer.setOnClickMap();
            }
            ((TaskMapActivity) getHostActivity()).refreshData();
        }
        // Cleared whether or not a refresh ran, so each flagged change is applied at most once.
        this.needsRefresh = false;
    }

    /**
     * Stops the countdown so its ticks no longer write into the info window's text views.
     */
    @Override
    public void onMapResumed() {
        super.onMapResumed();
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
    }

    /**
     * Hides everything: it runs onDestroyView, whose own hiding is then repeated through
     * setViewVisible for the drawer and info window.
     */
    @Override
    public void onMapIdle() {
        super.onMapIdle();
        onDestroyView();
        this.typeList.setVisibility(View.GONE);
        setViewVisible(this.shopListDrawer, false);
        setViewVisible(this.infoWindow, false);
    }

    /**
     * Calls the base implementation first, then hides the drawer with INVISIBLE, keeping its
     * layout space, while the chip list is GONE.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.shopListDrawer.setVisibility(View.INVISIBLE);
        this.typeList.setVisibility(View.GONE);
        setInfoVisible(false);
    }

    /**
     * Wires drawer events and board messages to this holder: load-more requests the page stored in
     * page, which applyTaskList advances after each non-empty page, and a book click in the list
     * goes through the list booking handler.
     */
    private void subscribeMessages() {
        this.shopListDrawer.setmObjectMoreOnClick(new ShopListDrawerView.ObjectMoreOnClick() {
            @Override
            public void onLoadMore() {
                SingleTaskViewHolder.this.initViews();
            }

            @Override
            public void onBookClick(int poiId) {
                SingleTaskViewHolder.this.bookPoiAndShowList(poiId);
            }
        });
        this.shopListDrawer.setmObjectMoreOnClick(new ShopListDrawerView.ObjectMoreOnClick() {
            @Override
            public void onLoadMore() {
                SingleTaskViewHolder.this.initViews();
            }

            @Override
            public void onBookClick(int poiId) {
                SingleTaskViewHolder.this.bookPoiAndShowList(poiId);
            }
        });
        // When the drawer reports its list stable, the flag is set and the guide is tried; it
        // opens only if the other gates in showGuide also pass.
        this.shopListDrawer.setOnListStableListener(new ShopListDrawerView.OnListStableListener() {
            @Override
            public void onListStable() {
                SingleTaskViewHolder.this.listStable = true;
                SingleTaskViewHolder.this.showGuide();
            }
        });
        // When a task cancel is broadcast with the info window open, the shown task's booking time
        // and expiry are set to 0. On the next onMapReady, showTaskInfo then sees expiredTime 0,
        // so the countdown hides and the get-task button shows, and bookingTimeRemain 0 keeps it
        // from recomputing an expiry. With the window closed, the drawer removes the booking by
        // task id instead.
        this.fragment.addSubscription(WhiteBoardUtils.subscribeCancelTaskMessage(new Action1<Integer>() {
            @Override
            public void call(Integer taskId) {
                if (taskId != null) {
                    SingleTaskViewHolder.this.needsRefresh = true;
                    int intValue = taskId.intValue();
                    if (SingleTaskViewHolder.this.fragment != null && SingleTaskViewHolder.this.fragment.infoWindowState == 1 && SingleTaskViewHolder.this.mapTask != null) {
                        SingleTaskViewHolder.this.mapTask.bookingTimeRemain = 0;
                        SingleTaskViewHolder.this.mapTask.expiredTime = 0L;
                    } else if (SingleTaskViewHolder.this.shopListDrawer != null) {
                        SingleTaskViewHolder.this.shopListDrawer.onTaskCanceled(intValue);
                    }
                }
            }
        }));
        // A delete broadcast marks the shown task with type -1, which onMapReady takes as the
        // signal to close the info window; with the window closed the drawer drops the task by id.
        this.fragment.addSubscription(WhiteBoardUtils.subscribeDeleteTaskMessage(new Action1<Integer>() {
            @Override
            public void call(Integer taskId) {
                if (taskId != null) {
                    SingleTaskViewHolder.this.needsRefresh = true;
                    int intValue = taskId.intValue();
                    if (SingleTaskViewHolder.this.fragment != null && SingleTaskViewHolder.this.fragment.infoWindowState == 1 && SingleTaskViewHolder.this.mapTask != null) {
                        SingleTaskViewHolder.this.mapTask.type = -1;
                    } else if (SingleTaskViewHolder.this.shopListDrawer != null) {
                        SingleTaskViewHolder.this.shopListDrawer.onTaskDeleted(intValue);
                    }
                }
            }
        }));
    }

    /**
     * Called both by the list-stable callback and 300 ms after a non-empty page arrives, so
     * whichever of the two happens last opens the guide. Every gate must pass: context present,
     * fragment visible, guide not yet confirmed, user logged in, drawer in state 1, no guide
     * already showing, list stable and at least one non-empty page loaded.
     */
    private void showGuide() {
        if (getHostContext() == null || this.fragment.isHidden() || GuideUtils.isTaskMapGuideAlreadyShown(getHostContext()) || !LoginUtil.getInstance(getHostContext()).isLogin() || this.shopListDrawer.getState() != 1 || this.guideShowing || !this.listStable || !this.hasMoreTasks) {
            return;
        }
        // This value is added to both the top and bottom of the highlight rect as a vertical
        // offset.
        int statusBarHeight = ViewUtils.a(getHostContext(), 44.0f);
        // The first page highlights the full-width band between the bottom of the chip list and
        // the top of the drawer, i.e. the visible map area.
        final RectF highLightRect = new RectF();
        highLightRect.left = 0.0f;
        highLightRect.right = ViewUtils.a(getHostActivity());
        highLightRect.top = this.typeList.getBottom() + statusBarHeight;
        highLightRect.bottom = this.shopListDrawer.getTop() + statusBarHeight;
        // Positions the first page's layout: the description image sits 10 units below the
        // highlight's bottom, and the gesture hint is measured before layout so its height is
        // known for centering.
        final OnLayoutInflatedListener listener1 = new OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(View view, Controller controller) {
                ImageView guideImage = (ImageView) view.findViewById(R.id.guide_taskmap_desc);
                int margin = ((int) highLightRect.bottom) + ViewUtils.a(SingleTaskViewHolder.this.getHostContext(), 10.0f);
                SingleTaskViewHolder.this.setMargins(guideImage, 0, margin, 0, 0);
                LinearLayout gestureLayout = (LinearLayout) view.findViewById(R.id.guide_taskmap_gesture);
                Display display = SingleTaskViewHolder.this.getHostActivity().getWindowManager().getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                gestureLayout.measure(point.x, point.y);
                int gestureHeight = gestureLayout.getMeasuredHeight();
                // Vertically centers the gesture hint inside the highlighted area
                int gestureMargin = (int) (highLightRect.top + (highLightRect.bottom - highLightRect.top - gestureHeight) / 2.0f);
                SingleTaskViewHolder.this.setMargins(gestureLayout, 0, gestureMargin, 0, 0);
            }
        };
        // Both pages paint their highlight as a filled translucent grey rect; on the first page a
        // tap on the highlight moves the guide to the second page.
        HighlightOptions options1 = new HighlightOptions.Builder().setOnHighlightDrewListener(new OnHighlightDrewListener() {
            @Override
            public void onHighlightDrew(Canvas canvas, RectF rectF) {
                Paint paint = new Paint();
                paint.setColor(SingleTaskViewHolder.this.getHostContext().getResources().getColor(R.color.grey_alpha_76_d8));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(rectF, paint);
            }
        }).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SingleTaskViewHolder.this.guideController != null) {
                    SingleTaskViewHolder.this.guideController.showPage(1);
                }
            }
        }).build();
        HighlightOptions options2 = new HighlightOptions.Builder().setOnHighlightDrewListener(new OnHighlightDrewListener() {
            @Override
            public void onHighlightDrew(Canvas canvas, RectF rectF) {
                Paint paint = new Paint();
                paint.setColor(SingleTaskViewHolder.this.getHostContext().getResources().getColor(R.color.grey_alpha_76_d8));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(rectF, paint);
            }
        }).build();
        // Second page: the description image goes 20 units below the first page's highlight bottom
        // and the OK image 90 units above it. Only the OK tap records the guide as shown, so
        // isTaskMapGuideAlreadyShown blocks it from then on; the page is not cancelable by tapping
        // elsewhere.
        OnLayoutInflatedListener listener2 = new OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(View view, Controller controller) {
                ImageView guideImage = (ImageView) view.findViewById(R.id.guide_taskmap_desc);
                ImageView okImage = (ImageView) view.findViewById(R.id.guide_ok);
                int imageMargin = ((int) highLightRect.bottom) + ViewUtils.a(SingleTaskViewHolder.this.getHostContext(), 20.0f);
                SingleTaskViewHolder.this.setMargins(guideImage, 0, imageMargin, 0, 0);
                int okMargin = ((int) highLightRect.bottom) - ViewUtils.a(SingleTaskViewHolder.this.getHostContext(), 90.0f);
                SingleTaskViewHolder.this.setMargins(okImage, 0, okMargin, 0, 0);
                okImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GuideUtils.setTaskMapGuideAlreadyShown(SingleTaskViewHolder.this.getHostContext());
                        controller.remove();
                    }
                });
            }
        };
        // alwaysShow(true) makes the library show the guide every time it is asked, leaving the
        // once-only decision to the GuideUtils check at the top of this method.
        this.guideController = NewbieGuide.with(this.fragment).setOnGuideChangedListener(new OnGuideChangedListener() {
            @Override
            public void onShowed(Controller controller) {
                SingleTaskViewHolder.this.guideShowing = true;
            }

            @Override
            public void onRemoved(Controller controller) {
                SingleTaskViewHolder.this.guideShowing = false;
            }
        }).alwaysShow(true).setLabel("task_map").addGuidePage(GuidePage.newInstance().addHighLightWithOptions(highLightRect, options1).setBackgroundColor(getHostContext().getResources().getColor(R.color.grey_alpha_76)).setLayoutRes(R.layout.guide_taskmap_map).setOnLayoutInflatedListener(listener1)).addGuidePage(GuidePage.newInstance().addHighLightWithOptions(this.shopListDrawer, options2).setEverywhereCancelable(false).setLayoutRes(R.layout.guide_taskmap_list).setOnLayoutInflatedListener(listener2)).show();
    }

    /**
     * Overwrites all four margins at once; does nothing for a null view or one whose layout params
     * carry no margins.
     */
    private void setMargins(View view, int left, int top, int right, int bottom) {
        if (view != null && (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.leftMargin = left;
            p.topMargin = top;
            p.rightMargin = right;
            p.bottomMargin = bottom;
            view.setLayoutParams(p);
        }
    }

    /**
     * Binds the info window's child views into one holder so showTaskInfo and the countdown can
     * update them without further lookups, and sets this holder as the window's click listener.
     */
    private void initInfoWindow() {
        this.infoWindow = this.rootView.findViewById(R.id.info_window);
        this.infoViewHolder = new BaseMapFragment.InfoViewHolder();
        this.infoViewHolder.labelLayout = (LinearLayout) this.infoWindow.findViewById(R.id.label_lt);
        this.infoViewHolder.nameText = (TextView) this.infoWindow.findViewById(R.id.map_task_name);
        this.infoViewHolder.moneyText = (TextView) this.infoWindow.findViewById(R.id.map_task_money);
        this.infoViewHolder.addressText = (TextView) this.infoWindow.findViewById(R.id.map_task_address);
        this.infoViewHolder.getTaskText = (TextView) this.infoWindow.findViewById(R.id.map_get_task);
        this.infoViewHolder.seeAddressText = (TextView) this.infoWindow.findViewById(R.id.map_see_address);
        this.infoViewHolder.makeTaskText = (TextView) this.infoWindow.findViewById(R.id.map_make_task);
        this.infoViewHolder.countdownText = (TextView) this.infoWindow.findViewById(R.id.map_countdown);
        this.infoWindow.setOnClickListener(this);
    }

    /**
     * The fragment's infoWindowState is written even when the window has not been created yet, so
     * the fragment must be non-null here.
     */
    protected void setInfoVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (this.infoWindow != null) {
            this.infoWindow.setVisibility(visibility);
        }
        // 1 while the info window is shown, 0 otherwise
        this.fragment.infoWindowState = visible ? 1 : 0;
    }

    /**
     * Requests one page of the task list for the area around the map center, in the selected
     * groups, but only while the fragment and its activity are alive and not finishing. Page 1
     * clears the drawer list first, so later pages append.
     */
    public void initViews() {
        if (this.fragment != null && getHostContext() != null && this.fragment.getActivity() != null && !this.fragment.getActivity().isFinishing()) {
            if (this.page == 1) {
                this.shopListDrawer.resetList();
            }
            Location realLocation = RealTimeLocation.getInstance(getHostContext()).getLocation();
            LatLng mapCenter = this.mapView.getMap().getMapCenter();
            int radius = getSearchRadius();
            TasklistBin bin = new TasklistBin();
            // Coordinates are sent as integers in millionths of a degree, truncated toward zero:
            // latitude 39.9042 becomes 39904200.
            bin.lat = (long) (mapCenter.latitude * 1000000.0d);
            bin.lng = (long) (mapCenter.longitude * 1000000.0d);
            bin.userlat = (long) (realLocation.getLatitude() * 1000000.0d);
            bin.userlng = (long) (realLocation.getLongitude() * 1000000.0d);
            bin.radius = radius;
            bin.groupids = this.groupIds;
            bin.page = this.page;
            bin.size = this.pageSize;
            bin.cacheType = CacheType.DISABLED;
            // An earlier list request still in flight is aborted so only the latest response
            // reaches applyTaskList.
            abortRequest(this.taskRequest, this.taskListRequestHandler);
            this.taskRequest = bin.getRequest();
            this.fragment.execRequest(this.taskRequest, this.taskListRequestHandler);
        }
    }

    /**
     * Booking from the drawer list: the result updates the drawer rather than the info window.
     */
    private void bookPoiAndShowList(int poiId) {
        requestBooking(poiId, true);
    }

    /**
     * Booking from the info window: the result updates mapTask, the countdown and the selected
     * marker.
     */
    private void bookPoi(int poiId) {
        requestBooking(poiId, false);
    }

    /**
     * Each booking is bracketed by onHostStop before the request and onHostPause in every success
     * and failure path of both result handlers. Caching is disabled so the result always comes
     * from a fresh server response.
     */
    private void requestBooking(int poiId, boolean showList) {
        onHostStop();
        ShadowUtils.sniffAppEnv(poiId, "BookingPoiTask");
        BookingpoiBin bin = new BookingpoiBin();
        bin.poiid = poiId;
        bin.cacheType = CacheType.DISABLED;
        this.fragment.execRequest(bin.getRequest(), showList ? new PoiListBookingResultHandler(poiId) : new PoiBookingResultHandler(poiId));
    }

    /**
     * Despite its name this requests the markers for the current area and groups, shows progress
     * until the reply, and registers this holder for marker clicks.
     */
    public void bindClickListeners() {
        if (this.fragment == null || getHostContext() == null || getHostActivity() == null || getHostActivity().isFinishing()) {
            return;
        }
        Location realLocation = RealTimeLocation.getInstance(getHostContext()).getLocation();
        LatLng mapCenter = this.mapView.getMap().getMapCenter();
        int radius = getSearchRadius();
        setProgressVisible(true);
        MapBin mapBin = new MapBin();
        mapBin.lat = (long) (mapCenter.latitude * 1000000.0d);
        mapBin.lng = (long) (mapCenter.longitude * 1000000.0d);
        mapBin.userlat = (long) (realLocation.getLatitude() * 1000000.0d);
        mapBin.userlng = (long) (realLocation.getLongitude() * 1000000.0d);
        mapBin.radius = radius;
        mapBin.groupids = this.groupIds;
        mapBin.cacheType = CacheType.DISABLED;
        // The zoom sent is the truncated map zoom minus one: a map zoom of 15.7 becomes 15, then
        // 14.
        mapBin.zoom = ((int) this.mapView.getMap().getZoomLevel()) - 1;
        abortRequest(this.mapRequest, this.mapRequestHandler);
        this.mapRequest = mapBin.getRequest();
        this.mapView.getMap().setOnMarkerClickListener(this);
        this.fragment.execRequest(this.mapRequest, this.mapRequestHandler);
    }

    /**
     * Fetches the group chips through the shared API service; with no context it does nothing, and
     * a failure leaves the chip list as it was.
     */
    private void loadTopGroups() {
        if (getHostContext() == null) {
            return;
        }
        GettoptaskgroupsBin bin = new GettoptaskgroupsBin();
        bin.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(getHostContext()).mApiService.exec(bin.getRequest(), this.topGroupRequestHandler);
    }

    /**
     * The drawer always receives the response data, possibly null, with the page number it was
     * requested for. Only a page with at least one task advances page and sets hasMoreTasks, so
     * after an empty page load-more asks for the same page again; e.g. a first page of 20 tasks
     * moves page from 1 to 2.
     */
    private void applyTaskList(TaskListRes taskListRes) {
        this.shopListDrawer.setListAdapter(taskListRes != null ? taskListRes.data : null, this.page);
        if (taskListRes != null && taskListRes.data != null && taskListRes.data.taskList != null && taskListRes.data.taskList.length > 0) {
            this.page++;
            this.hasMoreTasks = true;
            // The guide is retried 300 ms later; showGuide's own gates still decide whether it
            // opens.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SingleTaskViewHolder.this.showGuide();
                }
            }, 300L);
        }
    }

    // Prepends an "all" entry without child group ids
    private TopTaskGroup[] prependAllGroup(TopTaskGroup[] groups) {
        // Existing entries shift one slot right, nulls included: [A, B] becomes [all, A, B].
        TopTaskGroup[] newGroups = new TopTaskGroup[groups.length + 1];
        TopTaskGroup all = new TopTaskGroup();
        int[] ids = new int[groups.length];
        int groupIndex = 0;
        while (groupIndex < groups.length) {
            newGroups[groupIndex + 1] = groups[groupIndex];
            if (groups[groupIndex] != null) {
                ids[groupIndex] = groups[groupIndex].groupId;
            }
            groupIndex++;
        }
        all.childGroupIds = null;
        all.groupName = "全部";
        newGroups[0] = all;
        return newGroups;
    }

    /**
     * Result handler for bookings made from the info window; it writes the new booking into
     * mapTask, the shown task.
     */
    class PoiBookingResultHandler extends ModelRequestHandler {
        private int poiId = 0;

        PoiBookingResultHandler(int poiId) {
            this.poiId = poiId;
        }

        @Override
        public void onRequestFinish(MApiRequest request, Object obj) {
            handleBookingResult(request, (BookPoiResp) obj);
        }

        public void handleBookingResult(MApiRequest<BookPoiResp> request, BookPoiResp bookPoiResp) {
            SingleTaskViewHolder.this.onHostPause();
            if (bookPoiResp != null && bookPoiResp.data != null) {
                if (bookPoiResp.code == 0) {
                    SingleTaskViewHolder.this.mapTask.bookingTimeRemain = bookPoiResp.data.bookingTimeRemain;
                    // Expiry is now plus the remaining seconds in milliseconds: 1800 seconds left
                    // gives now + 1,800,000.
                    SingleTaskViewHolder.this.mapTask.expiredTime = (SingleTaskViewHolder.this.mapTask.bookingTimeRemain * 1000) + System.currentTimeMillis();
                    // With no time left the get-task button stays visible and startCountdown
                    // returns without starting a timer.
                    boolean hasTime = System.currentTimeMillis() < SingleTaskViewHolder.this.mapTask.expiredTime;
                    SingleTaskViewHolder.this.infoViewHolder.getTaskText.setVisibility(hasTime ? View.GONE : View.VISIBLE);
                    SingleTaskViewHolder.this.infoViewHolder.countdownText.setVisibility(hasTime ? View.VISIBLE : View.GONE);
                    SingleTaskViewHolder.this.infoViewHolder.countdownText.setText(hasTime ? "剩余" + PoiTimerUtils.getLeftTimeStr(SingleTaskViewHolder.this.mapTask.expiredTime - System.currentTimeMillis()) : "");
                    SingleTaskViewHolder.this.startCountdown(SingleTaskViewHolder.this.mapTask.expiredTime);
                    // The updated task is stored back on the selected marker so the marker's data
                    // reflects the booking.
                    SingleTaskViewHolder.this.selectedMarker.setObject(SingleTaskViewHolder.this.mapTask);
                    ((TaskMapActivity) SingleTaskViewHolder.this.getHostActivity()).refreshData();
                    // The booking is broadcast by poi id after the host activity refreshes.
                    WhiteBoardUtils.sendBookingTaskMessage(this.poiId);
                    return;
                }
                // A non-zero code shows the server's message; a null response or null data falls
                // through to the fixed failure toast below.
                Toast.makeText(SingleTaskViewHolder.this.getHostActivity(), bookPoiResp.msg, Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(SingleTaskViewHolder.this.getHostActivity(), "预约失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {
            SingleTaskViewHolder.this.onHostPause();
            if (simpleMsg != null) {
                Toast.makeText(SingleTaskViewHolder.this.getHostActivity(), simpleMsg.d(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SingleTaskViewHolder.this.getHostActivity(), "预约失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Result handler for bookings made from the drawer list: on code 0 it shows the server message
     * and hands the remaining booking time to the drawer instead of touching the info window.
     */
    class PoiListBookingResultHandler extends ModelRequestHandler {
        private int poiId = 0;

        PoiListBookingResultHandler(int poiId) {
            this.poiId = poiId;
        }

        @Override
        public void onRequestFinish(MApiRequest request, Object obj) {
            handleListBookingResult(request, (BookPoiResp) obj);
        }

        public void handleListBookingResult(MApiRequest<BookPoiResp> request, BookPoiResp bookPoiResp) {
            SingleTaskViewHolder.this.onHostPause();
            if (bookPoiResp != null && bookPoiResp.data != null) {
                if (bookPoiResp.code == 0) {
                    Toast.makeText(SingleTaskViewHolder.this.getHostActivity(), bookPoiResp.msg, Toast.LENGTH_SHORT).show();
                    SingleTaskViewHolder.this.shopListDrawer.onTaskBooked(bookPoiResp.data.bookingTimeRemain);
                    ((TaskMapActivity) SingleTaskViewHolder.this.getHostActivity()).refreshData();
                    WhiteBoardUtils.sendBookingTaskMessage(this.poiId);
                    return;
                }
                Toast.makeText(SingleTaskViewHolder.this.getHostActivity(), bookPoiResp.msg, Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(SingleTaskViewHolder.this.getHostActivity(), "预约失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {
            SingleTaskViewHolder.this.onHostPause();
            if (simpleMsg != null) {
                Toast.makeText(SingleTaskViewHolder.this.getHostActivity(), simpleMsg.d(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SingleTaskViewHolder.this.getHostActivity(), "预约失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Restarts paging, so the drawer list is cleared and page 1 is requested again.
     */
    public void reloadTaskList() {
        this.page = 1;
        initViews();
    }

    /**
     * Type 0 opens the info window and swaps the active icon. Type 1 zooms in one level on the
     * marker's position. Type 2 lists its overlapTasks in the expanded drawer with no further
     * pages. Any other object is ignored.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (getHostActivity() != null && (marker.getObject() instanceof MapTask)) {
            MapTask item = (MapTask) marker.getObject();
            if (item.type == 0) {
                this.selectedMarker = marker;
                this.mapTask = item;
                // The info window views are bound on the first type-0 click only.
                if (this.infoViewHolder == null) {
                    initInfoWindow();
                }
                showTaskInfo(item);
                setInfoVisible(true);
                this.shopListDrawer.setVisibility(View.GONE);
                // lastMarker only ever holds a marker whose object was a MapTask, which is what
                // makes this cast hold.
                if (this.lastMarker != null) {
                    setMarkerIcon((MapTask) this.lastMarker.getObject(), this.lastMarker, false);
                }
                setMarkerIcon(item, marker, true);
            } else if (item.type == 1) {
                LatLng latLng = new LatLng(StringUtils.getLitude(item.lat), StringUtils.getLitude(item.lng));
                // Keeps the tapped point as the new center and zooms one level in, with tilt and
                // bearing reset to 0.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, this.mapView.getMap().getZoomLevel() + 1.0f, 0.0f, 0.0f));
                this.fragment.moveCamera(cameraUpdate, true);
            } else if (item.type == 2) {
                if (this.lastMarker != null) {
                    setMarkerIcon((MapTask) this.lastMarker.getObject(), this.lastMarker, false);
                }
                setMarkerIcon(item, marker, true);
                this.shopListDrawer.setVisibility(View.VISIBLE);
                if (this.shopListDrawer.getState() != 1) {
                    this.shopListDrawer.setState(1);
                }
                // The drawer cover shows how many overlapping tasks there are and the sum of their
                // maximum prices from formatTotalPrice.
                ArrayList<Task> taskArrayList = StringUtils.getList(item.overlapTasks);
                this.shopListDrawer.setmCoverData(taskArrayList.size() + "个任务", formatTotalPrice(taskArrayList));
                this.shopListDrawer.setmTaskList(taskArrayList, true);
                this.shopListDrawer.setHasNext(false);
                this.shopListDrawer.setTitleShowType(false);
                setInfoVisible(false);
            }
        }
        // lastMarker is updated on every click on a task marker, whatever the task's type.
        if (marker.getObject() instanceof MapTask) {
            this.lastMarker = marker;
        }
        // Always returns true, so the map handles no marker tap itself.
        return true;
    }

    /**
     * The icon comes from the fragment, chosen by the task and whether it is the active one.
     */
    private void setMarkerIcon(MapTask item, Marker marker, boolean active) {
        marker.setIcon(this.fragment.getBitmapDescriptor(item, active));
    }

    /**
     * Sums maxPrice across the list; null tasks and prices that fail to parse, null ones included,
     * are skipped. Example: "12.5", "abc" and "7" sum to 19.5. A null or empty list returns an
     * empty string.
     */
    private String formatTotalPrice(List<Task> taskArrayList) {
        double totalMaxPrice = 0.0d;
        if (taskArrayList != null && taskArrayList.size() != 0) {
            for (int i = 0; i < taskArrayList.size(); i++) {
                Task task = taskArrayList.get(i);
                if (task != null) {
                    try {
                        double dMaxPrice = Double.parseDouble(task.maxPrice);
                        totalMaxPrice += dMaxPrice;
                    } catch (Exception e) {
                    }
                }
            }
            return "共" + StringUtils.getFormatPrice(totalMaxPrice) + "元";
        }
        return "";
    }

    /**
     * Fills the info window from one task and rebinds its three buttons to that task each time; a
     * null task changes nothing. infoViewHolder must already exist.
     */
    protected void showTaskInfo(MapTask task) {
        if (task != null) {
            // Tag views are rebuilt on every call; without tags the row is only hidden, keeping
            // its old children.
            if (task.tags != null && task.tags.length > 0) {
                this.infoViewHolder.labelLayout.removeAllViews();
                this.infoViewHolder.labelLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < task.tags.length; i++) {
                    // Inflated with no parent, the view has no layout params of its own, so the
                    // shared params are set explicitly below.
                    View v = LayoutInflater.from(getHostActivity()).inflate(R.layout.view_label, (ViewGroup) null);
                    ((TextView) v.findViewById(R.id.label_tv)).setText(task.tags[i].name);
                    if (this.tagLayoutParams == null) {
                        // -2 is WRAP_CONTENT for both width and height; each tag gets a right
                        // margin of 7 dp.
                        this.tagLayoutParams = new LinearLayout.LayoutParams(-2, -2);
                        this.tagLayoutParams.rightMargin = DipAndPxUtils.dip2px(getHostActivity(), 7.0f);
                    }
                    v.setLayoutParams(this.tagLayoutParams);
                    this.infoViewHolder.labelLayout.addView(v);
                }
            } else {
                this.infoViewHolder.labelLayout.setVisibility(View.GONE);
            }
            // An expiry is derived only once, when none is set yet: 600 seconds left and
            // expiredTime 0 gives now + 600,000, and later calls keep that value.
            if (task.bookingTimeRemain > 0 && task.expiredTime == 0) {
                task.expiredTime = (task.bookingTimeRemain * 1000) + System.currentTimeMillis();
            }
            this.infoViewHolder.nameText.setText(task.pointName);
            this.infoViewHolder.moneyText.setText(DataConversionUtils.getStringPrice(task.minPrice, task.maxPrice));
            LatLng taskXy = new LatLng(this.fragment.parseCoordinate(task.lat), this.fragment.parseCoordinate(task.lng));
            Location realLocation = RealTimeLocation.getInstance(getHostActivity()).getLocation();
            LatLng roleXy = new LatLng(realLocation.getLatitude(), realLocation.getLongitude());
            this.infoViewHolder.addressText.setText("距您" + StringUtils.getDis(this.fragment.calculateDistance(taskXy, roleXy)) + "  " + task.address);
            // While the booking runs, the countdown replaces the get-task button; once expired,
            // the button returns.
            boolean hasTime = System.currentTimeMillis() < task.expiredTime;
            this.infoViewHolder.getTaskText.setVisibility(hasTime ? View.GONE : View.VISIBLE);
            this.infoViewHolder.countdownText.setVisibility(hasTime ? View.VISIBLE : View.GONE);
            this.infoViewHolder.countdownText.setText(hasTime ? "剩余" + PoiTimerUtils.getLeftTimeStr(task.expiredTime - System.currentTimeMillis()) : "");
            startCountdown(task.expiredTime);
            this.infoViewHolder.getTaskText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    SingleTaskViewHolder.this.bookPoi((int) task.poiId);
                }
            });
            this.infoViewHolder.seeAddressText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    SingleTaskViewHolder.this.navigateToTask(task);
                }
            });
            this.infoViewHolder.makeTaskText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    SingleTaskViewHolder.this.openTaskPage(task);
                }
            });
        }
    }

    /**
     * Opens the navigation dialog over the root container with the task's position and name as
     * arguments; without an activity or task it does nothing.
     */
    public void navigateToTask(Task task) {
        if (getHostActivity() != null && task != null) {
            LatLng latLng = new LatLng(StringUtils.getLitude(task.lat), StringUtils.getLitude(task.lng));
            NavigationDialogFragment naviFragment = new NavigationDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("streetModel", latLng);
            bundle.putString("poiName", task.pointName);
            naviFragment.setArguments(bundle);
            FragmentUtils.addFragment(getHostActivity().getSupportFragmentManager(), naviFragment, R.id.rootContainer, false, true);
        }
    }

    /**
     * With no login token the host activity, which must be a BaseActivity, shows login; otherwise
     * the task's detail page opens by poi id.
     */
    private void openTaskPage(Task task) {
        if (TextUtils.isEmpty(LoginUtil.getInstance(getHostActivity()).getToken())) {
            ((BaseActivity) getHostActivity()).showLogin();
        } else {
            Navigator.INSTANCE.openTaskDetail((Context) getHostActivity(), String.valueOf(task.poiId));
        }
    }

    /**
     * A non-positive endTime returns before any existing timer is touched. An endTime already in
     * the past cancels the old timer but starts none.
     */
    public void startCountdown(long endTime) {
        if (endTime <= 0) {
            return;
        }
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        long left = endTime - System.currentTimeMillis();
        if (left <= 0) {
            return;
        }
        // Ticks once per second with the time left: an end 90,500 ms away gives about 90 ticks
        // before onFinish swaps the countdown back for the get-task button.
        this.countDownTimer = new CountDownTimer(left, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                SingleTaskViewHolder.this.infoViewHolder.countdownText.setText("剩余" + PoiTimerUtils.getLeftTimeStr(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                SingleTaskViewHolder.this.infoViewHolder.getTaskText.setVisibility(View.VISIBLE);
                SingleTaskViewHolder.this.infoViewHolder.countdownText.setVisibility(View.GONE);
                SingleTaskViewHolder.this.countDownTimer.cancel();
            }
        };
        this.countDownTimer.start();
    }

    /**
     * After the camera settles, the drawer is put back in state 0.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        super.onCameraChangeFinish(cameraPosition);
        if (this.shopListDrawer.getState() != 0) {
            this.shopListDrawer.setState(0);
        }
    }

    /**
     * Selecting a chip replaces groupIds with that group's child ids and asks the fragment to
     * refresh the tasks at the current center and zoom; the new ids are read by the next marker
     * and list requests.
     */
    private ObjectItemInterface<TopTaskGroup> groupSelectListener = new ObjectItemInterface<TopTaskGroup>() {
        @Override
        public void onItemClick(TopTaskGroup group) {
            SingleTaskViewHolder.this.groupIds = StringUtils.getGroupIds(group.childGroupIds);
            if (SingleTaskViewHolder.this.mapView != null) {
                SingleTaskViewHolder.this.fragment.refreshMapTasks(SingleTaskViewHolder.this.mapView.getMap().getMapCenter(), SingleTaskViewHolder.this.mapView.getMap().getZoomLevel());
            }
        }
    };
    TopTaskGroup[] topTaskGroups;
    /**
     * Task currently shown in the info window; changed by marker clicks, the cancel and delete
     * subscriptions and the info-window booking handler.
     */
    MapTask mapTask;
    /**
     * Marker whose task is in mapTask; the booking handler stores the updated task back on it.
     */
    Marker selectedMarker;
    /**
     * Next list page to request; starts at 1 and moves up only after a non-empty page.
     */
    private int page = 1;
    public String groupIds = "";
    /**
     * Set by the cancel and delete subscriptions, consumed and cleared by onMapReady.
     */
    private boolean needsRefresh = false;
    private int retryCount = 0;
    private List<Task> tasks = new ArrayList();
    /**
     * Number of tasks asked for per list page.
     */
    private int pageSize = 20;
    /**
     * The in-flight marker and list requests are kept so each new request can abort the older one
     * of its kind.
     */
    private MApiRequest mapRequest = null;
    private MApiRequest taskRequest = null;
    /**
     * Progress is hidden on both success and failure; marker data reaches the fragment only for
     * code 0.
     */
    private ModelRequestHandler<MapTaskRes> mapRequestHandler = new ModelRequestHandler() {
        public void handleResult(MApiRequest<MapTaskRes> request, MapTaskRes response) {
            SingleTaskViewHolder.this.setProgressVisible(false);
            if (response != null && response.code == 0) {
                SingleTaskViewHolder.this.fragment.showMapTasks(response.data);
            }
        }

        @Override
        public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {
            SingleTaskViewHolder.this.setProgressVisible(false);
        }

        @Override
        public void onRequestFinish(MApiRequest request, Object result) {
            handleResult(request, (MapTaskRes) result);
        }
    };
    /**
     * Every finished response goes to applyTaskList whatever its code; a failed request only stops
     * the drawer's loading state.
     */
    private ModelRequestHandler<TaskListRes> taskListRequestHandler = new ModelRequestHandler() {
        public void handleResult(MApiRequest<TaskListRes> request, TaskListRes response) {
            SingleTaskViewHolder.this.applyTaskList(response);
        }

        @Override
        public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {
            SingleTaskViewHolder.this.shopListDrawer.setLoading(false);
        }

        @Override
        public void onRequestFinish(MApiRequest request, Object result) {
            handleResult(request, (TaskListRes) result);
        }
    };
    /**
     * The chip adapter is replaced only for a code 0 response with at least one group, with the
     * all entry prepended; any failure is ignored.
     */
    private ModelRequestHandler<TopTaskGroupRes> topGroupRequestHandler = new ModelRequestHandler() {
        public void handleResult(MApiRequest<TopTaskGroupRes> request, TopTaskGroupRes response) {
            if (SingleTaskViewHolder.this.getHostContext() != null && response != null && response.code == 0 && response.data != null && response.data.length > 0) {
                TopTaskGroup[] groups = SingleTaskViewHolder.this.prependAllGroup(response.data);
                SingleTaskViewHolder.this.typeAdapter = new HorizontalListViewAdapter(SingleTaskViewHolder.this.getHostContext(), groups, SingleTaskViewHolder.this.groupSelectListener);
                SingleTaskViewHolder.this.typeList.setAdapter(SingleTaskViewHolder.this.typeAdapter);
            }
        }

        @Override
        public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {
        }

        @Override
        public void onRequestFinish(MApiRequest request, Object result) {
            handleResult(request, (TopTaskGroupRes) result);
        }
    };
}
