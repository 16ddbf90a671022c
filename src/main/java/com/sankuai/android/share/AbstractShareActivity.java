/*
 * Lets a subclass observe ShareActivity's setup and teardown: each override runs the parent step
 * first and then reports a fixed code through onShareStep, so the subclass is notified only after
 * that step's work is done. Share results are forwarded the same way to onShareStatusChanged once
 * the parent has handled them.
 */
package com.sankuai.android.share;

import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;

/**
 * 在父类各个步骤执行后回调子类
 */
public abstract class AbstractShareActivity extends ShareActivity {


    /**
     * 父类的某个步骤执行完后回调
     *
     * @param step 步骤标识
     */
    protected abstract void onShareStep(int step);

    /**
     * The codes are distinct bit values: 1 toolbar, 2 loadData, 128 listeners, 256 views, 512
     * initData, 1024 release.
     */
    @Override
    protected void initData() {
        super.initData();
        onShareStep(512);
    }

    @Override
    public void onShareFinished(IShareBase.ShareType shareType, OnShareListener.ShareStatus status) {
        super.onShareFinished(shareType, status);
        onShareStatusChanged(shareType, status);
    }

    /**
     * 分享结束后回调分享渠道和分享状态
     */
    protected abstract void onShareStatusChanged(IShareBase.ShareType shareType, OnShareListener.ShareStatus status);

    @Override
    protected void initViews() {
        super.initViews();
        onShareStep(256);
    }


    @Override
    protected void initListeners() {
        super.initListeners();
        onShareStep(128);
    }

    @Override
    protected void loadData() {
        super.loadData();
        onShareStep(2);
    }




    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        onShareStep(1);
    }



    @Override
    public void release() {
        super.release();
        onShareStep(1024);
    }
}
