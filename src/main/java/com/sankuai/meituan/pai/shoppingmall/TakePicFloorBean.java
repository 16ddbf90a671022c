/*
 * Pairs a floor string with its image list, with field names kept by @Keep.
 */
package com.sankuai.meituan.pai.shoppingmall;

import android.support.annotation.Keep;

@Keep
public class TakePicFloorBean {
    public String floor;
    public TakePicListBean images;

}
