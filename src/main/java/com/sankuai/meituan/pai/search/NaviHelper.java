/*
 * Creates a new search fragment and commits a transaction that replaces whatever occupies the
 * search container with it. It then returns that instance to the caller.
 */
package com.sankuai.meituan.pai.search;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.sankuai.meituan.pai.R;

public class NaviHelper {

    public static SearchFragment attachSearchFragment(Context context, FragmentManager manager) {
        SearchFragment f = SearchFragment.newInstance();
        // commit() only schedules the transaction, so the returned fragment's views may not exist
        // yet when this method returns.
        manager.beginTransaction()
                .replace(R.id.fl_search_container, f)
                .commit();
        return f;
    }
}
