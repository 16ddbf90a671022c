/*
 * Holds picture file paths together with a string-keyed map of image data, with field names kept
 * by @Keep.
 */
package com.sankuai.meituan.pai.shoppingmall;

import android.support.annotation.Keep;

import java.util.HashMap;
import java.util.List;

@Keep
public class TakePicBean {
    public List<String> paths;
    public HashMap<String, Object> imageMap;
}
