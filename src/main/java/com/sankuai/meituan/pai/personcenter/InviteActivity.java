/*
 * Runs the invite-friends screen: a header with reward amounts and an invite button, plus a
 * refreshable list of invitees ranked by the server. Two requests start in onCreate:
 * loadInviteInfo fills the reward texts and stores share URLs, and loadRank fills the list;
 * pull-to-refresh and each successful encourage call fetch the rank again. showRankInfo moves the
 * single header view between invitedLayout (no rank data) and the list adapter's header slot (rank
 * data present). The invite button opens a share dialog whose choice picks both a share type and
 * an index into the stored share URLs.
 */
package com.sankuai.meituan.pai.personcenter;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.util.ShareUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.EncourageBin;
import com.sankuai.meituan.pai.apimodel.InviteinfoBin;
import com.sankuai.meituan.pai.apimodel.InviterankBin;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.widget.recycler.RefreshRecyclerView;
import com.sankuai.meituan.pai.base.widget.recycler.adapter.Action;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.dialog.OnDialogClickListener;
import com.sankuai.meituan.pai.dialog.SimpleDialog;
import com.sankuai.meituan.pai.interfacepack.OnClickOrderListener;
import com.sankuai.meituan.pai.model.InviteRankInfo;
import com.sankuai.meituan.pai.model.InviteRankItem;
import com.sankuai.meituan.pai.model.InviteRankRes;
import com.sankuai.meituan.pai.model.InviteRes;
import com.sankuai.meituan.pai.model.PaiPaiUserInfo;
import com.sankuai.meituan.pai.model.PaipaiRes;
import com.sankuai.meituan.pai.personcenter.adapter.InviteListAdapter;
import com.sankuai.meituan.pai.util.MApiUtils;
import com.sankuai.meituan.pai.util.StringUtils;

import java.util.List;

public class InviteActivity extends BaseActivity {
    private TextView invitedNumText;
    private LinearLayout invitedLayout;
    private RelativeLayout backLayout;
    private TextView  totalMoneyText,firstMoneyText,titleText;
    private InviteListAdapter inviteAdapter;
    private RefreshRecyclerView inviteRecyclerView;
    /**
     * Share links returned by the invite-info request, indexed by share channel in getShareUrl;
     * null until that request succeeds.
     */
    private String[] shareUrls;

    private TextView noDataText;

    private ShareBottomDialog shareDialog;

    /**
     * The single header view; it lives either directly in invitedLayout or as the adapter's
     * header, never in both at once.
     */
    private View headView;

    private String shareImageUrl = "http://p0.cdn.example/poi/1700210c315eb2f0c1a2c335e57805f332383.png";
    private String qrCodeUrl = "http://p1.cdn.example/codeman/0041718cbc0ba1441229b6bf9585536917522.jpg";

    private PaiPaiUserInfo userInfo;

    String apiHost = "https://api.app.example/";
    String testApiHost = "https://api.test.example";
    String stagingApiHost = "https://api.staging.example";



    /**
     * Receives the rank list; a success hands the data to showRankInfo, while failures only change
     * visibility and stop the refresh spinner.
     */
    private ModelRequestHandler<InviteRankRes> rankHandler = new ModelRequestHandler<InviteRankRes>() {
        @Override
        public void onRequestFinish(MApiRequest mApiRequest, InviteRankRes inviteRankRes) {
            handleRankResponse(mApiRequest, inviteRankRes);
        }

        @Override
        public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
            // The list is hidden only while the header sits in invitedLayout, as on the first
            // load; if the header is already inside the list, the old rows stay visible after a
            // failed refresh.
            if (headView.getParent() == invitedLayout) {
                inviteRecyclerView.setVisibility(View.GONE);
            }
            inviteRecyclerView.dismissSwipeRefresh();
        }

