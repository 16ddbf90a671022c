/*
 * Shows the user's booked tasks in a pull-to-refresh list and lets them open a task, navigate to
 * its location or give up the booking. Each load sends the current location, and one shared
 * handler either fills the adapter and stamps each item's absolute expiry time, or switches the
 * empty layout to a no-content or failure state. Loads run when the view is created, on resume, on
 * pull-to-refresh, on retry and when a booking message arrives. Giving up a booking asks for
 * confirmation and calls the cancel API. On success it drops the item locally, deletes its stored
 * street data and sends a cancel message, which this fragment's own cancel subscription also
 * listens for.
 */
package com.sankuai.meituan.pai.mine.booked;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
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
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.BookingdetailistBin;
import com.sankuai.meituan.pai.apimodel.CancelbookingBin;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.base.Navigator;
import com.sankuai.meituan.pai.base.widget.recycler.RefreshRecyclerView;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.Action;
import com.sankuai.meituan.pai.camera.ScanStreetActivity;
import com.sankuai.meituan.pai.dao.SweetStreetOperate;
import com.sankuai.meituan.pai.data.WhiteBoardUtils;
import com.sankuai.meituan.pai.data.model.GetNewTaskData;
import com.sankuai.meituan.pai.guide.NoviceGuideActivity;
import com.sankuai.meituan.pai.home.adapter.BookedTasksAdapter;
import com.sankuai.meituan.pai.interfacepack.BookedItemClickInterface;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.map.NavigationDialogFragment;
import com.sankuai.meituan.pai.model.BookingData;
import com.sankuai.meituan.pai.model.BookingResultListRes;
import com.sankuai.meituan.pai.model.CancelBookingRes;
import com.sankuai.meituan.pai.util.FragmentUtils;
import com.sankuai.meituan.pai.util.SharedPreferencesUtils;
import com.sankuai.meituan.pai.util.SpUtils;

import java.util.ArrayList;
import java.util.Arrays;

import rx.functions.Action1;

public class BookedTasksFragment extends BaseFragment {
    private RelativeLayout emptyLayout;
    private RefreshRecyclerView recyclerView;
    private ImageView emptyImage;
    private TextView emptyText;
    private TextView retryText;

    /**
     * Local copy of the last loaded list. It is replaced wholesale on each successful load, so
     * removals made here last only until the next load.
     */
    private ArrayList<BookingData> bookingList = new ArrayList<>();
    private BookedTasksAdapter adapter;
    private boolean refreshPending = false;
    /**
     * Shared by every list load. Both the finish and failure paths stop the swipe-refresh spinner.
     */
    private ModelRequestHandler<BookingResultListRes> bookingListHandler = new ModelRequestHandler<BookingResultListRes>() {
        @Override
        public void onRequestFinish(MApiRequest request, BookingResultListRes res) {
            handleBookingResult(request, res);
        }

        public void handleBookingResult(MApiRequest<BookingResultListRes> request, BookingResultListRes res) {
            // Only a non-empty data array counts as items to show. A null response, null data or
            // an empty array falls to the else branch.
            if (res != null && res.data != null && res.data.length > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                bookingList = new ArrayList<>(Arrays.asList(res.data));
                for (int i = 0; i < bookingList.size(); i++) {
                    // Turns the remaining seconds into an absolute epoch time in milliseconds. For
                    // example, bookingTimeRemain 120 gives now plus 120000 ms.
                    bookingList.get(i).expiredTime = bookingList.get(i).bookingTimeRemain * 1000 + System.currentTimeMillis();
                }
                // Clearing first makes the adapter hold exactly the new list instead of appending
                // to the old one.
                adapter.clearData();
                adapter.addData(bookingList);
            } else {
                // Code 0 with no items means nothing is booked (type 0). Any other code, or a null
                // response, is shown as a load failure (type 1).
                if (res != null && res.code == 0) {
                    updateEmptyState(0);
                } else {
                    updateEmptyState(1);
                }
            }
            recyclerView.dismissSwipeRefresh();
        }

        @Override
        public void onRequestFailed(MApiRequest request, SimpleMsg error) {
            recyclerView.dismissSwipeRefresh();
            updateEmptyState(1);
        }
    };

