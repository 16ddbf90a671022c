/*
 * Concrete locator whose forceRequest, onStart and onStop hooks do nothing; onStart always returns
 * 0.
 */
package com.meituan.android.common.locate.locator;

public class AdapterLocator extends AbstractLocator {
    @Override
    public void forceRequest() {
    }

    @Override
    protected int onStart() {
        return 0;
    }

    @Override
    protected void onStop() {
    }
}
