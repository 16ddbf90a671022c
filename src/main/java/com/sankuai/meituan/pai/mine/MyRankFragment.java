/*
 * Shows a ranking list with two tabs, all and rank. onViewCreated binds both tabs to onClick,
 * styles the all tab as selected, installs a RankAdapter and passes rankCallbacks to the
 * activity's loader manager, keyed by its hashCode. A tab click sets tabIndex, swaps the label
 * colours and indicators, and passes the same callbacks again through another loader-manager
 * method, so both tabs share one loader id.
 */
package com.sankuai.meituan.pai.mine;

import android.os.Bundle;
import android.support.v4.app.aj;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.model.datarequest.rank.Rank;

import roboguice.inject.InjectView;

public class MyRankFragment extends BaseFragment implements View.OnClickListener {

    @InjectView(R.id.rank_list)
    private ListView rankList;

    @InjectView(R.id.myrank_toptip_subtitle)
    TextView rankSubtitleText;

    @InjectView(R.id.rank_indicator)
    private View rankIndicator;

    @InjectView(R.id.all_indicator)
    private View allIndicator;

    @InjectView(R.id.all_tab)
    private LinearLayout allTab;

    @InjectView(R.id.rank_tab)
    private LinearLayout rankTab;
    
    @InjectView(R.id.rank_tab_label)
    private TextView rankTabLabel;

    @InjectView(R.id.all_tab_label)
    private TextView allTabLabel;

    @InjectView(R.id.myrank_toptip_title)
    TextView rankTitleText;

    com.sankuai.meituan.pai.model.datarequest.rank.RankRequest rankCenter;
    RankAdapter rankAdapter;
    /**
     * 0 means the all tab and 1 the rank tab; it starts at 0 to match showAllTab and is set in
     * onClick.
     */
    int tabIndex = 0;

    /**
     * Created with a reference to this fragment; its hashCode is the loader id for the first load
     * and every tab switch.
     */
    private aj<Rank> rankCallbacks = new RankCallbacks(this);


    public static MyRankFragment newInstance() {
        MyRankFragment myRankFragment = new MyRankFragment();
        return myRankFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindTabClicks();

        showAllTab();

        rankAdapter = new RankAdapter(getActivity());
        rankList.setAdapter(rankAdapter);
        getActivity().getSupportLoaderManager().a(rankCallbacks.hashCode(), null, rankCallbacks);
    }

    /**
     * Initial styling only: unlike onClick it leaves the rank label's colour alone, so that label
     * keeps its layout colour until a tab is clicked.
     */
    private void showAllTab() {
        allIndicator.setVisibility(View.VISIBLE);
        rankIndicator.setVisibility(View.GONE);
        allTabLabel.setTextColor(getResources().getColor(R.color.td_white));
    }

    private void bindTabClicks() {
        allTab.setOnClickListener(this);
        rankTab.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Null parent, so the container's layout params are not applied; the cast requires a
        // LinearLayout root.
        return (LinearLayout) inflater.inflate(R.layout.fragment_my_rank, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_tab:
                tabIndex = 0;
                allTabLabel.setTextColor(getResources().getColor(R.color.td_white));
                rankTabLabel.setTextColor(getResources().getColor(R.color.td_main_red));
                
                allIndicator.setVisibility(View.VISIBLE);
                rankIndicator.setVisibility(View.GONE);
                // Clicking the already selected tab still goes through this path and asks the
                // loader manager again.
                getActivity().getSupportLoaderManager().b(rankCallbacks.hashCode(), null, rankCallbacks);
                break;
            case R.id.rank_tab:
                tabIndex = 1;
                rankTabLabel.setTextColor(getResources().getColor(R.color.td_white));
                allTabLabel.setTextColor(getResources().getColor(R.color.td_main_red));
                
                allIndicator.setVisibility(View.GONE);
                rankIndicator.setVisibility(View.VISIBLE);
                getActivity().getSupportLoaderManager().b(rankCallbacks.hashCode(), null, rankCallbacks);
                break;
            default:
                break;
        }
    }
}
