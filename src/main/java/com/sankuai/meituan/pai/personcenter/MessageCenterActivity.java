/*
 * Shows the user's notice list in a pull-to-refresh recycler view, with a separate no-data layout
 * shown in its place when there is nothing to display. Notices are fetched on every onResume and
 * on each pull-to-refresh, and the handler decides through checkUpdate which of the two views is
 * visible. The back button records a click event with Statistics before closing the screen.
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
import com.sankuai.meituan.pai.apimodel.UsernoticenavigationBin;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.widget.recycler.RefreshRecyclerView;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.Action;
import com.sankuai.meituan.pai.model.NoticeNavigationRes;
import com.sankuai.meituan.pai.personcenter.adapter.MessageCenterAdapter;
import com.sankuai.meituan.pai.util.MApiUtils;

public class MessageCenterActivity extends BaseActivity {
    private RefreshRecyclerView recyclerView;
    private MessageCenterAdapter adapter;
    private RelativeLayout noDataLayout;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        recyclerView = findViewById(R.id.message_recycler_view);
        recyclerView.setSwipeRefreshColors(0xff437845, 0xffe44f98, 0xff2fac21);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageCenterAdapter(this);
        recyclerView.setAdapter(adapter);
        // The adapter's loadMoreEnabled flag is cleared; data comes only from loadNotices.
        adapter.loadMoreEnabled = false;
        noDataLayout = findViewById(R.id.no_data_rl);
        ((TextView)findViewById(R.id.title_tv)).setText("消息中心");
        ((RelativeLayout)findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pageInfoKey = AppUtil.generatePageInfoKey(MessageCenterActivity.this);
                Statistics.getChannel("dianping_nova").writeModelClick(pageInfoKey, "b_m3niu8wz", null,
                        "c_vnlw8bie");

                finish();
            }
        });
        recyclerView.setRefreshAction(new Action() {
            @Override
            public void onAction() {
                loadNotices();
            }
        });

    }
    @Override
    protected void onResume() {
        // The page name is reset before super.onResume, and loadNotices follows it, so returning
        // to this screen always requests fresh notices.
        Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(this), "dianping_nova");
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_vnlw8bie");
        super.onResume();
        loadNotices();
    }

    private ModelRequestHandler<NoticeNavigationRes> noticeHandler = new ModelRequestHandler<NoticeNavigationRes>() {
        @Override
        public void onRequestFinish(MApiRequest mApiRequest, NoticeNavigationRes res) {
            handleNoticeResponse(mApiRequest, res);
        }

        // On a network failure the list stays visible with whatever rows it already held, rather
        // than switching to the no-data layout.
        @Override
        public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
            checkUpdate(false);
            recyclerView.dismissSwipeRefresh();
        }

        public void handleNoticeResponse(MApiRequest<NoticeNavigationRes> mApiRequest, NoticeNavigationRes response) {
            recyclerView.dismissSwipeRefresh();
            // A null body or a non-zero code shows the no-data layout, unlike a network failure,
            // which keeps the list visible.
            if(response == null || response.code != 0){
                checkUpdate(true);
                return;
            }
            // An empty data array also shows the no-data layout; the adapter is not cleared here,
            // so the old rows stay in it behind the hidden list.
            if(response.data == null || response.data.length <=0){
                checkUpdate(true);
            }else {
                // Rows are replaced, not appended, so each refresh shows exactly the server's
                // current list.
                adapter.clear();
                adapter.addAll(response.data);
                checkUpdate(false);
            }
        }
    };

    private void loadNotices(){
        UsernoticenavigationBin request = new UsernoticenavigationBin();
        // Caching is disabled so each resume or refresh reads current notices.
        request.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(MessageCenterActivity.this).mApiService.exec(request.getRequest(), noticeHandler);
    }

    /**
     * Keeps the two views mutually exclusive: true shows the no-data layout and hides the list,
     * false does the reverse.
     */
    private void checkUpdate(boolean visible){
        noDataLayout.setVisibility(visible?View.VISIBLE:View.GONE);
        recyclerView.setVisibility(visible?View.GONE:View.VISIBLE);
    }
}
