/*
 * Shows an income ranking screen with a month tab and a total tab, each backed by a request whose
 * type field is 1 or 2. Once the view exists, onViewCreated looks up the widgets, wires the
 * clicks, marks the month tab and sends the first request. Each tab click stores the new type,
 * restyles both tabs and requests again. The response handler fills the income and rank header
 * texts, then either hands the list to MyRankListAdapter or shows the empty-state view instead.
 * queryType is the state shared between the tab clicks and requestRankData.
 */
package com.sankuai.meituan.pai.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.IncomerankingBin;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.model.IncomeRankRes;
import com.sankuai.meituan.pai.model.UserRank;

import java.util.ArrayList;

public class MyRankFragment extends BaseFragment implements View.OnClickListener {
    private static final int ROW_LIMIT = 245;
    private ListView rankList;
    private MyRankListAdapter adapter;
    private RelativeLayout backLayout;
    private TextView   totalIncomeText, rankText,monthTab,totalTab,noDataView;
    private View dividerLeft,dividerRight;
    private LinearLayout monthView,totalView;

    public static MyRankFragment newInstance() {
        MyRankFragment myRankFragment = new MyRankFragment();
        return myRankFragment;
    }

    /**
     * Type sent with each ranking request: 1 while the month tab is selected, 2 for the total tab.
     * It starts at 1 to match selectMonthTab.
     */
    private int queryType = 1;

    /**
     * Copies the array into a list for the adapter, keeping order. items must not be null;
     * handleRankResponse checks that before calling.
     */
    private ArrayList<UserRank> toRankList(UserRank[] items) {
        ArrayList<UserRank> result = new ArrayList<UserRank>();
        for (int i = 0 ; i < items.length; i++) {
            result.add(items[i]);
        }
        return result;
    }

    /**
     * Sets the first-shown state for the month tab to match queryType's starting value; the total
     * tab keeps whatever colour the layout gives it.
     */
    private void selectMonthTab(){
        dividerLeft.setVisibility(View.VISIBLE);
        dividerRight.setVisibility(View.GONE);
        monthTab.setTextColor(getResources().getColor(R.color.color_29A0E6));
    }

    /**
     * Both tab containers route to this fragment's onClick; the back area closes the host
     * activity.
     */
    private void bindClickListeners() {
        monthView.setOnClickListener(this);
        totalView.setOnClickListener(this);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the root comes back detached and must be a LinearLayout for
        // the cast to hold.
        return (LinearLayout) inflater.inflate(R.layout.fragment_myrank, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every widget field is assigned here, before any listener or request can touch it.
        backLayout      = (RelativeLayout) view.findViewById(R.id.back_rt);
        noDataView      = (TextView)view.findViewById(R.id.no_data_iv);
        totalIncomeText = (TextView) view.findViewById(R.id.rank_my_income);
        rankText = (TextView) view.findViewById(R.id.rank);
        rankList = (ListView) view.findViewById(R.id.rank_list);

        monthTab = (TextView)view.findViewById(R.id.month);
        totalTab  = (TextView)view.findViewById(R.id.total);
        dividerLeft  = view.findViewById(R.id.divide_left);
        dividerRight =  view.findViewById(R.id.divide_right);
        monthView = (LinearLayout)view.findViewById(R.id.view_month);
        totalView = (LinearLayout)view.findViewById(R.id.view_total);
        // Needs monthView, totalView and backLayout to be found above, or these calls act on null.
        bindClickListeners();
        selectMonthTab();

        // The adapter must be attached before the first request so the response handler has a
        // target.
        adapter = new MyRankListAdapter(getActivity());
        rankList.setAdapter(adapter);
        requestRankData();
    }

    private void requestRankData() {
        IncomerankingBin incomerankingBin = new IncomerankingBin();
        // Reads queryType at send time, so a tab click that changes it first gets the matching
        // list.
        incomerankingBin.type = queryType;
        // Cache is disabled, so no cached response is reused, even when the same tab is clicked
        // again.
        incomerankingBin.cacheType = CacheType.DISABLED;
        sendRequest(incomerankingBin.getRequest(), requestHandler);
    }

    /**
     * Field-initialised handler shared by every request from this fragment; a failed request
     * leaves the screen as it was.
     */
    private ModelRequestHandler<IncomeRankRes> requestHandler = new ModelRequestHandler<IncomeRankRes>() {
        @Override
        public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {
        }

        @Override
        public void onRequestFinish(MApiRequest request, IncomeRankRes response) {
            handleRankResponse(request, response);
        }

        public void handleRankResponse(MApiRequest request, IncomeRankRes response) {
            // Concatenating with an empty string turns the values into text whatever their type.
            totalIncomeText.setText(""+ response.data.totalIncome);
            rankText.setText(""+response.data.currentRank);

            // A null or empty list shows the no-data view instead. For example, a three-entry
            // array reaches the adapter as a three-item list and the list view is shown.
            if (response.data.rankList == null || response.data.rankList.length <= 0) {
                noDataView.setVisibility(View.VISIBLE);
                rankList.setVisibility(View.GONE);
            } else {
                adapter.setItems(toRankList(response.data.rankList));
                // Tells the ListView to redraw with the newly set items.
                adapter.notifyDataSetChanged();
                rankList.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            }
        }
    };

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_month:
                // queryType is updated before requestRankData reads it; clicking the tab that is
                // already selected repeats the same request.
                queryType = 1;
                monthTab.setTextColor(getResources().getColor(R.color.color_29A0E6));
                totalTab.setTextColor(getResources().getColor(R.color.color_999999));
                dividerLeft.setVisibility(View.VISIBLE);
                dividerRight.setVisibility(View.GONE);
                requestRankData();
                break;
            case R.id.view_total:
                // Mirrors the month case, with type 2 and the dividers swapped.
                queryType = 2;
                totalTab.setTextColor(getResources().getColor(R.color.color_29A0E6));
                monthTab.setTextColor(getResources().getColor(R.color.color_999999));
                dividerLeft.setVisibility(View.GONE);
                dividerRight.setVisibility(View.VISIBLE);
                requestRankData();
                break;
            default:
                break;
        }
    }
}
