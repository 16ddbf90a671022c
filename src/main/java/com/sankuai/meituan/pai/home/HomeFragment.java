/*
 * Drives the home screen: a header of task groups for the current city, an ad banner, a count of
 * booked tasks in the title bar, and a list of recommended tasks the user can book. Startup runs
 * permissions, then refreshData, which fires the top-group, booked-count and ad requests in
 * parallel; the recommended list is only requested from the top-group handler, after that reply or
 * failure, so the header is in place first. taskList holds the latest recommended tasks and is the
 * source the adapter is rebuilt from. WhiteBoard messages edit taskList from other screens and set
 * needRefresh, which onResume uses to rebuild the adapter.
 */
package com.sankuai.meituan.pai.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.passport.UserCenter;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.AdlistBin;
import com.sankuai.meituan.pai.apimodel.BookingpoiBin;
import com.sankuai.meituan.pai.apimodel.GetfrontcountBin;
import com.sankuai.meituan.pai.apimodel.GetopgroupsBin;
import com.sankuai.meituan.pai.apimodel.RecommendlistBin;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.base.widget.recycler.RefreshRecyclerView;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.Action;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.data.WhiteBoard;
import com.sankuai.meituan.pai.data.model.GetTaskData;
import com.sankuai.meituan.pai.findstore.FindNewStoreActivity;
import com.sankuai.meituan.pai.findstore.FirstEnterGuideActivity;
import com.sankuai.meituan.pai.home.adapter.PoiTypeListAdapter;
import com.sankuai.meituan.pai.interfacepack.ItemInterface;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.map.SweepStreetActivity;
import com.sankuai.meituan.pai.map.TaskMapActivity;
import com.sankuai.meituan.pai.model.BookPoiResp;
import com.sankuai.meituan.pai.model.FrontCountRes;
import com.sankuai.meituan.pai.model.PaiAdRes;
import com.sankuai.meituan.pai.model.RecommendTaskRes;
import com.sankuai.meituan.pai.model.Task;
import com.sankuai.meituan.pai.model.TaskGroupData;
import com.sankuai.meituan.pai.model.TaskGroupTypeData;
import com.sankuai.meituan.pai.model.TopGroup;
import com.sankuai.meituan.pai.model.TopGroupRes;
import com.sankuai.meituan.pai.permissionhelper.PermissionHelper;
import com.sankuai.meituan.pai.search.SearchActivity;
import com.sankuai.meituan.pai.taskinfo.TaskInfoActivity;
import com.sankuai.meituan.pai.util.DipAndPxUtils;
import com.sankuai.meituan.pai.util.MApiUtils;
import com.sankuai.meituan.pai.util.NoFastClickUtils;
import com.sankuai.meituan.pai.util.SharedPreferencesUtils;

import java.util.ArrayList;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Fragment shown as the home tab; it is hidden and shown rather than recreated, which is why the
 * red point is re-applied in onHiddenChanged.
 */
public class HomeFragment extends BaseFragment {

    private RelativeLayout titleLeftLayout;
    private RelativeLayout titleRightLayout;
    private ImageView messageRedPoint;
    private TextView titleRightText;
    private TextView titleRightNum;

    private TextView retryText;    //点击重试按钮
    private RelativeLayout noDataLayout;  //附近没有任务
    private RelativeLayout noticeLayout;  //公告
    private RelativeLayout noticeCloseLayout;  //关闭公告
    private TextView noticeText;  //公告内容
    private RelativeLayout listTotalLayout;  //任务列表

    private RefreshRecyclerView recommendRecyclerView;
    private PoiTypeListAdapter poiTypeAdapter;
    private View headView;

    private TextView currentCityName;
    private TextView currentCityTaskCount;
    private TextView recommendLabel;
    private LinearLayout typeListLayout;
    private ImageView adImageView;
    /**
     * Link for the banner ad, set by showAdImage; the banner click does nothing while it is empty.
     */
    private String adUrl;

    /**
     * The three subscriptions are created in onCreateView and released in onDestroy so the
     * WhiteBoard streams stop calling into this fragment.
     */
    private Subscription cancelTaskSubscription;
    private Subscription deleteTaskSubscription;
    private Subscription redPointSubscription;

    /**
     * Latest recommended tasks, rebuilt on each recommend reply; null means none were returned or
     * no reply has arrived yet.
     */
    private ArrayList<Task> taskList;
    /**
     * Adapter position of the task last tapped for booking, read when the booking reply arrives to
     * update that entry of taskList.
     */
    private int selectedIndex = 0;

