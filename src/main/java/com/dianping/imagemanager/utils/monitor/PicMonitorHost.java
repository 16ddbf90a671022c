/*
 * Lets a context supply business and extra labels for image monitoring logs.
 */
package com.dianping.imagemanager.utils.monitor;

public interface PicMonitorHost {

    String getBusiness();

    String getExtra();
}
