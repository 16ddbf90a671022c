package com.dianping.imagemanager.base;

import com.meituan.android.cipstorage.CIPStorageCenter;

/**
 * The image library's settings that a delivered config changes: the MT download channel and the
 * URL transform flag in memory, the config's id, and the storage that keeps settings for the next
 * start.
 */
public class ImageConfigCenter {

    private static final ImageConfigCenter INSTANCE = new ImageConfigCenter();

    public int mtDownloadChannel = 0;
    public int urlTransformFlag = 4;
    private String configId;

    public static ImageConfigCenter getInstance() {
        return INSTANCE;
    }

    /** The "dpimageview" channel of the app's key-value storage; DPImageEnvironment.init comes first. */
    public CIPStorageCenter getStorageCenter() {
        return CIPStorageCenter.instance(DPImageEnvironment.getInstance().context, "dpimageview");
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }
}
