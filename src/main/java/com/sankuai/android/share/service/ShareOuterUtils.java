/*
 * Passes an activity result, with its request code, result code, data and listener, unchanged to
 * the Tencent SDK's onActivityResultData.
 */
package com.sankuai.android.share.service;

import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * 供外部调用的工具类
 */
public class ShareOuterUtils {
    /**
     * 将Activity结束之后的回调交给QQ SDK处理
     */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listListener) {
        Tencent.onActivityResultData(requestCode,resultCode,data,listListener);
    }

}
