package com.sankuai.meituan.android.knb;

import com.dianping.titans.ui.TitansBaseFragment;

/**
 * The container as a fragment. Its activity hands it the back key.
 */
public class KNBWebFragment extends TitansBaseFragment {

    public void onBackPressed() {
        webCompat.onBackPressed();
    }
}
