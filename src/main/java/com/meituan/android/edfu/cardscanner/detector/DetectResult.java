package com.meituan.android.edfu.cardscanner.detector;

import android.support.annotation.Keep;

/**
 * 检测结果
 */
@Keep
public class DetectResult {

    /**
     * 矫正后的图片宽度
     * see {@link #crop}
     */
    public int width;

    /**
     * 矫正后的图片高度
     * see {@link #crop}
     */
    public int height;

    /**
     * 检测状态码
     */
    public int resultCode;

    /**
     * 矫正后的图片数据
     */
    public byte[] crop;

    /**
     * 额外的识别信息
     */
    public int[] recInfo;

    /**
     * 扫描结果是否有备注内容
     */
    public boolean withRemark;

    public void setData(byte[] data) {
        this.crop = data;
    }

    /**
     * Keeps the given array itself as recInfo, not a copy, so later changes by the caller show
     * through here.
     */
    public void setPoints(int[] recInfo) {
        this.recInfo = recInfo;
    }
}
