/*
 * Shows the search results for one keyword in two lists, similar tasks and accurate tasks, and
 * lets the user open a task or book it. newInstance puts the keyword in the arguments.
 * onCreateView builds the views and both adapters, then starts the first search. search clears
 * both lists and requests results for the keyword and the current location, and its response
 * handler fills the lists. Tapping an item goes through a login check, then a booking request,
 * then onBookPoi, which updates that task's countdown in the matching adapter. Cancel and delete
 * events from WhiteBoard set a flag, and onResume then repeats the search once.
 */
package com.sankuai.meituan.pai.search;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.meituan.passport.UserCenter;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.BookingpoiBin;
import com.sankuai.meituan.pai.apimodel.HomepagesearchBin;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.data.WhiteBoard;
import com.sankuai.meituan.pai.data.model.GetTaskData;
import com.sankuai.meituan.pai.findstore.FindNewStoreActivity;
import com.sankuai.meituan.pai.interfacepack.ItemInterface;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.model.BookPoiResp;
import com.sankuai.meituan.pai.model.HomePageSearchRes;
import com.sankuai.meituan.pai.model.Task;
import com.sankuai.meituan.pai.taskinfo.TaskInfoActivity;
import com.sankuai.meituan.pai.util.StringUtils;

import rx.Subscription;

/**
 * 搜索结果列表
 */
public class SearchResultFragment extends BaseFragment implements View.OnClickListener, BookListener {

    /**
     * Inflated in onCreateView; initViews reads every child view from it, so it must be set first.
     */
    private View rootView;
    private View similarTaskTitle;
    private View noSearchStoreView;
    private View addNewStoreView;
    private View noDataPanel;
    /**
     * The last keyword searched, reused by openAddNewStore and by the refresh in onResume.
     */
    private String keyword;

    private RecyclerView similarRecyclerView;
    private RecyclerView accurateRecyclerView;

    private SearchListAdapter similarAdapter;
    private SearchListAdapter accurateAdapter;

    /**
     * Kept so that onDestroy can unsubscribe from both WhiteBoard topics.
     */
    private Subscription cancelTaskSubscription;
    private Subscription deleteTaskSubscription;

    /**
     * These pass through bookTask, bookPoi and onBookPoi to pick the adapter to update; any value
     * other than SIMILAR_LIST_TYPE selects the accurate adapter.
     */
    private static final int SIMILAR_LIST_TYPE = 1;
    private static final int ACCURATE_LIST_TYPE = 2;

    /**
     * Set by the WhiteBoard subscribers and cleared in onResume, so one or more events lead to
     * exactly one new search.
     */
    private boolean needRefresh = false;

    /**
     * Runs after initViews because search uses the adapters and views. A missing or empty key
     * sends the user back instead of searching.
     */
    private void searchFromArguments() {
        keyword = getArguments().getString("key");
        if (TextUtils.isEmpty(keyword)) {
            getActivity().onBackPressed();
        } else {
            search(keyword);
        }
    }

    /**
     * The "no store" text and the "add new store" entry are always shown or hidden together.
     */
    private void setEmptyViewVisibility(int visibility) {
        noSearchStoreView.setVisibility(visibility);
        addNewStoreView.setVisibility(visibility);
    }

    /**
     * Without a login token this opens the login screen and not the detail page, so the user must
     * tap again after logging in.
     */
    private void openTaskInfo(GetTaskData task) {
        Intent intent = new Intent(getContext(), TaskInfoActivity.class);
        intent.putExtra("poi_id", task.getId());

        LoginUtil loginUtil = LoginUtil.getInstance(getContext());
        if (TextUtils.isEmpty(loginUtil.getToken())) {
            //跳转到登录界面
            UserCenter.getInstance(getContext()).startLoginActivity(getContext());
            return;
        } else {
            getContext().startActivity(intent);
        }
    }

