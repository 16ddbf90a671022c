/*
 * Lets a component set the host's status to TYPE_DEFAULT or TYPE_CUSTOM and pass it permission
 * names.
 */
package com.meituan.android.yoda.interfaces;

import android.support.annotation.IntRange;

public interface IActivityMessenger {

    int TYPE_DEFAULT = 0;
    int TYPE_CUSTOM = 1;

    void setStatus(@IntRange(from = TYPE_DEFAULT, to = TYPE_CUSTOM) int type);

    //动态权限
    void notifyPermissions(String[] permissions);

}
