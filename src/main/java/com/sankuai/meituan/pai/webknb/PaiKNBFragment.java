package com.sankuai.meituan.pai.webknb;

import android.app.Activity;
import android.os.Bundle;

import com.dianping.titans.ui.TitansUIManager;
import com.sankuai.meituan.android.knb.KNBWebFragment;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.util.CheckUtils;

public class PaiKNBFragment extends KNBWebFragment {
    @Override
    public void d() {
        super.d();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //修改返回图标
        TitansUIManager titansUIManager = new TitansUIManager();
        // Replaces the back icon with R.mipmap.icon_back. The three calls after it each pass
        // false.
        titansUIManager.a(R.mipmap.icon_back);
        a.h().a(titansUIManager);
        a.c(false);
        a.d(false);
        a.e(false);
    }


    @Override
    public void onResume() {
        super.onResume();
        //检查系统设置
        CheckUtils.checkMockLocationAndGPSOpen((Activity) getContext(), false);
    }
}