    /**
     * Set when a cancel or delete message has changed taskList; onResume consumes it.
     */
    private boolean needRefresh = false;
    /**
     * Last unread count from the red-point message, kept so the dot can be re-applied when the
     * fragment becomes visible again.
     */
    private int redPointCount = 0;
    private long lastUpdateTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        titleLeftLayout = (RelativeLayout) view.findViewById(R.id.home_title_left);
        titleRightLayout = (RelativeLayout) view.findViewById(R.id.home_title_right_rl);
        messageRedPoint = (ImageView) view.findViewById(R.id.message_red_point);
        titleRightText = (TextView) view.findViewById(R.id.home_title_right);
        titleRightNum = (TextView) view.findViewById(R.id.home_title_right_num);

        noDataLayout = (RelativeLayout) view.findViewById(R.id.no_data_rl);
        retryText = (TextView) view.findViewById(R.id.retry_tv);
        // Retry re-runs the top-group and booked-count requests; the top-group handler then
        // requests the recommended list, so the whole list path is retried too.
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                requestTopGroups();
                requestFrontCount();
            }
        });

        noticeLayout = (RelativeLayout)view.findViewById(R.id.notice_rt);
        noticeCloseLayout = (RelativeLayout) view.findViewById(R.id.notice_close_lt);
        noticeText = (TextView)view.findViewById(R.id.notice_tv);

        listTotalLayout = (RelativeLayout) view.findViewById(R.id.list_total_rt);

        recommendRecyclerView = (RefreshRecyclerView) view.findViewById(R.id.recommend_recycler_view);
        // Cycle colors for the pull-to-refresh spinner, given as opaque ARGB values.
        recommendRecyclerView.setSwipeRefreshColors(0xFF437845, 0xFFE44F98, 0xFF2FAC21);
        recommendRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        poiTypeAdapter = new PoiTypeListAdapter((BaseActivity)getActivity(), taskItemListener);
        recommendRecyclerView.setAdapter(poiTypeAdapter);
        // The recommended list is loaded in one reply, so paging is turned off.
        poiTypeAdapter.loadMoreEnabled = false;

        // 增加头部
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The header is only inflated here; showTypeList attaches it to the adapter once the first
        // non-empty group list arrives.
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.view_recommend_list_head, null);
        headView.setLayoutParams(layoutParams);
        typeListLayout = (LinearLayout) headView.findViewById(R.id.type_list_lt);
        // The tag is a Boolean flag that records whether any task-group row was added;
        // updateNoDataVisibility casts it, so it must be set before any no-data path runs.
        typeListLayout.setTag(false);
        currentCityName = (TextView) headView.findViewById(R.id.current_city_name);
        currentCityTaskCount = (TextView) headView.findViewById(R.id.current_city_task_count);
        recommendLabel = (TextView) headView.findViewById(R.id.recommend_recycler_view_label);

        titleRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginUtil loginUtil = LoginUtil.getInstance(getActivity());
                // An empty token means not logged in; observeLogin on the hosting BaseActivity
                // takes the login path instead of opening the booked-task list.
                if (TextUtils.isEmpty(loginUtil.getToken())) {
                    ((BaseActivity)getActivity()).observeLogin();
                } else {
                    startBookingTask();
                }
            }
        });

        noticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        noticeCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeLayout.setVisibility(View.GONE);
            }
        });

        recommendRecyclerView.setRefreshAction(new Action() {
            @Override
            public void onAction() {
                refreshData();
            }
        });

        // The loading indicator is cleared by the top-group handler on success or failure.
        showLoading();
        // On a first-time grant the permission callback calls requestTopGroups again, so the
        // header may be loaded twice at startup together with refreshData below.
        requestPermissions();

        titleLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signals the drawer host through WhiteBoard instead of calling it directly.
                WhiteBoard.getInstance().putBoolean("MES_SEND_OPEN_DRAWER", true);
            }
        });

        // Cancel messages carry a poi id as an Integer; the matching task keeps its place in the
        // list but loses its booking times. Other payload types are ignored.
        cancelTaskSubscription = WhiteBoard.getInstance().getObservable("MES_SEND_CANCELTASK").subscribe(new Action1() {
            @Override
            public void call(Object object) {
                if (object instanceof Integer) {
                    Log.e("e", "数据接受成功！！");
                    needRefresh = true;
                    int poiid = (Integer) object;
                    clearBookingByPoiId(poiid);
                }
            }
        });

        // Delete messages carry a poi id as an Integer; the matching task is dropped from
        // taskList. The adapter is only rebuilt in onResume.
        deleteTaskSubscription = WhiteBoard.getInstance().getObservable("MES_SEND_DELETETASK").subscribe(new Action1() {
            @Override
            public void call(Object object) {
                if (object instanceof Integer) {
                    Log.e("e", "数据接受成功！！");
                    needRefresh = true;
                    int poiid = (Integer) object;
                    removeTaskByPoiId(poiid);
                }
            }
        });

        // Stores the unread count even while hidden, and only shows or hides the dot when the
        // fragment is visible.
        redPointSubscription = WhiteBoard.getInstance().getObservable("MES_RED_POINT").subscribe(new Action1() {
            @Override
            public void call(Object object) {
                if (object instanceof Integer) {
                    redPointCount = (Integer) object;
                    if (!isHidden() && messageRedPoint != null) {
                        messageRedPoint.setVisibility(redPointCount > 0 ?  View.VISIBLE : View.GONE);
                    }
                }
            }
        });

        adImageView = (ImageView) headView.findViewById(R.id.iv_reco_list_head_ad);
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fast-click guard drops repeated taps, and the click is only logged and
                // opened when an ad link has been received.
                if (!NoFastClickUtils.isFastClick() && !TextUtils.isEmpty(adUrl)) {
                    String pageCid = AppUtil.generatePageInfoKey(HomeFragment.this);
                    Statistics.getChannel("dianping_nova")
                            .writeModelClick(pageCid, "b_c54zb11w", null, "c_9sjmcx6c");
                    openSchema(adUrl);
                }
            }
        });
        // Starts the three parallel requests; the recommended list follows from the top-group
        // reply.
        refreshData();
        view.findViewById(R.id.tv_main_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                startActivity(intent);

            }
        });

        // The protocol prompt is only offered to a logged-in user and only when the host is a
        // BaseActivity.
        boolean showDialog = UserCenter.getInstance(getContext()).isLogin();
        if (showDialog && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProtocolIfNeeded();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        Log.e("ceshi", "home_onDestroy");
        // Each subscription is checked before unsubscribing so a null or already-finished one is
        // left alone.
        if (cancelTaskSubscription != null && !cancelTaskSubscription.isUnsubscribed()) {
            cancelTaskSubscription.unsubscribe();
        }
        if (deleteTaskSubscription != null && !deleteTaskSubscription.isUnsubscribed()) {
            deleteTaskSubscription.unsubscribe();
        }
        if (redPointSubscription != null && !redPointSubscription.isUnsubscribed()) {
            redPointSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-applies the red point from redPointCount, since updates that arrived while hidden did
        // not touch the view.
        if (!hidden && messageRedPoint != null) {
            messageRedPoint.setVisibility(redPointCount > 0 ?  View.VISIBLE : View.GONE);
        }
    }

    private void openTaskMap(TaskGroupTypeData entity) {
        Intent intent = new Intent(getActivity(), TaskMapActivity.class);
        Bundle bundle = new Bundle();
        // TaskMapActivity reads the entity from the nested bundle under these two keys.
        bundle.putParcelable("mStickEntity", entity);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    private void updateTopGroup(TopGroup topGroup) {
        if (topGroup != null) {
            // Saves the city id to preferences before updating the header text.
            SharedPreferencesUtils.saveCity(getActivity(), topGroup.dpCityId);
            currentCityName.setText(topGroup.cityName);
            currentCityTaskCount.setText(String.valueOf(topGroup.totalCount));

            // The group list drives the header rows and, through the typeListLayout tag, whether
            // the empty page can be shown.
            showTypeList(topGroup.groupList);
        }
    }

    private void showTypeList(TaskGroupData[] groupList) {
        // Rows are rebuilt from scratch on each reply; with a null or empty list the old rows are
        // removed and nothing else changes.
        typeListLayout.removeAllViews();
        if (groupList != null && groupList.length != 0) {
            final int count = groupList.length;
            for (int i = 0; i < count; i++) {
                final TaskGroupData data = groupList[i];
                if (data != null) {
                    View view = createTypeItemView(data);
                    // Every row after the first gets a 10 dp top margin; the first keeps the
                    // inflated layout's parameters.
                    if (i != 0) {
                        LinearLayout.LayoutParams marginLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        marginLayoutParams.topMargin = DipAndPxUtils.dip2px(getContext(), 10);
                        view.setLayoutParams(marginLayoutParams);
                    }
                    typeListLayout.addView(view);
                    // Only this loop sets the tag to true; onCreateView sets it to false.
                    typeListLayout.setTag(true);
                }
            }

            // The header is attached once, when the first non-empty group list arrives; later
            // replies only refill its rows.
            if (poiTypeAdapter.getHeader() == null) {
                poiTypeAdapter.setHeader(headView);
                poiTypeAdapter.notifyDataSetChanged();
            }
            recommendRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void requestRecommendList() {
        Location location = RealTimeLocation.getInstance(getContext()).getLocation();

        RecommendlistBin recommendlistBin = new RecommendlistBin();
        // Coordinates are sent as millionths of a degree, e.g. a latitude of 39.9 becomes
        // 39900000; this request casts to long while the top-group and ad requests cast to int.
        recommendlistBin.lat = (long)(location.getLatitude() * 1E6);
        recommendlistBin.lng =  (long)(location.getLongitude() * 1E6);
        // Caching is off for every request in this fragment, so each refresh goes to the network.
        recommendlistBin.cacheType = CacheType.DISABLED;

        sendRequest(recommendlistBin.getRequest(), recommendRequestHandler);
    }

    private void refreshTaskList() {
        // A null or empty list goes to the no-data path; otherwise the adapter is cleared and
        // refilled from taskList. Both branches stop the pull-to-refresh spinner.
        if (taskList == null || taskList.size() <= 0) {
            showNoData();
        } else {
            recommendLabel.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            // 先清除再显示
            poiTypeAdapter.clear();
            poiTypeAdapter.addAll(taskList);
            recommendRecyclerView.setVisibility(View.VISIBLE);
        }
        recommendRecyclerView.dismissSwipeRefresh();
    }

    /**
     * Copies the array into a new list in order; callers pass a non-null array.
     */
    private ArrayList<Task> toTaskList (Task[] result) {
        ArrayList<Task> tasks = new ArrayList<Task>();
        for (int i = 0; i < result.length; i++) {
            tasks.add(result[i]);
        }
        return tasks;
    }

    /**
     * The loading indicator is cleared by the booking handler on success or failure.
     */
    private void requestBookPoi(int poiId) {
        showLoading();
        final BookingpoiBin bin = new BookingpoiBin();
        bin.poiid = poiId;
        bin.cacheType = CacheType.DISABLED;
        sendRequest(bin.getRequest(), bookPoiRequestHandler);
    }

    private void requestFrontCount() {
        GetfrontcountBin bin = new GetfrontcountBin();
        bin.cacheType = CacheType.DISABLED;
        sendRequest(bin.getRequest(), frontCountRequestHandler);
    }

    /**
     * Badge on the title bar: 0 or less hides it, 1 to 9 show the number, and anything larger
     * shows "9+", e.g. 12 gives "9+".
     */
    private void showBookedCount(int bookCount) {
        if (bookCount > 0) {
            titleRightNum.setVisibility(View.VISIBLE);
            if (bookCount > 9) {
                titleRightNum.setText("9+");
            } else {
                titleRightNum.setText(String.valueOf(bookCount));
            }
        } else {
            titleRightNum.setVisibility(View.GONE);
        }
    }

    private void requestTopGroups() {
        Location location = RealTimeLocation.getInstance(getContext()).getLocation();

        GetopgroupsBin bin = new GetopgroupsBin();
        bin.lat = (int)(location.getLatitude() * 1E6);
        bin.lng = (int)(location.getLongitude() * 1E6);
        bin.cacheType = CacheType.DISABLED;
        // Sent through the MApiUtils service directly rather than through sendRequest, unlike the
        // other requests here.
        MApiUtils.getInstance(getContext()).mApiService.exec(bin.getRequest(), topGroupRequestHandler);
    }

    private void requestAdList() {
        Location location = RealTimeLocation.getInstance(getContext()).getLocation();

        AdlistBin bin = new AdlistBin();
        bin.latitude = (int) (location.getLatitude() * 1e6);
        bin.longitude = (int) (location.getLongitude() * 1e6);
        bin.cacheType = CacheType.DISABLED;
        sendRequest(bin.getRequest(), adRequestHandler);
    }

    /**
     * Also called by pull-to-refresh and by onResume when an ad pull is pending; it does not
     * request the recommended list itself.
     */
    public void refreshData() {
        requestTopGroups();
        requestFrontCount();
        requestAdList();
    }

    private void requestPermissions() {
        // A denied permission shows an alert whose callback finishes the hosting activity.
        PermissionHelper.requestAll(new PermissionHelper.OnPermissionGrantedListener() {
            @Override
            @SuppressLint("MissingPermission")
            public void onPermissionGranted(boolean firstTime) {
                // Only the first grant requests the header again; later grants just log.
                if (firstTime) {
                    Log.e("e", "onPermissionGranted" + "第一次同意");
                    requestTopGroups();
                } else {
                    Log.e("e", "onPermissionGranted" + "第二次同意");
                }
            }
        }, new PermissionHelper.OnPermissionDeniedListener() {

            @Override
            public void onPermissionDenied() {
                showAlert("注意", "没有开启相应权限，应用将无法使用！", new ObjectItemInterface() {
                    @Override
                    public void onObjectItemReceived(Object object) {
                        getActivity().finish();
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // needRefresh is raised by the cancel and delete messages, which change taskList without
        // touching the adapter. The adapter is rebuilt from taskList here, even when the list is
        // now empty, and the flag is then cleared.
        if (needRefresh && poiTypeAdapter != null && taskList != null) {
            poiTypeAdapter.clear();
            poiTypeAdapter.addAll(taskList);
            poiTypeAdapter.notifyDataSetChanged();
            requestFrontCount();

        }
        needRefresh = false;
        // A pending ad-pull flag in preferences triggers a full refresh once and is then cleared
        // so the next resume skips it.
        if (SharedPreferencesUtils.shouldPullAd(getContext())) {
            refreshData();
            SharedPreferencesUtils.saveShouldPullAd(getContext(), false);
        }
    }

    @Override
    public void onStart() {
        // Page info and the default statistics channel are registered before super.onStart, under
        // the same page key used for the ad click event.
        String pageCid = AppUtil.generatePageInfoKey(this);
        String pageLab = "c_9sjmcx6c";
        Statistics.addPageInfo(pageCid, pageLab);
        Statistics.setDefaultChannelName(pageCid, "dianping_nova");
        super.onStart();
    }

    private ModelRequestHandler<PaiAdRes> adRequestHandler = new ModelRequestHandler<PaiAdRes>() {

        public void onRequestSuccess(MApiRequest<PaiAdRes> mApiRequest, PaiAdRes paiAdRes) {
            // A non-zero code leaves the banner and the full-screen ad untouched.
            if (paiAdRes.code == 0) {
                // Only the first full-screen ad is used, and only when it has an image; it is
                // handed to other listeners through WhiteBoard as a bundle with path and url.
                if (paiAdRes.fullScreenAd != null && paiAdRes.fullScreenAd.length > 0 && !TextUtils.isEmpty(paiAdRes.fullScreenAd[0].avatarUrl)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", paiAdRes.fullScreenAd[0].avatarUrl);
                    bundle.putString("url", paiAdRes.fullScreenAd[0].url);
                    WhiteBoard.getInstance().putBundle("MES_SEND_HOME_FRAG_INIT",bundle);
                }
                // Only the first broadcast ad is shown; without one with an image the banner is
                // hidden, while adUrl keeps its previous value.
                if (paiAdRes.broadcastAdList != null && paiAdRes.broadcastAdList.length > 0 && !TextUtils.isEmpty(paiAdRes.broadcastAdList[0].avatarUrl)) {
                    showAdImage(paiAdRes.broadcastAdList[0].avatarUrl, paiAdRes.broadcastAdList[0].url);
                } else {
                    adImageView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onRequestFinish(MApiRequest<PaiAdRes> mApiRequest, PaiAdRes paiAdRes) {
            // The finish callback is routed into the same handling as success.
            onRequestSuccess(mApiRequest, paiAdRes);
        }

        @Override
        public void onRequestFailed(MApiRequest<PaiAdRes> mApiRequest, SimpleMsg simpleMsg) {

        }
    };

    private ModelRequestHandler<RecommendTaskRes> recommendRequestHandler = new ModelRequestHandler<RecommendTaskRes>() {
        public void onRequestSuccess(MApiRequest<RecommendTaskRes> mApiRequest, RecommendTaskRes response) {
            // taskList is reset to null before parsing, so a reply without data leaves no stale
            // tasks and refreshTaskList shows the no-data state.
            recommendRecyclerView.dismissSwipeRefresh();
            taskList = null;
            if (response != null && response.data != null && response.data.length > 0) {
                taskList = toTaskList(response.data);
                for (int i = 0; i < taskList.size(); i++) {
                    // expiredTime becomes an absolute deadline in milliseconds, treating
                    // bookingTimeRemain as seconds, e.g. 3600 gives now plus 3,600,000 ms.
                    taskList.get(i).expiredTime = taskList.get(i).bookingTimeRemain * 1000 + System.currentTimeMillis();
                }
            } else if (response != null) {
                // An empty or missing task array with a reply shows the server message as a toast.
                Toast.makeText(getActivity(), response.msg, Toast.LENGTH_SHORT).show();
            }
            refreshTaskList();
        }

        @Override
        public void onRequestFailed(MApiRequest<RecommendTaskRes> mApiRequest, SimpleMsg msg) {
            recommendRecyclerView.dismissSwipeRefresh();
            // On failure taskList keeps its previous content, but the adapter is cleared and the
            // empty page or header is shown.
            showNoData();
        }

        @Override
        public void onRequestFinish(MApiRequest<RecommendTaskRes> mApiRequest, RecommendTaskRes response) {
            onRequestSuccess(mApiRequest, response);
        }
    };

    private ModelRequestHandler<TopGroupRes> topGroupRequestHandler = new ModelRequestHandler<TopGroupRes>() {
        public void onRequestSuccess(MApiRequest<TopGroupRes> mApiRequest, TopGroupRes topGroupRes) {
            // The header is only updated on code 0, yet the recommended list is requested and
            // loading hidden on every reply.
            if (topGroupRes != null && topGroupRes.code == 0) {
                updateTopGroup(topGroupRes.data);
            }
            requestRecommendList();
            hideLoading();
        }

        @Override
        public void onRequestFinish(MApiRequest<TopGroupRes> mApiRequest, TopGroupRes topGroupRes) {
            onRequestSuccess(mApiRequest, topGroupRes);
        }

        @Override
        public void onRequestFailed(MApiRequest<TopGroupRes> mApiRequest, SimpleMsg simpleMsg) {
            // Failure still requests the recommended list, so the list can load even when the
            // header cannot.
            requestRecommendList();
            hideLoading();
        }
    };

    private ModelRequestHandler<FrontCountRes> frontCountRequestHandler = new ModelRequestHandler<FrontCountRes>() {
        public void onRequestSuccess(MApiRequest<FrontCountRes> mApiRequest, FrontCountRes frontCountRes) {
            // The badge is only updated on a code-0 reply with data; failures leave the previous
            // badge.
            if (frontCountRes != null && frontCountRes.code == 0 && frontCountRes.data != null) {
                showBookedCount(frontCountRes.data.bookedCount);
            }
        }

        @Override
        public void onRequestFinish(MApiRequest<FrontCountRes> mApiRequest, FrontCountRes frontCountRes) {
            onRequestSuccess(mApiRequest, frontCountRes);
        }

        @Override
        public void onRequestFailed(MApiRequest<FrontCountRes> mApiRequest, SimpleMsg simpleMsg) {

        }
    };

    private ModelRequestHandler<BookPoiResp> bookPoiRequestHandler = new ModelRequestHandler<BookPoiResp>() {
        public void onRequestSuccess(MApiRequest<BookPoiResp> mApiRequest, BookPoiResp bookPoiResp) {
            hideLoading();
            if (bookPoiResp != null && bookPoiResp.data != null) {
                if (bookPoiResp.code == 0) {
                    // The index is checked against the list size because taskList can be replaced
                    // or shortened between the tap and the reply.
                    if (taskList != null && taskList.size() > selectedIndex) {
                        taskList.get(selectedIndex).bookingTimeRemain = bookPoiResp.data.bookingTimeRemain;
                        // Recomputes the deadline from the booked time the server returned, the
                        // same way as the recommend handler.
                        taskList.get(selectedIndex).expiredTime = taskList.get(selectedIndex).bookingTimeRemain * 1000 + System.currentTimeMillis();
                        poiTypeAdapter.notifyDataSetChanged();
                    }
                    Toast.makeText(getActivity(), bookPoiResp.msg, Toast.LENGTH_SHORT).show();
                    // The booking reply carries the new booked count, so the badge is updated
                    // without another count request.
                    showBookedCount(bookPoiResp.data.bookCount);
                } else {
                    Toast.makeText(getActivity(), bookPoiResp.msg, Toast.LENGTH_SHORT).show();
                }
            } else {
                // A reply with no body or no data is reported as a generic booking failure.
                Toast.makeText(getActivity(), "预约失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestFinish(MApiRequest<BookPoiResp> mApiRequest, BookPoiResp bookPoiResp) {
            onRequestSuccess(mApiRequest, bookPoiResp);
        }

        @Override
        public void onRequestFailed(MApiRequest<BookPoiResp> mApiRequest, SimpleMsg simpleMsg) {
            hideLoading();
            // Shows the server's failure text when present, else the generic message.
            if (simpleMsg != null) {
                Toast.makeText(getActivity(), simpleMsg.getContent(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "预约失败", Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Removes only the first task whose poiId matches; an id not in the list, or a null list,
     * changes nothing.
     */
    private void removeTaskByPoiId(int poiId) {
        if (taskList != null) {
            boolean findPoiId = false;
            int index = -1;
            for (int i = 0; i < taskList.size(); i++) {
                Task taskData = taskList.get(i);
                if (taskData != null && taskData.poiId == poiId) {
                    findPoiId = true;
                    index = i;
                    break;
                }
            }
            if (findPoiId && index != -1) {
                taskList.remove(index);
            }
        }
    }

    /**
     * Zeroes the booking times of the first matching task but keeps it in the list.
     */
    private void clearBookingByPoiId(int poiId) {
        if (taskList != null) {
            for (int i = 0; i < taskList.size(); i++) {
                Task taskData = taskList.get(i);
                if (taskData != null && taskData.poiId == poiId) {
                    taskData.bookingTimeRemain = 0;
                    taskData.expiredTime = 0;
                    break;
                }
            }
        }
    }

    private void showNoData() { //显示没有任务

        recommendLabel.setVisibility(View.GONE);
        // 先清除再显示
        poiTypeAdapter.clear();

        // 判断是否有任务类型
        updateNoDataVisibility();
    }

    // 没有任务类型时显示空页面，否则显示列表
    private void updateNoDataVisibility() {
        // The tag set in onCreateView and showTypeList decides the page: with no group rows the
        // empty page replaces the list, otherwise the list stays visible so the header is still
        // seen.
        if (!(Boolean) typeListLayout.getTag()) {
            noDataLayout.setVisibility(View.VISIBLE);
            recommendRecyclerView.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            recommendRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showAdImage(String avatarUrl, String url) {
        adImageView.setVisibility(View.VISIBLE);
        // Glide binds the load to the activity's lifecycle; the link is stored after the load
        // starts.
        Glide.with(getActivity()).load(avatarUrl).into(adImageView);

        adUrl = url;
    }

    private ItemInterface taskItemListener = new ItemInterface<Object>() {

        @Override
        public void onTaskLoaded(GetTaskData object) {
            Intent intent = new Intent(getActivity(), TaskInfoActivity.class);
            intent.putExtra("poi_id", object.getId());
            if (TextUtils.isEmpty(LoginUtil.getInstance(getActivity()).getToken())) {
                ((BaseActivity)getActivity()).observeLogin();
            } else {
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.go_right, R.anim.go_left);
            }
        }

        @Override
        public void onItemClick(Object object, int position) {
            // Taps inside the fast-click window are ignored, and without a token login starts
            // instead of booking.
            if (!NoFastClickUtils.isFastClick()) {
                if (TextUtils.isEmpty(LoginUtil.getInstance(getActivity()).getToken())) {
                    ((BaseActivity)getActivity()).observeLogin();
                } else {
                    Task taskData = (Task) object;
                    // The position is stored before the request so the booking reply can find the
                    // tapped task.
                    selectedIndex = position;
                    // A task with no poiId cannot be booked and only shows a toast.
                    if (taskData != null && taskData.poiId != 0) {
                        requestBookPoi((int)taskData.poiId);
                    } else {
                        Toast.makeText(getActivity(), "任务不能领取!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    private View createTypeItemView(final TaskGroupData data) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_type_layout,null);
        ImageView taskTypeIcon = (ImageView)view.findViewById(R.id.type_task_icon);
        TextView taskName = (TextView) view.findViewById(R.id.task_name);
        TextView taskInfo = (TextView) view.findViewById(R.id.task_info);
        TextView taskMoney = (TextView) view.findViewById(R.id.task_money);
        TextView taskMoneyLabel = (TextView) view.findViewById(R.id.task_money_label);
        TextView taskCountLabel = (TextView) view.findViewById(R.id.task_count_label);
        TextView taskCount = (TextView) view.findViewById(R.id.task_count);

        if (data != null) {
            if (!TextUtils.isEmpty(data.iconUrl)) {
                Glide.with(getActivity()).load(data.iconUrl)
                        .placeholder(R.color.color_E8EAEC)
                        .error(R.color.color_E8EAEC)
                        .into(taskTypeIcon);
            } else {
                taskTypeIcon.setImageResource(R.color.color_E8EAEC);
            }
            taskName.setText(data.groupName);
            taskInfo.setText(data.desp);
            // Prices are strings: equal values show one amount, e.g. "5" gives "5元", otherwise a
            // range such as "3~8元".
            if (data.minPrice.equals(data.maxPrice)) {
                taskMoney.setText(data.minPrice + "元");
            }else {
                taskMoney.setText(data.minPrice + "~" + data.maxPrice + "元");
            }
            float min = 0;
            float max = 0;
            // A price that fails to parse leaves its value at 0, so the amount is hidden only when
            // both parsed values are 0 or neither parses.
            try {
                min = Float.parseFloat(data.minPrice);
                max = Float.parseFloat(data.maxPrice);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (min == 0 && max == 0) {
                taskMoney.setVisibility(View.GONE);
                taskMoneyLabel.setVisibility(View.GONE);
            } else {
                taskMoney.setVisibility(View.VISIBLE);
                taskMoneyLabel.setVisibility(View.VISIBLE);
            }

            String countStr = String.valueOf(data.taskCount);
            // A count of 0 hides both count views; above 999 the text is capped, e.g. 1500 shows
            // "999+".
            taskCountLabel.setVisibility(data.taskCount == 0 ? View.GONE : View.VISIBLE);
            taskCount.setVisibility(data.taskCount == 0 ? View.GONE : View.VISIBLE);
            taskCount.setText(data.taskCount > 999 ? "999+" : countStr);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null) {
                    if (TextUtils.isEmpty(LoginUtil.getInstance(getActivity()).getToken())) {
                        ((BaseActivity)getActivity()).observeLogin();
                    } else {
                        // Links for new shops and street sweeping go through a first-use guide;
                        // every other link opens directly.
                        if (data.taskUrl.contains("newpoi") || data.taskUrl.contains("coverstreetmap")) {
                            boolean havePermission;
                            if (data.taskUrl.contains("newpoi")) {
                                SharedPreferences mSpF = getActivity().getSharedPreferences("first_enter_state_file", Context.MODE_PRIVATE);
                                // The first-use flag defaults to true, so the guide is shown until
                                // something else in the app stores false; the guide is opened for
                                // a result with request code 600.
                                havePermission = mSpF.getBoolean("first_take_photo_new", true);
                                if (havePermission) {
                                    FirstEnterGuideActivity.startFromFragment(HomeFragment.this, getGuideUrl(600), 600);
                                    // Returning here skips openUrl; onActivityResult opens the
                                    // target screen if the guide reports RESULT_OK.
                                    return;
                                }
                            } else {
                                SharedPreferences mSpU = getActivity().getSharedPreferences("first_enter_state_file", Context.MODE_PRIVATE);
                                havePermission = mSpU.getBoolean("first_sweep_street_new", true);
                                if (havePermission) {
                                    // Same flow as the new-shop branch, using its own flag and
                                    // request code 601.
                                    FirstEnterGuideActivity.startFromFragment(HomeFragment.this, getGuideUrl(601), 601);
                                    return;
                                }
                            }
                        }
                        openUrl(data.taskUrl);
                    }
                }
            }
        });
        return view;
    }

    /**
     * Maps a guide request code to its guide page, choosing the release page in release builds and
     * the test page otherwise; any other code gives an empty string.
     */
    private String getGuideUrl(int req) {
        String url = "";
        if (req == 600) {
            url = FirstEnterGuideActivity.ADD_POI_ATTENTION_URL_TEST;
            if (BaseConfigCommon.isRelease()) {
                url = FirstEnterGuideActivity.ADD_POI_ATTENTION_URL;
            }
        } else if (req == 601) {
            url = FirstEnterGuideActivity.SAOJIE_ATTENTION_URL_TEST;
            if (BaseConfigCommon.isRelease()) {
                url = FirstEnterGuideActivity.SAOJIE_ATTENTION_URL;
            }
        }
        return url;
    }

    private void startFindStore() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), FindNewStoreActivity.class);
        startActivity(intent);
    }

    private void startSweepStreet() {
        Intent intent = new Intent(getActivity(), SweepStreetActivity.class);
        startActivity(intent);
    }

    private void startBookingTask() {
        Intent intent = new Intent(getActivity(), BookingTaskActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match those passed to FirstEnterGuideActivity; only RESULT_OK continues to
        // the task screen, so a cancelled guide leaves the user on the home screen.
        if (resultCode == Activity.RESULT_OK && requestCode == 600) {
            startFindStore();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 601) {
            startSweepStreet();
        }
    }
}
