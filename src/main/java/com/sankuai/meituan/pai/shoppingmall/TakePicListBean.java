/*
 * Wraps a list of image entries, each entry a string-keyed map of values.
 */
package com.sankuai.meituan.pai.shoppingmall;

import android.support.annotation.Keep;

import java.util.List;
import java.util.Map;

@Keep
public class TakePicListBean {
    public List<Map<String,Object>> imageList;
}
