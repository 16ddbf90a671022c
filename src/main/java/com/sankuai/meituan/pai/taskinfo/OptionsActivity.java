/*
 * Lists the Options entries passed in the intent and returns the one the user taps. onCreate turns
 * the "mOptions" extra into a list and sets up a recycler view with pull-to-refresh and load-more
 * both off. It hands the list to OptionsListAdapter, whose item callback sends the tapped option
 * back through finishWithOption. The back layout closes the screen without a result.
 */
package com.sankuai.meituan.pai.taskinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.widget.recycler.RefreshRecyclerView;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.model.Options;
import com.sankuai.meituan.pai.taskinfo.adapter.OptionsListAdapter;
import com.sankuai.meituan.pai.util.ListUtil;

import java.util.ArrayList;

public class OptionsActivity extends BaseActivity {

    /**
     * Result code for a picked option. It is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so
     * callers must compare against this value.
     */
    public static final int RESULT_OPTION_SELECTED = 9002;
    private RefreshRecyclerView recyclerView;
    ArrayList<Options> options;
    private OptionsListAdapter adapter;
    private RelativeLayout titleBackLayout;//返回按钮
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);

        if (getIntent() != null) {
            ArrayList parcelableArrayListExtra = getIntent().getParcelableArrayListExtra("mOptions");
            // A null conversion becomes an empty list, so the adapter gets an empty list instead
            // of null.
            options = new ListUtil<Options>().convertToSubclassArrayList(parcelableArrayListExtra, Options.class);
            if (options == null) {
                options = new ArrayList<>();
            }
        }

        recyclerView = (RefreshRecyclerView) findViewById(R.id.recommend_recycler_view);
        recyclerView.setSwipeRefreshLayoutEnable(false);
        recyclerView.setSwipeRefreshColors(0xFF437845,
                0xFFE44F98, 0xFF2FAC21);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new OptionsListAdapter(this, new ObjectItemInterface() {
            @Override
            public void onObjectItemReceived(Object item) {
                // The callback hands over an Object; it is cast to Options, and a null item is
                // ignored.
                final Options option = (Options) item;
                if (option != null) {
                    finishWithOption(option);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.loadMoreEnabled = false;

        //返回按钮
        titleBackLayout = (RelativeLayout) findViewById(R.id.home_title_back_lt);
        titleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionsActivity.this.finish();
            }
        });

        adapter.setData(options);


    }

    /**
     * Returns the option under the "mOption" key with RESULT_OPTION_SELECTED.
     */
    private void finishWithOption(Options option) {
        Intent result = new Intent();
        result.putExtra("mOption", option);
        setResult(RESULT_OPTION_SELECTED, result);
        finish();
    }
}
