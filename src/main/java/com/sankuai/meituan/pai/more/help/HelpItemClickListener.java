/*
 * Turns a tap on a help grid cell into opening that topic's page: the adapter gives the address at
 * that position, UrlManager processes it, and the activity opens the result.
 */
package com.sankuai.meituan.pai.more.help;

import android.view.View;
import android.widget.AdapterView;

import com.sankuai.meituan.pai.common.UrlManager;

/**
 * Opens the tapped help topic's page in the app's web page screen.
 */
class HelpItemClickListener implements AdapterView.OnItemClickListener {

    private final NewbieHelpActivity activity;
    private final HelpAdapter adapter;

    HelpItemClickListener(NewbieHelpActivity activity, HelpAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.openKnbPage(UrlManager.getProcessedH5Url(adapter.getItem(position)));
    }
}
