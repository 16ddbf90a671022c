/*
 * Shows the user's booked tasks in a pull-to-refresh list and lets the user give one up.
 * loadBookings sends a location-stamped request. Its handler either fills bookings and the
 * adapter, or switches to the empty or failed-load view through showState. Cancelling goes through
 * a confirm dialog, a cancel request, local removal and a WhiteBoard post under
 * "MES_SEND_CANCELTASK". The fragment also listens on that key and on "MES_SEND_DELETETASK", drops
 * matching entries from bookings and sets needsRefresh so that onResume rebinds the adapter from
 * bookings.
 */
package com.sankuai.meituan.pai.home;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.BookingdetailistBin;
import com.sankuai.meituan.pai.apimodel.CancelbookingBin;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.base.widget.recycler.RefreshRecyclerView;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.Action;
import com.sankuai.meituan.pai.camera.CameraNewActivity;
import com.sankuai.meituan.pai.dao.SweetStreetOperate;
import com.sankuai.meituan.pai.data.WhiteBoard;
import com.sankuai.meituan.pai.data.model.GetNewTaskData;
import com.sankuai.meituan.pai.guide.NoviceGuideActivity;
import com.sankuai.meituan.pai.home.adapter.BookTaskAdapter;
import com.sankuai.meituan.pai.interfacepack.ItemNewInterface;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.model.BookingData;
import com.sankuai.meituan.pai.model.BookingResultListRes;
import com.sankuai.meituan.pai.model.CancelBookingRes;
import com.sankuai.meituan.pai.taskinfo.TaskInfoActivity;
import com.sankuai.meituan.pai.util.SharedPreferencesUtils;

import java.util.ArrayList;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 我预约的任务
 */
public class BookingTaskFragment extends BaseFragment {
    
    private RefreshRecyclerView recyclerView;
    private BookTaskAdapter adapter;
    private GetNewTaskData newTask;

    private RelativeLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;

    private TextView retryText;
    private Subscription cancelSubscription;
    private Subscription deleteSubscription;


    /**
     * Each load response replaces this list, and removals edit it in place. Every adapter rebind
     * copies from it.
     */
    private ArrayList<BookingData> bookings = new ArrayList<>();
    /**
     * WhiteBoard events set this flag when they change bookings, possibly while the fragment is in
     * the background. onResume consumes it and clears it.
     */
    private boolean needsRefresh = false;
    private ModelRequestHandler<BookingResultListRes> bookingHandler = new ModelRequestHandler<BookingResultListRes>() {
        @Override
        public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {
            // On failure the refresh spinner stops and the failed-load state is shown, with a
            // retry link.
            recyclerView.dismissSwipeRefresh();
            showState(1);
        }

        @Override
        public void onRequestFinish(MApiRequest request, BookingResultListRes result) {
            handleResponse(request, result);
        }

        // A null result, null data or a zero-length array all count as empty: bookings is reset
        // and the no-data state is shown. Otherwise each entry gets an absolute deadline in
        // milliseconds. For example, bookingTimeRemain 90 at clock time T gives expiredTime T +
        // 90000. The spinner is dismissed on both branches.
        public void handleResponse(MApiRequest req, BookingResultListRes result) {
            if (result == null || result.data == null || result.data.length <=0) {
                bookings = new ArrayList<>();
                showState(0);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                bookings = toBookingList(result.data);
                for (int i = 0; i < bookings.size(); i++){
                    bookings.get(i).expiredTime = bookings.get(i).bookingTimeRemain * 1000 + System.currentTimeMillis();
                }
                adapter.clearData();
                adapter.addData(bookings);
            }
            recyclerView.dismissSwipeRefresh();
        }
    };
    /**
     * Copies the response array into a new resizable list, so that later removals can edit it.
     */
    private ArrayList<BookingData> toBookingList(BookingData[] arr) {
        ArrayList<BookingData> result = new ArrayList<>();
        for(int j = 0; j < arr.length; j++) {
            result.add(arr[j]);
        }
        return result;
    }

