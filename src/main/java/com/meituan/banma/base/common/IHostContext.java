package com.meituan.banma.base.common;

import android.app.Application;

/**
 * What the host app tells the common library about itself at CommonAgent.init.
 */
public interface IHostContext {
    Application getApplication();

    String getAppName();

    String getChannelId();

    int getAppType();
}
