package com.sankuai.meituan.pai.more.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;

/**
 * The help page's topics, one grid cell each: finding a new store, taking a store's photos,
 * street tasks and cashing out, each with the web page that explains it.
 */
class HelpAdapter extends BaseAdapter {

    private static final int[] TITLES = {R.string.help_new_poi, R.string.help_take_photo_poi,
            R.string.help_saojie, R.string.help_get_cash};
    private static final String[] URLS = {
            "https://h5.example/app/app-poi-fe-pai/faxianxindian.html",
            "https://h5.example/app/app-poi-fe-pai/paidian.html",
            "https://h5.example/app/app-poi-fe-pai/saojie.html",
            "https://h5.example/app/app-poi-fe-pai/withdraw.html"};

    private final Context context;

    HelpAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return URLS.length;
    }

    /** The topic's page address. */
    @Override
    public String getItem(int position) {
        return URLS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_help_topic, parent, false));
        view.setText(TITLES[position]);
        return view;
    }
}