    /**
     * Coordinates are sent as integer millionths of a degree, truncated; for example, latitude
     * 31.5 becomes 31500000. RealTimeLocation must return a location. Caching is off, so every
     * pull or retry goes to the network.
     */
    private void loadBookings() {
        Location loc = RealTimeLocation.getInstance(getContext()).getLocation();
        BookingdetailistBin req = new BookingdetailistBin();
        req.lat  = (int) (loc.getLatitude() * 1e6);
        req.lng = (int) (loc.getLongitude() * 1e6);
        req.cacheType = CacheType.DISABLED;
        sendRequest(req.getRequest(), bookingHandler);
    }

    /**
     * Zeroes the remaining time and the deadline of the first entry with this refId only. The
     * adapter is not touched, so the change shows only after the next rebind.
     */
    private void markExpired(int refId) {
        if (bookings == null) return;
        for(int i = 0; i < bookings.size(); i++) {
            BookingData td = bookings.get(i);
            if (td != null && td.refId == refId) {
                td.bookingTimeRemain = 0;
                td.expiredTime = 0;
                break;
            }
        }
    }

    /**
     * Only a non-null response with code 0 counts as success. A failed request, a null result or a
     * non-zero code shows the cancel-failed toast and changes nothing. On success the server's msg
     * is shown, the row is removed at once, and the local street record for refId is deleted.
     */
    private void cancelBooking(int bookingId, final int refId) {
        CancelbookingBin req = new CancelbookingBin();
        req.bookingid = bookingId;
        req.cacheType = CacheType.DISABLED;
        sendRequest(req.getRequest(), new ModelRequestHandler<CancelBookingRes>() {
            @Override
            public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {
                Toast.makeText(getActivity(), "取消失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestFinish(MApiRequest request, CancelBookingRes result) {
                handleResponse(request, result);
            }

            public void handleResponse(MApiRequest req, CancelBookingRes result) {

                if (result != null && result.code == 0) {
                    Toast.makeText(getActivity(), result.msg, Toast.LENGTH_SHORT).show();
                    removeBookingFromList(refId);
                    SweetStreetOperate.deletelistStreet(refId);
                    // This fragment subscribes to the same key. If WhiteBoard delivers the post to
                    // that subscription, it calls removeBooking for a refId that was just removed
                    // and sets needsRefresh.
                    WhiteBoard.getInstance().putInt("MES_SEND_CANCELTASK", refId);
                } else {
                    Toast.makeText(getActivity(), "取消失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    /**
     * Users who still need the novice guide go there with task_id and street_name extras. Everyone
     * else goes straight to the camera screen with the same id and name.
     */
    private void openTask(int streetId, String streetName) {
        if (SharedPreferencesUtils.shouldNoviceGuide(getContext())) {
            Intent intent = new Intent(getActivity(), NoviceGuideActivity.class);
            intent.putExtra("task_id", streetId);
            intent.putExtra("street_name", streetName);
            getActivity().startActivity(intent);
        } else {
            CameraNewActivity.start(getContext(), streetId, streetName);
        }
    }

    /**
     * Removes only the first entry matching refId from bookings and leaves the adapter alone.
     * Callers rely on needsRefresh and onResume to bring the screen up to date.
     */
    private void removeBooking(int refId) {
        if (bookings == null) return;
        int index = -1;
        for(int i = 0; i < bookings.size(); i++) {
            BookingData bd = bookings.get(i);
            if (bd != null && bd.refId == refId) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            bookings.remove(index);
        }
    }

    /**
     * State 0 means empty: rows are cleared, the no-data text is shown, retry is hidden and the
     * recycler stays visible so it can still be pulled to refresh. Any other value means the load
     * failed: the recycler is hidden and a retry link that calls loadBookings is shown.
     */
    private void showState(int state) {
        if (state == 0) {
            adapter.clearData();
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText("暂无数据~");
            retryText.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText("数据加载失败~");
            recyclerView.setVisibility(View.GONE);
            retryText.setVisibility(View.VISIBLE);
            retryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadBookings();
                }
            });
        }
    }

    /**
     * Unlike removeBooking, this rebinds the adapter immediately. It then picks the list or the
     * no-data view from the remaining count, even when refId is not found.
     */
    private void removeBookingFromList(int refId) {
        int index = -1;
        for (int i = 0; i < bookings.size(); i++) {
            if (bookings.get(i).refId == refId) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            adapter.clearData();
            bookings.remove(index);
            adapter.addData(bookings);
            adapter.notifyDataSetChanged();
        }
        if (bookings.size() == 0) {
            showState(0);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    // 关于处理丫的回调对象
    private ItemNewInterface taskItemListener = new ItemNewInterface() {
        // Only BookingData items respond. The cancel request goes out only after the user
        // confirms, using bookingId for the server and refId for local cleanup.
        @Override
        public void onItemClick(Object item, int type) {
            if (item != null && item instanceof BookingData) {
                final BookingData bookingData = (BookingData) item;

                showConfirm("提示", "确定要放弃任务？", new ObjectItemInterface() { 
                    @Override
                    public void onObjectItemReceived(Object obj) {
                        cancelBooking(bookingData.bookingId, bookingData.refId);
                    }
                });
            }
        }

        // A missing login token wins and starts the login flow. With a token, refType 1 opens the
        // task info page with the id as poi_id, and refType 2 goes through openTask. Any other
        // refType does nothing, though newTask is still stored.
        @Override
        public void onNewTaskLoaded(GetNewTaskData aNewTask) {
            newTask = aNewTask;
            if (TextUtils.isEmpty(LoginUtil.getInstance(getActivity()).getToken())) {
                ((BaseActivity) getActivity()).observeLogin();
            } else if (aNewTask.getmTask().refType == 1) {
                Intent intent = new Intent(getActivity(), TaskInfoActivity.class);
                intent.putExtra("poi_id", newTask.getId());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.go_right, R.anim.go_left);
            } else if (aNewTask.getmTask().refType == 2) {
                openTask(aNewTask.getmTask().refId, aNewTask.getmTask().refName);
            }
        }
    };
    
    /**
     * Views and the adapter are wired before loadBookings runs last, so the response handler finds
     * them set. Tapping the title bar closes the host activity. Load-more is off, so each refresh
     * fills a single page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_task, container, false);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.no_sub_data_rl);
        emptyImage = (ImageView) view.findViewById(R.id.no_data_iv);
        emptyText = (TextView) view.findViewById(R.id.no_data_tv);
        retryText = (TextView) view.findViewById(R.id.retry_tv);
        recyclerView = (RefreshRecyclerView) view.findViewById(R.id.booking_task_recycler_view);
        RelativeLayout titleLayout = (RelativeLayout) view.findViewById(R.id.booking_task__title_rl);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        recyclerView.setSwipeRefreshColors(-12355515, -1814632, -13652959);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new BookTaskAdapter(getActivity(), taskItemListener);
        recyclerView.setAdapter(adapter);
        adapter.loadMoreEnabled = false;
        recyclerView.setRefreshAction(new Action() {
            @Override
            public void onAction() {
                loadBookings();
            }
        });
        // Both subscriptions accept only Integer payloads, read as a refId. They edit bookings
        // without touching the adapter and leave the visible update to onResume.
        cancelSubscription = WhiteBoard.getInstance().getObservable("MES_SEND_CANCELTASK").subscribe(new Action1() {
            @Override
            public void call(Object o) {
                if (o instanceof Integer) {
                    Log.e("e", "数据接受成功！！");
                    needsRefresh = true;
                    int refId = (int) o;
                    removeBooking(refId);
                }
            }
        });
        deleteSubscription = WhiteBoard.getInstance().getObservable("MES_SEND_DELETETASK").subscribe(new Action1() {
            @Override
            public void call(Object o) {
                if (o instanceof Integer) {
                    Log.e("e", "数据接受成功！！");
                    needsRefresh = true;
                    int refId = (int) o;
                    removeBooking(refId);
                }
            }
        });
        loadBookings();

        return view;
    }

    /**
     * Ends both WhiteBoard subscriptions, so their listeners stop touching this fragment after it
     * is destroyed. A subscription that has already ended is left alone.
     */
    @Override
    public void onDestroy() {
        if (cancelSubscription != null && !cancelSubscription.isUnsubscribed()) {
            cancelSubscription.unsubscribe();
        }

        if (deleteSubscription != null && !deleteSubscription.isUnsubscribed()) {
            deleteSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * If events changed bookings, the adapter is refilled and the list or no-data view is chosen.
     * The flag is cleared either way, so each change is applied at most once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            if (adapter != null) {
                adapter.clearData();
                adapter.addData(bookings);
                adapter.notifyDataSetChanged();
                if (bookings.size() == 0) {
                    showState(0);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        }
        needsRefresh = false;
        Log.e("e", "home = onResume");
    }
}