        public void handleRankResponse(MApiRequest<InviteRankRes> mApiRequest, InviteRankRes response) {
            // A null body or a non-zero code is treated like a network failure: the list is hidden
            // unless it holds the header, and the refresh spinner stops.
            if(response == null || response.code != 0){
                onRequestFailed(mApiRequest, null);
                return;
            }
            showRankInfo(response.data);
        }
    };
    /**
     * Caching is disabled so that every refresh and every reload after an encourage call returns
     * current server data.
     */
    private void loadRank(){
        InviterankBin request = new InviterankBin();
        request.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(InviteActivity.this).mApiService.exec(request.getRequest(), rankHandler);
    }

    private ModelRequestHandler<InviteRes> inviteInfoHandler = new ModelRequestHandler<InviteRes>() {
        @Override
        public void onRequestFinish(MApiRequest mApiRequest, InviteRes inviteRes) {
            handleInviteInfoResponse(mApiRequest, inviteRes);
        }

        @Override
        public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {

        }

        // Reward amounts are divided by 100 and given the unit suffix; for example a taskReward of
        // 500 displays as "5元". The texts belong to the header from createHeadView, which onCreate
        // builds before this request is sent.
        public void handleInviteInfoResponse(MApiRequest<InviteRes> mApiRequest, InviteRes response) {
            if (response == null || response.data == null) {
                return;
            }
            shareUrls = response.data.urls;
            String task =  response.data.taskReward/100 + "元";
            String first =  response.data.firstReward/100 + "元";
            totalMoneyText.setText(task);
            firstMoneyText.setText(first);
        }
    };

    private void loadInviteInfo(){
        InviteinfoBin request = new InviteinfoBin();
        request.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(InviteActivity.this).mApiService.exec(request.getRequest(), inviteInfoHandler);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        userInfo = (PaiPaiUserInfo) getIntent().getParcelableExtra("model");
        titleText = findViewById(R.id.title_tv);
        titleText.setText("邀请好友");
        backLayout = findViewById(R.id.back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The three ARGB colors are given to the pull-to-refresh spinner.
        inviteRecyclerView = findViewById(R.id.invite_recycler_view);
        inviteRecyclerView.setSwipeRefreshColors(0xff437845, 0xffe44f98, 0xff2fac21);
        inviteRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        invitedLayout = findViewById(R.id.invited_lin_lt);
        inviteAdapter = new InviteListAdapter(this, itemClickListener);
        inviteRecyclerView.setAdapter(inviteAdapter);
        // The adapter's loadMoreEnabled flag is cleared and the no-more footer hidden, leaving
        // pull-to-refresh as the list's only data trigger.
        inviteAdapter.loadMoreEnabled = false;
        inviteRecyclerView.getNoMoreView().setVisibility(View.GONE);
        inviteRecyclerView.setRefreshAction(new Action() {
            @Override
            public void onAction() {
                loadRank();
            }
        });
        // The header is placed in invitedLayout before any data exists, so the reward texts and
        // invite button are on screen while the rank request is pending.
        headView = createHeadView();
        invitedLayout.addView(headView);
        // The first rank load is posted to the recycler view's message queue, so it runs after
        // onCreate has finished and the views are attached.
        inviteRecyclerView.post(new Runnable() {
            @Override
            public void run() {
            loadRank();
            }
        });
        MyOnDialogClickListener listener = new MyOnDialogClickListener();
        shareDialog = new ShareBottomDialog(this).setOnDialogClickListener(listener);
        shareDialog.setCanceledOnTouchOutside(true);
        // The invite-info request runs in parallel with the rank load; the two handlers touch
        // different header views, so their completion order does not matter.
        loadInviteInfo();


    }
    @Override
    protected void onResume() {
        super.onResume();
        Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(this), "dianping_nova");
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_8r9nxsv7");
    }

    private void showRankInfo(InviteRankInfo response){
        // A View can have only one parent, so the header is detached from invitedLayout or the
        // list before being placed again below.
        if (headView != null && headView.getParent() != null){
            ((ViewGroup) headView.getParent()).removeView(headView);
        }
        if(headView == null){
            headView = createHeadView();
        }
        // An absent response, a null list or a zero-length list all count as no data: the header
        // shows the invite prompt and the no-data text.
        if(response == null || response.rankList == null || response.rankList.length <=0){
            invitedNumText.setText("快去邀请吧！朋友有钱一起赚！");
            noDataText.setVisibility(View.VISIBLE);
        }else{
            // The success text combines the server's invitee count with rewardSum formatted by
            // StringUtils.getFormatPrice.
            invitedNumText.setText("你已成功邀请"+response.userNum+"位好友，累计获得"+ StringUtils.getFormatPrice(response.rewardSum)+"元奖金");
            noDataText.setVisibility(View.GONE);
        }
        // 排名列表无数据时头部放在列表外显示
        if(response == null || response.rankList == null || response.rankList.length <= 0){
            // With no data the adapter's header is cleared and the header view goes back into
            // invitedLayout, because the hidden list could not show it.
            inviteAdapter.setHeader(null);
            invitedLayout.addView(headView);
            inviteRecyclerView.setVisibility(View.GONE);
        }else{
            // With data the header becomes the first item of the list and the old rows are
            // replaced by the new rankList.
            inviteRecyclerView.setVisibility(View.VISIBLE);
            inviteAdapter.setHeader(headView);
            inviteAdapter.clear();
            inviteAdapter.addAll(response.rankList);
        }
        inviteRecyclerView.dismissSwipeRefresh();
    }
    /**
     * Tapping an order action on a row sends an encourage request for that row's invitee.
     */
    private OnClickOrderListener<InviteRankItem> itemClickListener = new OnClickOrderListener<InviteRankItem>() {
        @Override
        public void onOrderClick(InviteRankItem item) {
            encourage(item.inviteeId);
        }
    };

    private InviteRankItem[] createPlaceholderItems(){
        InviteRankItem items[] = new InviteRankItem[10];
        for(int i=0;i<10;i++){
            InviteRankItem item = new InviteRankItem();
            item.buttonStatus = 0;
            item.buttonText = "期限已过";
            item.income = 0;
            item.inviteeId =669993509;
            item.text = "30天期限已过";
            item.inviteeName = "OvU776995252";
            items[i] = item;
        }
        return items;
    }

    /**
     * Result of an encourage request: code 0 shows success and reloads the rank so button states
     * refresh, any other code shows the server's msg, and a null body or a network failure shows a
     * generic failure toast.
     */
    private ModelRequestHandler<PaipaiRes> encourageHandler = new ModelRequestHandler<PaipaiRes>() {
        @Override
        public void onRequestFinish(MApiRequest mApiRequest, PaipaiRes object) {
            handleEncourageResponse(mApiRequest,object);
        }

        @Override
        public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
            Toast.makeText(InviteActivity.this, "请求失败！", Toast.LENGTH_SHORT).show();
        }

        public void handleEncourageResponse(MApiRequest<PaipaiRes> mApiRequest, PaipaiRes object) {
            if(object != null && object.code == 0){
                Toast.makeText(InviteActivity.this, "操作成功！", Toast.LENGTH_SHORT).show();
                loadRank();
            }else if (object != null){
                Toast.makeText(InviteActivity.this, object.msg, Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(InviteActivity.this, "请求失败！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Unlike the two load requests, this request leaves cacheType at its default.
     */
    private void encourage(int oppositerId){
        EncourageBin request = new EncourageBin();
        request.inviteeId = oppositerId;
        MApiUtils.getInstance(InviteActivity.this).mApiService.exec(request.getRequest(), encourageHandler);
    }

    /**
     * Each call inflates a new header and repoints invitedNumText, noDataText and both money texts
     * at it, so those fields always refer to the most recently created header.
     */
    private View createHeadView(){
        View view = LayoutInflater.from(this).inflate(R.layout.view_invite_head, null);
        invitedNumText = view.findViewById(R.id.invited_num);
        TextView inviteBtn = view.findViewById(R.id.invited_btn);
        TextView detailBtn = view.findViewById(R.id.invited_info_h5);
        noDataText = view.findViewById(R.id.no_data_tv);
        totalMoneyText = view.findViewById(R.id.invite_total_money_tv);
        firstMoneyText = view.findViewById(R.id.invite_first_money_tv);
        inviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
        detailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openKnbPage(getInviteDetailUrl());
            }
        });
        return view;
    }

    // 线上域名和线下域名
    private String getInviteDetailUrl() {
        // Release configurations open the production invite-detail page; every other configuration
        // opens the test host.
        if(BaseConfigCommon.getInstance(InviteActivity.this).isRelease()){
            return "https://h5.app.example/app/app-poi-fe-pai/invitedetail.html";
        }
        return "https://h5.test.example/app/app-poi-fe-pai/invitedetail.html";
    }
    private void showShareDialog() {
        if (shareDialog != null) {
            shareDialog.show();
        }
    }

    /**
     * 检查是否安装了微博客户端
     *
     * @return 安装了客户端为true
     */
    private boolean isWeiboInstalled() {

        final PackageManager packageMng = getApplicationContext().getPackageManager();

        if (packageMng != null) {
            List<PackageInfo> pInfos = packageMng.getInstalledPackages(0);

            for (int i = 0; i < pInfos.size(); i++) {

                String pkgName = (pInfos.get(i).packageName).toLowerCase();

                if ("com.sina.weibo".equals(pkgName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Picks the URL for a channel index and falls back to the first URL when the index is beyond
     * the array; for example with two URLs channel 3 yields shareUrls[0], and with no URLs the
     * result is the empty string.
     */
    private String getShareUrl(int channel){
        String url = "";
        if(shareUrls != null && shareUrls.length != 0){
            url = shareUrls[0];
            if (shareUrls != null && shareUrls.length > channel){
                url = shareUrls[channel];
            }
        }
        return url;
    }
    private final class MyOnDialogClickListener implements OnDialogClickListener {
        @Override

        public void onDialogClick(Dialog dialog, String activityId) {
            SimpleDialog simpleDialog = (SimpleDialog)dialog;
            // Each dialog id maps to a share type and a share-URL index: "friend" 0, "webcat" 1,
            // "qq" 2, "sina" 3; the SINA_WEIBO share runs only when isWeiboInstalled finds the
            // package, otherwise a toast is shown.
            if (activityId.equals("webcat")) {//微信朋友圈
                shareTo(IShareBase.ShareType.WEIXIN_CIRCLE, 1);
            } else if (activityId.equals("friend")) {
                shareTo(IShareBase.ShareType.WEIXIN_FRIEDN, 0);
            } else if (activityId.equals("sina")) {
                if (isWeiboInstalled()) {
                    shareTo(IShareBase.ShareType.SINA_WEIBO, 3);
                } else {
                    Toast.makeText(InviteActivity.this,
                            getResources().getString(R.string.has_not_install_weibo), Toast.LENGTH_SHORT).show();
                }
            } else if (activityId.equals("qq")) {
                shareTo(IShareBase.ShareType.QQ, 2);
            }
            // The dialog is dismissed after any id, including one that matched no branch.
            simpleDialog.dismiss();
        }
    }

    private void shareTo(IShareBase.ShareType shareType, int shareChannel) {
        ShareUtil.shareWithType(InviteActivity.this, shareType, buildShareBean(shareChannel), new OnShareListener() {
            @Override
            public void onShareResult(IShareBase.ShareType shareType, OnShareListener.ShareStatus shareStatus) {
                // Any status other than CANCEL or COMPLETE is reported as a failed share.
                if (shareStatus == OnShareListener.ShareStatus.CANCEL) {
                    Toast.makeText(InviteActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
                } else if (shareStatus == OnShareListener.ShareStatus.COMPLETE) {
                    Toast.makeText(InviteActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(InviteActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private ShareBaseBean buildShareBean(int shareChannel) {
        // The content string resource is formatted with an empty argument, then combined with the
        // title, the channel's URL and the fixed share image.
        String content = String.format(getResources().getString(R.string.invite_share_content),"");
        return new ShareBaseBean(getResources().getString(R.string.invite_share_title_new), content, getShareUrl(shareChannel), shareImageUrl);
    }
}
