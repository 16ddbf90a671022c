/*
 * Shows the share panel as a ShareFragment added to the activity's content view. The fragment gets
 * its share data through arguments, and activity results must be passed on to it.
 */
package com.sankuai.android.share.publicapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.meituan.android.nom.lyingkit.base.LyingkitBaseCustom;
import com.sankuai.android.share.ShareFragment;

/**
 * 代理类封装
 */
public class ShareFragmentAgent implements LyingkitBaseCustom {

    // 需要使用的关键的shareFragment
    private ShareFragment shareFragment = new ShareFragment();
    // 分享的属性的关键实体类
    private ShareDataBean shareData;

    public ShareFragmentAgent(ShareDataBean shareData) {
        this.shareData = shareData;
    }

    /**
     * 显示分享面板
     *
     * @param fragmentManager 用于添加分享Fragment
     * @param view 未使用
     */
    public void show(FragmentManager fragmentManager, View view) {
        // An already added fragment is not added again, so repeated calls to show() do nothing
        // while it is attached.
        if (!shareFragment.isAdded()) {
            Bundle bundle = new Bundle();
            // Per-channel beans win over the single bean, and both go under the same
            // "extra_share_data" key.
            if (shareData.getShareBeans() != null) {
                bundle.putSparseParcelableArray("extra_share_data", shareData.getShareBeans());
            } else {
                bundle.putParcelable("extra_share_data", shareData.getShareBean());
            }
            shareFragment.setArguments(bundle);
            shareFragment.setShareListener((ShareFragment.ShareListener) null);
            // android.R.id.content is the activity's root content container, so the panel sits on
            // top of the current layout.
            fragmentManager.beginTransaction().add(android.R.id.content, shareFragment).commit();
        }
    }

    /**
     * The host activity must call this from its own onActivityResult, or the fragment never sees
     * the result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        shareFragment.onActivityResult(requestCode, resultCode, data);
    }
}
