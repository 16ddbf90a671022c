/*
 * Holds the caller's activity and container id. Each launchConfirm asks ConfirmFactory for the
 * page of a verification type and shows it in that container, together with the listener set
 * beforehand.
 */
package com.meituan.android.yoda.widget.tool;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.action.ConfirmFactory;
import com.meituan.android.yoda.action.IConfirm;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;

/**
 * Shows a verification inside the caller's own activity, in the container view it names, instead
 * of in the SDK's activity.
 */
public final class ViewController {
    private final String requestCode;
    private final FragmentActivity activity;
    private final int containerId;
    /**
     * Optional, and passed to every page shown afterwards, so set it before calling launchConfirm.
     */
    private IFragmentSwitchListener listener;

    private ViewController(String requestCode, FragmentActivity activity, int containerId) {
        this.requestCode = requestCode;
        this.activity = activity;
        this.containerId = containerId;
    }

    public static ViewController create(String requestCode, FragmentActivity activity, int containerId) {
        return new ViewController(requestCode, activity, containerId);
    }

    public ViewController setListener(IFragmentSwitchListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Returns false when the type has no page.
     */
    public boolean launchConfirm(String requestCode, int type, Bundle args) {
        // ConfirmFactory picks the page from type and args. A null result, or a null activity,
        // means nothing is shown.
        IConfirm confirm = ConfirmFactory.createConfirm(type, args);
        if (confirm == null || activity == null) {
            return false;
        }
        // Passes the requestCode argument, not the one given to create.
        confirm.show(2, requestCode, activity, containerId, listener, null);
        return true;
    }
}
