/*
 * Loads the list of pending-submission tabs from the server with caching disabled, then builds a
 * tab strip and one child fragment for each tab id it knows, and hands the fragments to a
 * FragmentController that shows them in the main container. Control runs requestData →
 * requestHandler → refreshTabs → selectTab, and tab clicks call selectTab too. The tab views' tags
 * and the controller's fragment list are kept in the same order, so a tab's tag is its fragment's
 * index. A failed request, or a response with a non-zero code or no entries, shows the no-data
 * layout, and the retry view calls requestData again.
 */
package com.sankuai.meituan.pai.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.NonsubmitabsBin;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.model.NonSubTab;
import com.sankuai.meituan.pai.model.NonsubmitabsRes;
import com.sankuai.meituan.pai.util.FragmentController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 待提交任务Fragment
 */
public class WaitSubmittedTaskTabFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Tab ids from the response that get a tab and a fragment; refreshTabs skips an entry with any
     * other id.
     */
    private static final int TAB_TYPE_TASK = 1;
    private static final int TAB_TYPE_NEW_POI = 2;
    private static final int TAB_TYPE_STREET = 3;
    private LinearLayout tabsLayout;
    private View mainLayout;
    private View noDataLayout;
    private View retryTextView;
    private FragmentController fragmentController;
    /** Set at first too: the tab loads when it is added hidden, so its first show loads again. */
    public boolean pendingRefresh = true;

    /**
     * Callbacks for the request sent by requestData. They use the views found in initViews, so
     * those fields must be set before a reply arrives. A failure hides the main layout, shows the
     * no-data layout and removes both the tabs and the fragments.
     */
    private ModelRequestHandler<NonsubmitabsRes> requestHandler = new ModelRequestHandler<NonsubmitabsRes>() {
        @Override
        public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {
            noDataLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            clearTabs();
        }

        @Override
        public void onRequestFinish(MApiRequest request, NonsubmitabsRes response) {
            this.handleResponse(request, response);
        }

        // Shows the tab strip and main layout first, then hides the main layout again if the data
        // can't be used.
        private void handleResponse(MApiRequest request, NonsubmitabsRes response) {
            noDataLayout.setVisibility(View.GONE);
            tabsLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.VISIBLE);
            // Usable data means a non-null response with code 0 and at least one entry. Anything
            // else shows the no-data layout, and the server's msg is toasted when a response did
            // arrive.
            if (response != null && response.code == 0 && response.data != null
                    && response.data.length > 0) {
                refreshTabs(response.data);
            } else {
                if (response != null) {
                    Toast.makeText(getContext(), response.msg, Toast.LENGTH_SHORT).show();
                }
                noDataLayout.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The tag holds the tab's position among the shown tabs. The click listener reads it back as
     * an int.
     */
    private View createTabView(int index, String tabName) {
        // Inflated with attachToRoot false, so refreshTabs adds the view to tabsLayout itself.
        TextView tabTextView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_wait_submit_tab, tabsLayout, false);
        tabTextView.setTag(index);
        tabTextView.setText(tabName);
        tabTextView.setOnClickListener(tabClickListener);
        return tabTextView;
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was stored as an int in createTabView and is unboxed here.
            int index = (int) v.getTag();
            selectTab(index);
        }
    };

    /**
     * Marks every fragment as refreshing, then clears that flag for the chosen fragment and calls
     * its refreshData, highlights its tab and shows it. An index past the end is clamped to the
     * last fragment: with 3 fragments, index 5 becomes 2.
     */
    private void selectTab(int index) {
        setFragmentsLoading();
        // With an empty fragment list it stops after the toast and changes no tab or shown
        // fragment.
        if (fragmentController != null && fragmentController.fragments.size() <= 0) {
            Toast.makeText(getContext(), "获取服务失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if (index >= fragmentController.fragments.size()) {
            index = fragmentController.fragments.size() - 1;
        }
        IWaitSubmitCommon fragment = (IWaitSubmitCommon) fragmentController.getFragment(index);
        fragment.setRefreshing(false);
        fragment.refreshData();
        updateTabSelection(index);
        showTabFragment(index);
    }

    /**
     * Clicks on the retry view reach this fragment's onClick.
     */
    private void initViews(View view) {
        tabsLayout = (LinearLayout) view.findViewById(R.id.ll_no_submit_tabs_parent);
        noDataLayout = view.findViewById(R.id.no_data_rl);
        retryTextView = view.findViewById(R.id.retry_tv);
        retryTextView.setOnClickListener(this);
        mainLayout = view.findViewById(R.id.fl_wait_submit_tab_main_layout);
    }

    /**
     * Clears and rebuilds the tabs and fragments in response order. Each tab's tag is the child
     * count before the tab is added, and its fragment is added in the same pass, so tags and
     * fragment indexes match. For example, ids 5, 1, 3 give no tab for 5, tag 0 with a task
     * fragment for 1, and tag 1 with a street fragment for 3.
     */
    private synchronized void refreshTabs(NonSubTab[] tabNames) {
        clearTabs();
        ArrayList<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < tabNames.length; i++) {
            if (tabNames[i].tabId == TAB_TYPE_TASK || tabNames[i].tabId == TAB_TYPE_NEW_POI || tabNames[i].tabId == TAB_TYPE_STREET) {
                View childTabView = createTabView(tabsLayout.getChildCount(), tabNames[i].tabName);
                tabsLayout.addView(childTabView, tabsLayout.getChildCount());
            } else {
                continue;
            }
            switch (tabNames[i].tabId) {
                case TAB_TYPE_TASK:
                    SubmittingTaskFragment taskTab = SubmittingTaskFragment.newInstance((Bundle) null);
                    // i counts every response entry, skipped ones included, so this is true only
                    // when the tab comes from the first entry. In the example above it is false
                    // for the task fragment.
                    taskTab.submitEnabled = (i == 0);
                    taskTab.refreshData();
                    fragments.add(taskTab);
                    break;
                case TAB_TYPE_NEW_POI:
                    SubmittingNewPoiFragment newPoiFragment = SubmittingNewPoiFragment.newInstance((Bundle) null);
                    newPoiFragment.checked = (i == 0);
                    newPoiFragment.refreshData();
                    fragments.add(newPoiFragment);
                    break;
                case TAB_TYPE_STREET:
                    SubmittingStreetFragment streetFragment = SubmittingStreetFragment.newInstance((Bundle) null);
                    streetFragment.checked = (i == 0);
                    streetFragment.refreshData();
                    fragments.add(streetFragment);
                    break;
                default:
                    break;
            }
        }
        // Every entry had an unknown id, so there is nothing to show.
        if (fragments.size() <= 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
        } else {
            // The controller is created once and bound to the main container. Later loads give it
            // the new list instead.
            if (fragmentController == null) {
                fragmentController = new FragmentController(this, R.id.fl_wait_submit_tab_main_layout, fragments);
            } else {
                fragmentController.refreshFragment(fragments);
            }
            // Selecting the first tab refreshes and shows its fragment right after the rebuild.
            if (tabsLayout.getChildCount() > 0)    selectTab(0);
        }
    }

    private void showTabFragment(int i) {
        fragmentController.showFragment(i);
    }

    /**
     * Only the child at index ends up selected. An index beyond the children leaves none selected.
     */
    private void updateTabSelection(int index) {
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            if (i == index) {
                tabsLayout.getChildAt(index).setSelected(true);
            } else {
                tabsLayout.getChildAt(i).setSelected(false);
            }
        }

    }

    /**
     * The null checks cover calls made before initViews has run or before the first successful
     * load has created the controller.
     */
    private void clearTabs() {
        if (tabsLayout != null)      tabsLayout.removeAllViews();
        if (fragmentController != null)    fragmentController.removeAll();
    }

    /**
     * Runs before selectTab picks one fragment, so every fragment except the chosen one keeps its
     * refreshing flag set.
     */
    private void setFragmentsLoading() {
        if (fragmentController != null) {
            for (int i = 0; i < fragmentController.fragments.size(); i++) {
                ((IWaitSubmitCommon) fragmentController.fragments.get(i)).setRefreshing(true);
            }
        }
    }

    /**
     * Clears the flag before requesting, so repeated calls send one request until pendingRefresh
     * is set to true again.
     */
    public void refreshIfPending() {
        if (pendingRefresh) {
            pendingRefresh = false;
            requestData();
        }
    }

    /**
     * Caching is disabled, so each call asks the server again. The reply goes to requestHandler.
     */
    public void requestData() {
        NonsubmitabsBin nonsubmitabsBin = new NonsubmitabsBin();
        nonsubmitabsBin.cacheType = CacheType.DISABLED;
        this.sendRequest(nonsubmitabsBin.getRequest(), requestHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry_tv:
                requestData();
                break;
            default:
                break;
        }
    }

    /**
     * initViews runs before requestData so the view fields exist before any response callback uses
     * them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_waitsubmit_tabs, container, false);
        initViews(v);
        requestData();
        return v;
    }

    /**
     * Each time the fragment becomes visible, it writes a page view with an empty attribute map
     * under a fixed channel and id.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            String pageName = AppUtil.generatePageInfoKey(this);
            HashMap<String, Object> pageInfoLab = new HashMap<String, Object>();
            Statistics.getChannel("dianping_nova").writePageView(pageName, "c_mbv4ohfz", pageInfoLab);
        }
    }

    /**
     * Adds nothing to the superclass behaviour.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

}