    private BookedItemClickInterface itemClickListener = new BookedItemClickInterface() {
        @Override
        public void onNewTaskClick(GetNewTaskData getNewTaskData) {
            // An empty token means not logged in, so the host's login flow starts and the click is
            // dropped. The host must be a BaseActivity for the cast to work.
            if (TextUtils.isEmpty(LoginUtil.getInstance(getActivity()).getToken())) {
                ((BaseActivity) getActivity()).gotoLogin();
                return;
            }
            // refType picks the destination: 1 opens the task detail by id, 2 the street-scan
            // flow, and 3 the package detail by referId. Any other value does nothing.
            if (getNewTaskData.getmTask().refType == 1) {
                Navigator.instance.openTaskDetail((Context) getActivity(), getNewTaskData.getId());
            } else if (getNewTaskData.getmTask().refType == 2) {
                openScanStreet(getNewTaskData.getmTask().refId, getNewTaskData.getmTask().refName);
            } else if (getNewTaskData.getmTask().refType == 3) {
                openTaskDetail(getNewTaskData.getmTask().referId);
            }
        }

        @Override
        public void onItemClick(Object object, int type) {
            // Only BookingData items react, and the type argument is not used.
            if (object instanceof BookingData) {
                final BookingData bookingItem = (BookingData) object;
                // refType 3 gets a two-button choice dialog, while every other type gets a simple
                // confirm. Both confirmations run the same cancelBooking call.
                if (bookingItem.refType == 3) {
                    showChoiceDialog("\u786e\u8ba4\u653e\u5f03\u8be5\u4efb\u52a1\u5305\uff1f", "\u653e\u5f03\u540e\u5df2\u5b8c\u6210\u4efb\u52a1\u5c06\u65e0\u6cd5\u83b7\u5f97\u5956\u52b1\u54e6", "\u53d6\u6d88", "\u786e\u8ba4\u653e\u5f03", new ObjectItemInterface() {
                        @Override
                        public void onResult(Object data) {
                            cancelBooking(bookingItem.bookingId, bookingItem.refId, bookingItem.refType);
                        }
                    });
                } else {
                    showConfirmDialog("\u786e\u5b9a\u8981\u653e\u5f03\u4efb\u52a1\uff1f", new ObjectItemInterface() {
                        @Override
                        public void onResult(Object data) {
                            cancelBooking(bookingItem.bookingId, bookingItem.refId, bookingItem.refType);
                        }
                    });
                }
            }
        }

        @Override
        public void onLocationItemClick(LatLng latLng, String poiName) {
            // A null location opens nothing. The navigation dialog goes into rootContainer through
            // the child fragment manager, which is where handleBackPress looks for it.
            if (latLng != null) {
                NavigationDialogFragment navigationDialogFragment = new NavigationDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("streetModel", latLng);
                bundle.putString("poiName", poiName);
                navigationDialogFragment.setArguments(bundle);
                FragmentUtils.addFragment(getChildFragmentManager(), navigationDialogFragment, R.id.rootContainer, false, true);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_task, container, false);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.no_sub_data_rl);
        emptyImage = (ImageView) view.findViewById(R.id.no_data_iv);
        emptyText = (TextView) view.findViewById(R.id.no_data_tv);
        retryText = (TextView) view.findViewById(R.id.retry_tv);

        recyclerView = (RefreshRecyclerView) view.findViewById(R.id.booking_task_recycler_view);
        // Spinner colours are given as ARGB ints.
        recyclerView.setSwipeRefreshColors(0xFF437845, 0xFFE44F98, 0xFF2FAC21);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Load-more is off, so the list only refreshes as a whole.
        recyclerView.setLoadMoreAble(false);

        adapter = new BookedTasksAdapter(getActivity(), itemClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setRefreshAction(new Action() {
            @Override
            public void onAction() {
                loadBookingList();
            }
        });

        // Shared by the cancel and delete subscriptions. The payload is an Integer refId, and a
        // null one is ignored. It edits only bookingList, not the adapter, so the visible rows
        // change only on a later load or removeBookingItem.
        Action1 removeAction = new Action1() {
            @Override
            public void call(Object o) {
                handleRemoveMessage((Integer) o);
            }

            public void handleRemoveMessage(Integer id) {
                if (id != null) {
                    refreshPending = true;
                    removeBookingByRefId(id);
                }
            }
        };
        addSubscription(WhiteBoardUtils.subscribeCancelTaskMessage(removeAction));
        addSubscription(WhiteBoardUtils.subscribeDeleteTaskMessage(removeAction));

        // Any booking message triggers a full reload, and the id it carries is not used.
        addSubscription(WhiteBoardUtils.subscribeBookingTaskMessage(new Action1() {
            @Override
            public void call(Object o) {
               handleBookingMessage((Integer) o);
            }

            public void handleBookingMessage(Integer id) {
                loadBookingList();
            }
        }));

        // Initial load. onResume also loads, so on first display the list is requested twice.
        loadBookingList();

        return view;
    }

    /**
     * Removes the first item whose refId matches, from bookingList only. Null entries are skipped,
     * and an unknown refId leaves the list unchanged.
     */
    private void removeBookingByRefId(int refId) {
        if (bookingList == null) {
            return;
        }
        int postion = -1;
        for (int i = 0; i < bookingList.size(); ++i) {
            BookingData bookingItem = bookingList.get(i);
            if (bookingItem != null && bookingItem.refId == refId) {
                postion = i;
                break;
            }
        }

        if (postion != -1) {
            bookingList.remove(postion);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on other screens show up when the user returns.
        loadBookingList();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Records a page view each time the fragment becomes visible again after being hidden.
            String pageInfoKey = AppUtil.generatePageInfoKey(this);
            Statistics.getChannel("dianping_nova").writePageView(pageInfoKey, "c_h98x6pnb", null);
        }
    }

    private void loadBookingList() {
        // The location is dereferenced directly, so it must be non-null here.
        Location location = RealTimeLocation.getInstance(getContext()).getLocation();
        BookingdetailistBin bookingListApi = new BookingdetailistBin();
        // Coordinates are sent as integers in millionths of a degree, and the int cast truncates
        // toward zero. For example, 31.2345678 becomes 31234567.
        bookingListApi.lat = (int) (location.getLatitude() * 1e6);
        bookingListApi.lng = (int) (location.getLongitude() * 1e6);
        // Caching is disabled, so every load reaches the server.
        bookingListApi.cacheType = CacheType.DISABLED;
        sendRequest(bookingListApi.getRequest(), bookingListHandler);
    }

    /**
     * Type 0 shows the empty picture over a cleared but still visible list, with no retry. Any
     * other value hides the list and shows the error picture plus a retry link that reloads.
     */
    private void updateEmptyState(int type) {
        if (type == 0) { //没有数据
            adapter.clearData();
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText("\u5f53\u524d\u9875\u9762\u6ca1\u6709\u5185\u5bb9\u54e6~");
            emptyImage.setImageResource(R.mipmap.image_empty);
            retryText.setVisibility(View.GONE);
        } else { //数据请求失败
            emptyLayout.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.mipmap.image_error);
            emptyText.setText("\u6570\u636e\u52a0\u8f7d\u5931\u8d25~");
            recyclerView.setVisibility(View.GONE);
            retryText.setVisibility(View.VISIBLE);
            // The listener is set again on every failure, replacing the previous one.
            retryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadBookingList();
                }
            });
        }
    }

    private void openTaskDetail(String referId) {
        // Opens the package detail through a custom-scheme deep link, with referId concatenated
        // into the query as-is.
        Uri uri = Uri.parse("paidian://pkgdetail?taskId=" + referId);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        getActivity().startActivity(intent);
    }

    /**
     * 放弃预约
     */
    private void cancelBooking(final int bookingId, final int refId, int refType) {
        // Only bookingId and refType go to the server. refId is captured for the local clean-up
        // after a success.
        CancelbookingBin cancelbookingApi = new CancelbookingBin();
        cancelbookingApi.bookingid = bookingId;
        cancelbookingApi.refType = refType;
        cancelbookingApi.cacheType = CacheType.DISABLED;
        sendRequest(cancelbookingApi.getRequest(), new ModelRequestHandler<CancelBookingRes>() {
            @Override
            public void onRequestFinish(MApiRequest request, CancelBookingRes response) {
                handleCancelResult(request, response);
            }

            public void handleCancelResult(MApiRequest request, CancelBookingRes res) {
                // Success is code 0, and the server's msg becomes the toast. Any other code or a
                // null response shows the same fixed toast as a network failure.
                if (res != null && res.code == 0) {
                    //放弃成功
                    //给提示
                    Toast.makeText(getActivity(), res.msg, Toast.LENGTH_SHORT).show();
                    //删除对应的item
                    removeBookingItem(refId);
                    //删除任务对应的街道数据
                    SweetStreetOperate.deletelistStreet(refId);
                    //发任务放弃消息
                    WhiteBoardUtils.sendCancelTaskMessage(refId);
                } else {
                    Toast.makeText(getActivity(), "\u53d6\u6d88\u5931\u8d25", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestFailed(MApiRequest request, SimpleMsg error) {
                Toast.makeText(getActivity(), "\u53d6\u6d88\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 遍历bookingList，获取refId，与要从列表中删除的节点的refId进行对比，找到要删除的对应item
     */
    private void removeBookingItem(int refId) {
        // Unlike removeBookingByRefId, this rebuilds the adapter from the updated list. It then
        // sets the empty or list state from the remaining count, so an unmatched refId still
        // re-checks the empty state.
        int index = -1;
        for (int i = 0; i < bookingList.size(); i++) {
            if (bookingList.get(i).refId == refId) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            adapter.clearData();
            bookingList.remove(index);
            adapter.addData(bookingList);
            adapter.notifyDataSetChanged();
        }
        // No items left switches to the no-content state. Otherwise the list is shown and the
        // empty layout hidden.
        if (bookingList.size() == 0) {
            updateEmptyState(0);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void openScanStreet(int refId, String refName) {
        // Users who still need the guide get the guide activity instead of the scanner, with the
        // task id and street name passed as extras.
        if (SharedPreferencesUtils.shouldNoviceGuide(getContext())) { //需要新手引导时进入引导页
            Intent intent = new Intent(getActivity(), NoviceGuideActivity.class);
            intent.putExtra("task_id", refId);
            intent.putExtra("street_name", refName);
            getActivity().startActivity(intent);
        } else {
            // The last argument tells the scanner whether this task is the one stored under
            // fast_scan_task_id. An unmatched id passes false.
            int scanTaskId = SpUtils.getInt(getContext(), "fast_scan_task_id");
            if (refId == scanTaskId) {
                ScanStreetActivity.start(getContext(), refId, refName, true);
            } else {
                ScanStreetActivity.start(getContext(), refId, refName, false);
            }
        }
    }

    /**
     * For back handling by the caller. When the top child fragment is the navigation dialog, it is
     * popped and true is returned. Otherwise it returns false and the caller handles back itself.
     */
    public boolean handleBackPress() {
        if (FragmentUtils.getTopShowFragment(getChildFragmentManager()) instanceof NavigationDialogFragment) {
            FragmentUtils.popFragment(getChildFragmentManager());
            return true;
        }
        return false;
    }
}
