/*
 * Abstract base for a swipe-refreshable list screen with an action panel and a no-data panel.
 * onCreateView inflates the shared layout and calls initViews, which wires refresh, the list and
 * the buttons, shows the empty state and then calls loadData. Subclasses provide loadData,
 * reloadData and doClick. Pull-to-refresh and the retry button call reloadData, and other clicks
 * go to doClick. A login event sets needRefresh, and the next onResume reloads once.
 */
package com.sankuai.meituan.pai.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.meituan.passport.UserCenter;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.camera.IsScollLinearLayoutManager;

import rx.functions.Action1;

public abstract class SubmittingBaseFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Modes for showState; any mode other than STATE_CONTENT hides the list and the action panel.
     */
    protected static final int STATE_CONTENT = 0;
    protected static final int STATE_EMPTY = 1;
    protected static final int STATE_NETWORK_ERROR = 2;
    protected static final int STATE_LOAD_FAILED = 3;
    protected View rootView;
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected View noDataPanel;
    protected View actionPanel;
    protected View retryView;
    protected TextView failText;
    protected TextView commitAllView;
    protected TextView taskNumText;
    protected boolean needRefresh = false;  // 登陆状态更新标记

    /**
     * Valid only after onCreateView has assigned rootView.
     */
    protected View findChildView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * STATE_CONTENT shows the action panel and the list. Every other mode shows the no-data panel
     * and hides retry first. STATE_NETWORK_ERROR and STATE_LOAD_FAILED show retry again with their
     * message, STATE_EMPTY keeps it hidden, and an unknown mode leaves the message text unchanged.
     */
    protected void showState(int mode) {
        if (mode == STATE_CONTENT) {
            setVisibilityIfChanged(actionPanel, View.VISIBLE);
            setVisibilityIfChanged(recyclerView, View.VISIBLE);
            setVisibilityIfChanged(noDataPanel, View.GONE);
        } else {
            setVisibilityIfChanged(recyclerView, View.GONE);
            setVisibilityIfChanged(noDataPanel, View.VISIBLE);
            setVisibilityIfChanged(actionPanel, View.GONE);
            setVisibilityIfChanged(retryView, View.GONE);
            if (mode == STATE_EMPTY) {

                failText.setText("暂无数据～");

            } else if (mode == STATE_NETWORK_ERROR) {

                setVisibilityIfChanged(retryView, View.VISIBLE);
                failText.setText("网络错误，请重新加载");

            } else if (mode == STATE_LOAD_FAILED) {

                setVisibilityIfChanged(retryView, View.VISIBLE);
                failText.setText("无法获取数据，请稍后重试");

            }
        }
    }

    /**
     * @param process 点击时回调
     */
    protected abstract void doClick(View process);

    protected void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Null views are skipped, and a view already at the requested visibility is not touched.
     */
    private void setVisibilityIfChanged(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     *  初始化并拉取数据
     */
    public void initViews() {
        // Requires rootView, so this runs from onCreateView after inflation.
        refreshLayout = (SwipeRefreshLayout) findChildView(R.id.srl_main_container_submitting);
        refreshLayout.setColorSchemeResources(R.color.color_FF437845, R.color.color_FFE44F98, R.color.color_FF2FAC21);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });

        recyclerView = (RecyclerView) findChildView(R.id.rcv_main_list_submitting);
        recyclerView.setLayoutManager(new IsScollLinearLayoutManager(getContext()));

        actionPanel = findChildView(R.id.rl_action_panel_submitting);
        commitAllView = (TextView) findChildView(R.id.tv_all_commit_submitting);
        // Clicks on the commit-all text go through onClick to doClick.
        commitAllView.setOnClickListener(this);
        taskNumText = (TextView) findChildView(R.id.tv_task_num_submitting);

        noDataPanel = findChildView(R.id.rl_no_data_panel_submitting);
        noDataPanel.setVisibility(View.VISIBLE);
        failText = (TextView) findChildView(R.id.tv_load_fail_submitting);
        retryView = findChildView(R.id.tv_try_load_submitting);
        retryView.setOnClickListener(this);

        // The empty state is shown before loadData so the no-data panel stays up until a subclass
        // shows content.
        showState(STATE_EMPTY);
        loadData();
        // A login event only marks the data stale; onResume does the reload.
        subscribeLogin(new Action1<UserCenter.LoginEvent>() {
            public void onLoginEvent(UserCenter.LoginEvent loginEvent) {
                needRefresh = true;
            }

            @Override
            public void call(UserCenter.LoginEvent loginEvent) {
                onLoginEvent(loginEvent);
            }
        });
    }

    protected abstract void reloadData();

    /**
     * 初始化拉取数据
     */
    protected abstract void loadData();


    @Override
    public void onClick(View view) {
        // Matches the retry view by id; every other registered view is handed to doClick.
        if (view.getId() == retryView.getId()) {
            reloadData();
        } else {
            doClick(view);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, then initViews starts the first load.
        rootView = inflater.inflate(R.layout.fragment_base_submitting, null);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads at most once per login event, then clears the flag.
        if (needRefresh) {
            reloadData();
            needRefresh = false;
        }
    }
}
