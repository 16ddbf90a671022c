package com.dianping.imagemanager.utils.monitor;

import android.content.Context;

import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;

/**
 * What a PicMonitorTask reports about one shown picture: where it was shown, at what size, what
 * was loaded for it and which warnings it raised.
 */
public class PicMonitorMetaData {
    public Context context;
    public int resourceId;
    public int viewWidth;
    public int viewHeight;
    public String url;
    public DownloadContent downloadContent;
    public String business;
    public String extra;
    public int warningCode;
}
