package com.sankuai.meituan.pai.more;

import com.sankuai.meituan.pai.downUtil.VersionRes;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;

import java.lang.ref.WeakReference;

/**
 * The more page's listener for the updater's answer (what UpdateUtils.sendUpdate hands on): a
 * newer version lights the page's second dot, none puts it out.
 */
class UpdateHandler implements ObjectItemInterface {

    private final WeakReference<MoreFragment> fragment;

    UpdateHandler(MoreFragment fragment) {
        this.fragment = new WeakReference<MoreFragment>(fragment);
    }

    @Override
    public void onObjectItemReceived(Object object) {
        MoreFragment more = fragment.get();
        if (more == null || more.statusCenter == null) {
            return;
        }
        VersionRes res = (VersionRes) object;
        more.statusCenter.setSecondStatus(res != null && res.versioninfo != null && res.versioninfo.isUpdated());
        more.statusCenter.notifyStatusChanged();
    }
}
