/*
 * Abstract IShareBase root that only stores the Context passed to its constructor, in a public
 * field.
 */
package com.sankuai.android.share.keymodule.shareChannel.weixin.action;

import android.content.Context;

import com.sankuai.android.share.interfaces.IShareBase;

public abstract class ShareBase implements IShareBase {
    public Context context;

    public ShareBase(Context context) {
        this.context = context;
    }
}
