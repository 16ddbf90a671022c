/*
 * Customizes KNBWebFragment. On creation it installs a TitansUIManager with its own back icon and
 * turns off the web view's universal, file-URL and file access. On every resume it runs
 * CheckUtils' mock-location and GPS check again.
 */
package com.sankuai.meituan.pai.webknb;

import android.app.Activity;
import android.os.Bundle;

import com.dianping.titans.ui.TitansUIManager;
import com.sankuai.meituan.android.knb.KNBWebFragment;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.util.CheckUtils;

public class PaiKNBFragment extends KNBWebFragment {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //修改返回图标
        TitansUIManager titansUIManager = new TitansUIManager();
        // Replaces the back icon with R.mipmap.icon_back. The three access modes after it
        // (universal, file URL, file) are turned off.
        titansUIManager.setBackIcon(R.mipmap.icon_back);
        // The new manager takes effect only once it is set on the web settings; building it alone
        // changes nothing.
        webCompat.getWebSettings().setUIManager(titansUIManager);
        webCompat.setUniversalAccessMode(false);
        webCompat.setFileUrlAccessMode(false);
        webCompat.setFileAccessMode(false);
    }


    @Override
    public void onResume() {
        super.onResume();
        //检查系统设置
        CheckUtils.checkMockLocationAndGPSOpen((Activity) getContext(), false);
    }
}
