/*
 * Shows the bottom tab bar and uses a FragmentController to swap three content fragments under it.
 * Index 0 is the map page, 1 the mine page and 2 the more page, in the same order as the list
 * built in checkUserProtocol. Taps and intent extras both go through selectTab, which keeps
 * currentTab and each tab view's selected state in step. The activity pushes red-dot flags in
 * through updateTabPoints and passes key presses in through handleKeyDown.
 */
package com.sankuai.meituan.pai.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseLoginFragment;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.mine.MineFragment;
import com.sankuai.meituan.pai.more.MoreFragment;
import com.sankuai.meituan.pai.util.FragmentController;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class MainFragment extends BaseLoginFragment implements View.OnClickListener {

    /**
     * These indices must match the positions in the list that checkUserProtocol builds.
     */
    public int shopIndex = 0;
    public int mineIndex = 1;
    public int moreIndex = 2;

    @InjectView(R.id.shop_tab)
    RelativeLayout shopTab;
    @InjectView(R.id.mine_tab)
    RelativeLayout mineTab;
    @InjectView(R.id.more_tab)
    RelativeLayout moreTab;
    @InjectView(R.id.mine_tab_point)
    ImageView minePoint;
    @InjectView(R.id.more_tab_point)
    ImageView morePoint;

    private FragmentController pagerSwitcher;
    /**
     * Starts at the shop index, which is the page that onViewCreated shows first.
     */
    private int currentTab = shopIndex;
    private ArrayList<Fragment> fragments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragments and the switcher are built only once and only when there is no saved
        // state; if they are not built, the tab named by the intent is not applied.
        if (savedInstanceState == null && fragments == null) {
            fragments = checkUserProtocol();
            pagerSwitcher = new FragmentController(this, R.id.main_content, fragments);
            pagerSwitcher.showFragment(shopIndex);
        }
        shopTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
        moreTab.setOnClickListener(this);
        shopTab.setSelected(true);
        if (pagerSwitcher != null) {
            // The tab that the intent creating the screen names (a link, a push, a finished shot), else the map tab.
            selectTab(getActivity().getIntent().getIntExtra("NAME_TAB_INDEX", shopIndex));
        }
    }

    @Override
    public void onClick(View v) {
        int selectIndex = currentTab;
        switch (v.getId()) {
            case R.id.shop_tab:
                selectIndex = shopIndex;
                selectTab(selectIndex);
                break;
            case R.id.mine_tab:
                selectIndex = mineIndex;
                selectTab(selectIndex);
                break;
            case R.id.more_tab:
                selectIndex = moreIndex;
                selectTab(selectIndex);
                break;
        }
    }

    public void selectTab(int selectedIndex) {
        // Selecting the current tab does nothing; otherwise the switcher gets both the new and the
        // old index, and then each tab view's selected flag is set so that only the chosen one is
        // selected.
        if (selectedIndex != currentTab) {
            pagerSwitcher.showFragment(selectedIndex, currentTab);
            currentTab = selectedIndex;
            shopTab.setSelected(selectedIndex == shopIndex);
            mineTab.setSelected(selectedIndex == mineIndex);
            moreTab.setSelected(selectedIndex == moreIndex);
        }
    }

    private ArrayList<Fragment> checkUserProtocol() {
        ArrayList<Fragment> list = new ArrayList<Fragment>();
        list.add(new HomeMapFragment());
        list.add(new MineFragment());
        list.add(new MoreFragment());
        return list;
    }

    public void updateTabPoints(boolean minePointVisible, boolean morePointVisible) {
        // GONE rather than INVISIBLE, so a hidden point takes no layout space.
        minePoint.setVisibility(minePointVisible ? View.VISIBLE : View.GONE);
        morePoint.setVisibility(morePointVisible ? View.VISIBLE : View.GONE);
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Only a back key-down exits: it runs the application's exit hook, finishes the host
        // activity and returns true; every other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            PaiApplication.getInstance().onAppExit();
            getActivity().finish();
            handled = true;
        }

        return handled;
    }

}
