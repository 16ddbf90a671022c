package com.sankuai.meituan.pai.webknb;

import com.sankuai.meituan.android.knb.base.BaseKNBWebViewActivity;

/**
 * The app's web page screen: opens the page given as the "url" extra in the web container.
 */
public class PaiKNBActivity extends BaseKNBWebViewActivity {
}
