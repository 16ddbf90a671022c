/*
 * Shows a paged list of notifications for one message type and lets the user open each one.
 * onCreate reads the type id and title from the intent, wires the adapter and the refresh and
 * load-more actions, then starts the first page load and a separate request that marks the type
 * read. loadMessages and listHandler share pageNo, hasMore and notifications: a reply fills the
 * adapter, advances pageNo and decides whether more pages exist, while a pull-to-refresh resets
 * both and starts again from page 1. Tapping an item marks it read locally and opens its url.
 */
package com.sankuai.meituan.pai.personcenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.UsermsglistBin;
import com.sankuai.meituan.pai.apimodel.UsermsgreadBin;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.widget.recycler.RefreshRecyclerView;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.Action;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.model.MsgNotification;
import com.sankuai.meituan.pai.model.MsgReadRes;
import com.sankuai.meituan.pai.model.UserMsgListRes;
import com.sankuai.meituan.pai.personcenter.adapter.MessageImpAdapter;
import com.sankuai.meituan.pai.util.MApiUtils;

/**
 *
 * 展示拍点的系统通知消息页面
 */
public class MessageImpActivity extends BaseActivity {

    /**
     * Intent extra keys read in onCreate; the type id must be put as an int and the title as a
     * String.
     */
    public static final String MSG_TYPE_ID_EXTRA = "msgTypeId";
    public static final String MSG_TITLE_TAG_EXTRA = "MSGTITLE_TAG";

    private int messageTypeId;
    private MessageImpAdapter adapter;
    private RefreshRecyclerView recyclerView;
    private RelativeLayout noDataLayout;
    private TextView titleView;

    /**
     * Holds only the most recent page from the server, since each successful list reply replaces
     * it; markNotificationRead searches this array.
     */
    private MsgNotification[] notifications;
    /**
     * 1-based number of the next page to request; advanced only after a non-empty page is added,
     * and reset to 1 by a refresh.
     */
    private int pageNo = 1;
    private int pageSize = 15;
    /**
     * Cleared by a failed request, an error code, an empty page or a short page; while false,
     * load-more shows the no-more footer instead of requesting, until a refresh sets it back.
     */
    private boolean hasMore = true;

    private String title = "拍店";

    private void loadMessages() {
        UsermsglistBin apimodel = new UsermsglistBin();
        apimodel.cacheType = CacheType.DISABLED;
        apimodel.msgTypeId = messageTypeId;
        apimodel.pageNo = pageNo;
        apimodel.pageSize = pageSize;
        // listHandler reads pageNo when the reply arrives, not the value sent here, and increments
        // it after a non-empty page.
        MApiUtils.getInstance(this).mApiService.exec(apimodel.getRequest(), listHandler);
    }

    /**
     * Marks the tapped notification itself with status 1, whichever page it came from, and also
     * the first msgId match in the last received page. The adapter is redrawn even when nothing
     * matched or either argument is null.
     */
    private void markNotificationRead(MsgNotification notification) {
        if (notification != null) {
            notification.status = 1;
        }
        if (notification != null && notifications != null) {
            for (int i = 0; i < notifications.length; i ++) {
                if (notification.msgId == notifications[i].msgId) {
                    notifications[i].status = 1;
                    break;
                }
            }
        }

        //更新该条数据已读状态
        adapter.notifyDataSetChanged();
    }

    private void markMessagesRead() {
        UsermsgreadBin bin = new UsermsgreadBin();
        // Marks the whole message type read on the server, not single items; readHandler ignores
        // both success and failure, so nothing on screen depends on this reply.
        bin.msgTypeId = messageTypeId;
        MApiUtils.getInstance(this).mApiService.exec(bin.getRequest(), readHandler);
    }

    private ModelRequestHandler<MsgReadRes> readHandler = new ModelRequestHandler() {
        @Override
        public void onRequestFinish(MApiRequest mApiRequest, Object o) {
            onReadResponse((MApiRequest<MsgReadRes>)mApiRequest, (MsgReadRes)o);
        }

        @Override
        public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
            //empty
        }

        private void onReadResponse(MApiRequest<MsgReadRes> mApiRequest, MsgReadRes response) {
            //empty
        }
    };

    private ModelRequestHandler<UserMsgListRes> listHandler = new ModelRequestHandler() {
        @Override
        public void onRequestFinish(MApiRequest mApiRequest, Object o) {
            onListResponse((MApiRequest<UserMsgListRes>)mApiRequest, (UserMsgListRes)o);
        }

        @Override
        public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
            // On failure the list stays visible instead of the empty layout, so items already
            // loaded remain; paging stops until a refresh.
            checkUpdate(false);
            hasMore = false;
            recyclerView.dismissSwipeRefresh();
        }

        private void onListResponse(MApiRequest<UserMsgListRes> mApiRequest, UserMsgListRes response) {
            // A null reply or non-zero code shows the empty layout even if earlier pages were
            // already loaded.
            if (response == null || response.code != 0) {
                checkUpdate(true);
                hasMore = false;
            } else {
                notifications = response.data;
                if (notifications == null || notifications.length <= 0) {
                    // An empty later page keeps the items already shown; only an empty first page
                    // swaps in the empty layout.
                    if (pageNo == 1) {
                        checkUpdate(true);
                    }
                    hasMore = false;
                } else {
                    if (pageNo == 1) {
                        // Clearing only for page 1 makes a refresh replace the list while later
                        // pages append to it.
                        adapter.clearData();
                    }
                    adapter.addData(notifications);
                    // A short page marks the end: with pageSize 15, a page of 9 items stops paging
                    // and shows the footer, while a full page of 15 allows one more request, which
                    // may come back empty.
                    if (notifications.length < pageSize) {
                        hasMore = false;
                        recyclerView.showNoMore();
                    }
                    checkUpdate(false);
                    pageNo ++;
                }
            }
            // Reached on every branch of a list reply, so the refresh spinner is always dismissed.
            recyclerView.dismissSwipeRefresh();
        }
    };

    private void checkUpdate(boolean noData) {
        noDataLayout.setVisibility(noData ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(noData ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_imp);
        try {
            // A missing type id falls back to -1, which is still sent as the request's msgTypeId.
            messageTypeId = getIntent().getIntExtra(MSG_TYPE_ID_EXTRA, -1);
            title = getIntent().getStringExtra(MSG_TITLE_TAG_EXTRA);
        } catch (Exception e) {
            e.printStackTrace();
        }

        recyclerView = (RefreshRecyclerView) findViewById(R.id.message_recycler_view);
        recyclerView.setSwipeRefreshColors(-12355515, -1814632, -13652959);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MessageImpAdapter(this, new ObjectItemInterface() {
            @Override
            public void onObjectItemReceived(Object object) {
                //设置已读
                MsgNotification notification = (MsgNotification) object;
                markNotificationRead(notification);
                //跳转
                if (notification != null) {
                    openSchema(notification.url);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_rl);
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText(title);
        ((RelativeLayout) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView.setRefreshAction(new Action() {
            @Override
            public void onAction() {
                // Refresh restarts at page 1 and re-enables paging; the page-1 branch in
                // listHandler then clears the old items.
                pageNo = 1;
                hasMore = true;
                loadMessages();
            }
        });
        recyclerView.setLoadMoreAction(new Action() {
            @Override
            public void onAction() {
                if (hasMore) {
                    loadMessages();
                } else {
                    recyclerView.showNoMore();
                }
            }
        });
        loadMessages();
        markMessagesRead();
    }

    @Override
    protected void onResume() {
        Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(this), "dianping_nova");
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_836ey8wz");
        super.onResume();
    }
}
