/*
 * Hosts two tabbed child fragments, a submitted-task list at position 0 and a waiting-to-submit
 * list at position 1. They are switched through a FragmentController under a title bar that has a
 * booked-count badge and a message red point. onCreateView builds the children and the controller
 * once, selects the submitted tab and subscribes to the red point count on WhiteBoard. Tab clicks
 * log a statistics click and call selectTab, which also asks the newly shown child to load. Each
 * resume or re-show fetches the booked count, and a re-show also passes the hidden flag down to
 * both children before refreshing the current tab.
 */
package com.sankuai.meituan.pai.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.GetfrontcountBin;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.data.WhiteBoard;
import com.sankuai.meituan.pai.home.BookingTaskActivity;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.model.FrontCountRes;
import com.sankuai.meituan.pai.util.FragmentController;

import java.util.ArrayList;

import rx.Subscription;
import rx.functions.Action1;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout homeTitleLeft;
    private RelativeLayout homeTitleRightRl;
    private TextView homeTitleRight;
    private TextView homeTitleRightNum;
    private TextView submittedTv;
    private TextView waitSubmitTv;

    private ImageView messageRedPoint;
    /**
     * Held so the red point subscription can be dropped before resubscribing and in onDestroy.
     */
    private Subscription redPointSubscription;
    //消息红点初始状态为0
    private int redPointCount = 0;

    private WaitSubmittedTaskTabFragment waitSubmitFragment;
    private SubmittedTaskFragment submittedFragment;

    /**
     * Created once and kept across view recreation; it shows fragments from the list by index.
     */
    private FragmentController fragmentController;
    private ArrayList<Fragment> fragments;

    /**
     * Positions in the list from buildFragmentList, so they must match its add order, with
     * submitted first.
     */
    public int submittedIndex = 0;
    public int waitSubmitIndex = 1;
    /**
     * -1 means no tab has been shown yet, which makes selectTab use the one-argument showFragment.
     */
    private int currentIndex = -1;

    private ArrayList<Fragment> buildFragmentList() {
        ArrayList<Fragment> list = new ArrayList<>();
        list.add(submittedFragment);
        list.add(waitSubmitFragment);
        return list;
    }

    /**
     * Handles the booked-count request; failures are ignored, so the badge keeps its last value.
     */
    private ModelRequestHandler<FrontCountRes> frontCountHandler = new ModelRequestHandler<FrontCountRes>() {
        @Override
        public void onRequestFinish(MApiRequest<FrontCountRes> mApiRequest, FrontCountRes res) {
            onRequestSuccess(mApiRequest, res);
        }

        @Override
        public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {

        }

        public void onRequestSuccess(MApiRequest<FrontCountRes> mApiRequest, FrontCountRes res) {
            // Only a response with code 0 and non-null data updates the badge.
            if (res != null && res.code == 0 && res.data != null) {
                int bookedCount = res.data.bookedCount;
                updateBookedCount(bookedCount);
            }
        }

    };

    /**
     * Shows the badge only for a positive count and caps the text at two characters: 3 shows "3",
     * 12 shows "9+", and 0 or a negative count hides it.
     */
    private void updateBookedCount(int bookedCount) {
        if (bookedCount > 0) {
            homeTitleRightNum.setVisibility(View.VISIBLE);
            if (bookedCount > 9) {
                homeTitleRightNum.setText("9+");
            } else {
                homeTitleRightNum.setText(String.valueOf(bookedCount));
            }
        } else {
            homeTitleRightNum.setVisibility(View.GONE);
        }
    }

    private void startBookingTaskActivity() {
        Intent intent = new Intent(getActivity(), BookingTaskActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Each tab label writes a model click event with its own bid before switching tabs; other
        // view ids do nothing.
        switch (view.getId()) {
            case R.id.submited_tv:
                String model_cid = AppUtil.generatePageInfoKey(getActivity());
                Statistics.getChannel("dianping_nova").writeModelClick(model_cid, "b_qov0by4h", null, "c_p92bcu0s");
                selectTab(submittedIndex);
                break;
            case R.id.wait_submit_tv:
                String model_cid1 = AppUtil.generatePageInfoKey(getActivity());
                Statistics.getChannel("dianping_nova").writeModelClick(model_cid1, "b_56qyjo6d", null, "c_p92bcu0s");
                selectTab(waitSubmitIndex);
                break;
        }
    }

    /**
     * Returns early if the tab is already current. Otherwise it shows the tab, passing the
     * previous index to the controller once a tab has been shown, and marks only the matching
     * label selected. It then asks the shown child to refresh: the waiting tab through
     * refreshIfPending, the submitted tab through loadIfEmpty.
     */
    public void selectTab(int index) {
        if (index == currentIndex)
            return;
        if (currentIndex == -1) {
            fragmentController.showFragment(index);
        } else {
            fragmentController.showFragment(index, currentIndex);
        }
        currentIndex = index;
        submittedTv.setSelected(index == submittedIndex);
        waitSubmitTv.setSelected(index == waitSubmitIndex);
        if (index == waitSubmitIndex) {
            waitSubmitFragment.refreshIfPending();
        } else {
            submittedFragment.loadIfEmpty();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_mine, container, false);

        homeTitleLeft = contentView.findViewById(R.id.home_title_left);
        homeTitleRightRl = contentView.findViewById(R.id.home_title_right_rl);
        homeTitleRight = contentView.findViewById(R.id.home_title_right);
        homeTitleRightNum = contentView.findViewById(R.id.home_title_right_num);
        submittedTv = contentView.findViewById(R.id.submited_tv);
        waitSubmitTv = contentView.findViewById(R.id.wait_submit_tv);
        messageRedPoint = contentView.findViewById(R.id.message_red_point);

        submittedTv.setOnClickListener(this);
        waitSubmitTv.setOnClickListener(this);

        // Child fragments and the controller are kept if this view is recreated, so their state
        // survives; fragments is rebuilt from the same two instances.
        if (submittedFragment == null)
            submittedFragment = new SubmittedTaskFragment();
        if (waitSubmitFragment == null)
            waitSubmitFragment = new WaitSubmittedTaskTabFragment();
        fragments = buildFragmentList();
        if (fragmentController == null) {
            fragmentController = new FragmentController(this, R.id.mine_main_layout, fragments);
            // On first creation currentIndex is still -1, so the selectTab call below shows the
            // submitted tab again through the one-argument showFragment.
            fragmentController.showFragment(submittedIndex);
        }

        // When currentIndex already equals submittedIndex, as on a recreated view with that tab
        // current, selectTab returns at once and does not set the new labels' selected state.
        selectTab(submittedIndex);
        submittedFragment.loadIfEmpty();

        homeTitleLeft.setOnClickListener(new View.OnClickListener() {  // 左侧消息button
            @Override
            public void onClick(View view) {
                // Only writes a true flag under MES_SEND_OPEN_DRAWER on WhiteBoard; this fragment
                // does nothing else on the click.
                WhiteBoard.getInstance().putBoolean("MES_SEND_OPEN_DRAWER", true);
            }
        });

        homeTitleRightRl.setOnClickListener(new View.OnClickListener() {  // 右侧预约button
            @Override
            public void onClick(View view) {
                // Without a login token it asks the host activity to observe login and does not
                // open the booking screen; the host must be a BaseActivity for the cast.
                if (TextUtils.isEmpty(LoginUtil.getInstance(getActivity()).getToken())) {
                    ((BaseActivity) getActivity()).observeLogin();
                    return;
                }

                startBookingTaskActivity();
            }
        });

        // Drops any earlier subscription first so repeated onCreateView calls don't leave two
        // listeners writing the red point.
        if (redPointSubscription != null && !redPointSubscription.isUnsubscribed()) {
            redPointSubscription.unsubscribe();
        }
        redPointSubscription = WhiteBoard.getInstance().getObservable("MES_RED_POINT").subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // Non-Integer values are ignored. The count is stored even while hidden, and
                // onHiddenChanged applies it when the fragment is shown again.
                if (o instanceof Integer) {
                    redPointCount = (int) o;
                    if (!isHidden() && messageRedPoint != null)
                        messageRedPoint.setVisibility(redPointCount > 0 ? View.VISIBLE : View.GONE);
                }
            }
        });

        return contentView;
    }

    @Override
    public void onDestroy() {
        // Ends the red point subscription so the callback stops touching this fragment's views.
        if (redPointSubscription != null && !redPointSubscription.isUnsubscribed()) {
            redPointSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // visible takes the hidden value. loadIfEmpty only loads while visible is false, so it can
        // load after this fragment is shown. A hide leaves the waiting tab a reload pending until it is shown.
        if (waitSubmitFragment != null)
            waitSubmitFragment.pendingRefresh |= hidden;
        if (submittedFragment != null)
            submittedFragment.visible = hidden;
        // Skipped before any tab has been selected, because currentIndex is still -1 and neither
        // child has been shown.
        if (!hidden && currentIndex != -1) {
            if (currentIndex == waitSubmitIndex)
                waitSubmitFragment.refreshIfPending();
            else
                submittedFragment.loadIfEmpty();
        }
        // Every re-show fetches the booked count again and reapplies the stored red point count.
        if (!hidden) {
            //1 拉取抢预约个数
            requestFrontCount();
            if (messageRedPoint != null)
                messageRedPoint.setVisibility(redPointCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The booked count is fetched both here and on each re-show in onHiddenChanged.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestFrontCount();
    }

    /**
     * Caching is disabled so each call hits the network; every response goes to the shared
     * frontCountHandler.
     */
    private void requestFrontCount() {
        GetfrontcountBin getfrontcountBin = new GetfrontcountBin();
        getfrontcountBin.cacheType = CacheType.DISABLED;
        sendRequest(getfrontcountBin.getRequest(), frontCountHandler);
    }

}