    /**
     * Does nothing when listener is null, so no loading indicator appears in that case. Otherwise
     * it shows loading and sends the booking with caching disabled, and each callback path hides
     * loading again.
     */
    private void bookPoi(final BookListener listener, int poiId, final int listType, final int index) {
        if (listener != null) {
            showLoading();
            BookingpoiBin bookPoiBin = new BookingpoiBin();
            bookPoiBin.poiid = poiId;
            bookPoiBin.cacheType = CacheType.DISABLED;

            sendRequest(bookPoiBin.getRequest(), new ModelRequestHandler() {
                // Not a framework override; it is reached only through onRequestFinish. A null
                // response or null data counts as failure. Code 0 forwards to the listener, and
                // the server message is shown as a toast whatever the code.
                public void onBookFinish(MApiRequest<BookPoiResp> mApiRequest, BookPoiResp bookPoiResp) {
                    hideLoading();
                    if (bookPoiResp == null || bookPoiResp.data == null) {
                        Toast.makeText(getActivity(), "预约失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (bookPoiResp.code == 0) {
                        listener.onBookPoi(bookPoiResp, listType, index);
                    }
                    Toast.makeText(getActivity(), bookPoiResp.msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
                    hideLoading();
                    if (simpleMsg != null) {
                        Toast.makeText(getActivity(), simpleMsg.getContent(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "预约失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                @Override
                public void onRequestFinish(MApiRequest mApiRequest, Object o) {
                    // Casts the result, so the response model for this request must be
                    // BookPoiResp.
                    onBookFinish(mApiRequest, (BookPoiResp) o);
                }
            });
        }
    }

    /**
     * The item must be a Task or null. poiId is narrowed to int before it is sent. Without a login
     * token the booking is dropped and the login screen opens.
     */
    private void bookTask(Object task, int listType, int index) {
        LoginUtil loginUtil = LoginUtil.getInstance(getContext());
        if (TextUtils.isEmpty(loginUtil.getToken())) {
            //跳转到登录界面
            UserCenter.getInstance(getContext()).startLoginActivity(getActivity());
            return;
        } else {
            //发起预约请求
            Task task1 = (Task) task;
            if (task1 != null) {
                //预约请求
                bookPoi(this, (int) task1.poiId, listType, index);
            }
        }
    }

    /**
     * The keyword is stored under "key", the same key searchFromArguments reads.
     */
    public static SearchResultFragment newInstance(String key) {
        Bundle args = new Bundle();
        args.putString("key", key);
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both lists turn off vertical scrolling in their layout managers. Both adapters open task
     * details the same way and differ only in the list type they pass when booking.
     */
    private void initViews() {
        similarTaskTitle = rootView.findViewById(R.id.tv_similiar_task_title);
        // Hidden until a search returns similar tasks.
        similarTaskTitle.setVisibility(View.GONE);
        addNewStoreView = rootView.findViewById(R.id.tv_add_new_store);
        addNewStoreView.setOnClickListener(this);
        noSearchStoreView = rootView.findViewById(R.id.tv_no_search_store);
        noDataPanel = rootView.findViewById(R.id.rl_no_data_panel);

        similarRecyclerView = (RecyclerView) rootView.findViewById(R.id.rcv_search_result_similar);
        similarRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        similarAdapter = new SearchListAdapter(getContext(), new ItemInterface() {
            @Override
            public void onTaskLoaded(GetTaskData task) {
                openTaskInfo(task);
            }

            @Override
            public void onItemClick(Object task, int index) {
                bookTask(task, SIMILAR_LIST_TYPE, index);
            }
        });
        similarRecyclerView.setAdapter(similarAdapter);

        accurateRecyclerView = (RecyclerView) rootView.findViewById(R.id.rcv_search_result_accurate);
        accurateRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        accurateAdapter = new SearchListAdapter(getContext(), new ItemInterface() {
            @Override
            public void onTaskLoaded(GetTaskData task) {
                openTaskInfo(task);
            }

            @Override
            public void onItemClick(Object task, int index) {
                bookTask(task, ACCURATE_LIST_TYPE, index);
            }
        });
        accurateRecyclerView.setAdapter(accurateAdapter);
    }

    private void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes the keyword as the store name; does nothing if no keyword has been searched.
     */
    private void openAddNewStore() {
        if (!TextUtils.isEmpty(keyword)) {
            Intent intent = new Intent(getContext(), FindNewStoreActivity.class);
            intent.putExtra("storeName", keyword);
            startActivity(intent);
        }
    }

    /**
     * index must still fall inside the adapter's data, which a new search may have cleared.
     * expiredTime is an absolute deadline: with bookingTimeRemain 300 it becomes now + 300000 ms.
     * When the index is out of range, the empty views are shown instead.
     */
    @Override
    public void onBookPoi(BookPoiResp response, int listType, int index) {
        SearchListAdapter adapter = null;
        if (listType == SIMILAR_LIST_TYPE) {
            adapter = similarAdapter;
        } else {
            adapter = accurateAdapter;
        }
        if (adapter != null) {
            if (adapter.getData() != null && adapter.getData().size() > index) {
                Task task = adapter.getData().get(index);
                task.bookingTimeRemain = response.data.bookingTimeRemain;
                task.expiredTime = task.bookingTimeRemain * 1000 + System.currentTimeMillis();
                adapter.notifyDataSetChanged();
            } else {
                setEmptyViewVisibility(View.VISIBLE);
                similarTaskTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears both lists and hides the title and empty views before sending, so old results don't
     * remain while the request is in flight.
     */
    public void search(String key) {
        keyword = key;
        similarAdapter.clearData();
        accurateAdapter.clearData();

        similarTaskTitle.setVisibility(View.GONE);
        setEmptyViewVisibility(View.GONE);

        HomepagesearchBin searchBin = new HomepagesearchBin();
        searchBin.keyword = key;
        Location location = RealTimeLocation.getInstance(getContext()).getLocation();

        // Coordinates are sent as microdegrees truncated to long, e.g. latitude 39.9042 becomes
        // 39904200.
        searchBin.lat = (long) (location.getLatitude() * 1E6);
        searchBin.lng = (long) (location.getLongitude() * 1E6);
        searchBin.cacheType = CacheType.DISABLED;

        sendRequest(searchBin.getRequest(), new ModelRequestHandler() {
            // Hides the no-data panel on any response. A null response or a nonzero code shows the
            // empty views. The similar list is filled only when it has items. An empty accurate
            // list shows the "no store" and "add new store" views even if similar tasks were
            // found.
            public void onSearchFinish(MApiRequest<HomePageSearchRes> mApiRequest, HomePageSearchRes homePageSearchRes) {
                if (noDataPanel.getVisibility() != View.GONE) {
                    noDataPanel.setVisibility(View.GONE);
                }
                if (homePageSearchRes == null || homePageSearchRes.code != 0) {
                    setEmptyViewVisibility(View.VISIBLE);
                    similarTaskTitle.setVisibility(View.GONE);
                    return;
                }
                if (homePageSearchRes.similarTaskList != null && homePageSearchRes.similarTaskList.length > 0) {
                    // Cleared again so that each list holds only this response's items.
                    similarAdapter.clearData();
                    similarTaskTitle.setVisibility(View.VISIBLE);
                    similarAdapter.addData(StringUtils.getList(homePageSearchRes.similarTaskList));
                    similarAdapter.notifyDataSetChanged();
                }
                if (homePageSearchRes.accurateTaskList != null && homePageSearchRes.accurateTaskList.length > 0) {
                    accurateAdapter.clearData();
                    setEmptyViewVisibility(View.GONE);
                    accurateAdapter.addData(StringUtils.getList(homePageSearchRes.accurateTaskList));
                    accurateAdapter.notifyDataSetChanged();
                } else {
                    setEmptyViewVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
                //execute fail
                showToast(simpleMsg.getContent());
                setEmptyViewVisibility(View.GONE);
                similarTaskTitle.setVisibility(View.GONE);
            }

            @Override
            public void onRequestFinish(MApiRequest mApiRequest, Object o) {
                onSearchFinish(mApiRequest, (HomePageSearchRes) o);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cancelTaskSubscription = WhiteBoard.getInstance()
                .getObservable("MES_SEND_CANCELTASK")
                .subscribe(o -> {
                    if (o instanceof Integer) {
                        needRefresh = true;
                    }
                });
        deleteTaskSubscription = WhiteBoard.getInstance()
                .getObservable("MES_SEND_DELETETASK")
                .subscribe(o -> {
                    if (o instanceof Integer) {
                        needRefresh = true;
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_add_new_store:
                trackModelClick("b_dianping_nova_u0n8byth_mc", "c_dianping_nova_mtlrlr8e");
                openAddNewStore();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_result, null);
        initViews();
        searchFromArguments();
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (cancelTaskSubscription != null) {
            cancelTaskSubscription.unsubscribe();
        }
        if (deleteTaskSubscription != null) {
            deleteTaskSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        trackPage("c_dianping_nova_mtlrlr8e");
        super.onResume();
        if (needRefresh && !TextUtils.isEmpty(keyword)) {
            needRefresh = false;
            search(keyword);
        }
    }
}
