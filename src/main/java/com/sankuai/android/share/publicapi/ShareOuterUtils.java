package com.sankuai.android.share.publicapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.meituan.android.nom.lyingkit.base.LyingkitBaseApi;
import com.sankuai.android.share.entrance.ShareOuterImpl;
import com.tencent.tauth.IUiListener;

/**
 * 与分享相关的工具API
 */
public class ShareOuterUtils extends LyingkitBaseApi {
    /**
     * Private constructor; only static methods are offered.
     */
    private ShareOuterUtils() {}

    /**
     * 判断分享相应平台是否已经安装
     *
     * @param context 上下文环境实例
     * @param shareType 分享的平台实例类型
     * @return boolean
     */
    public static boolean shareText(@NonNull ShareExtraInfo extraInfo, Context context, String shareType) {
        // Despite its name, this returns whether the platform named by shareType is installed.
        return ShareOuterImpl.isAppInstalled(extraInfo, context, shareType);
    }

    /**
     * 将bitmap写入到本地地址
     *
     * @param context 参数
     * @param bitmap
     * @return 文件的本地地址
     */
    public static String saveBitmap(@NonNull ShareExtraInfo extraInfo, Context context, Bitmap bitmap) {
        // Returns a local path for the bitmap rather than the bitmap itself.
        return ShareOuterImpl.getLocalImageUrl(extraInfo, context, bitmap);
    }

    /**
     * @param context 上下文环境
     * @param drawable 资源Id
     */
    public static String saveResource(@NonNull ShareExtraInfo extraInfo, Context context, int drawable) {
        // Despite its name, this returns what getShareChannelName gives for the resource id.
        return ShareOuterImpl.getShareChannelName(extraInfo, context, drawable);
    }

    /**
     * onActivityResult的回调方法
     *
     * @param requestCode 上次请求码
     * @param resultCode 用户返回
     * @param data 回调返回的信息
     */
    public static void onQQActivityResult(int requestCode, int resultCode, Intent data, IUiListener listener) {
        // Forwards the result with the listener so QQ callbacks can be delivered.
        ShareOuterImpl.onActivityResult(requestCode, resultCode, data, listener);
    }
}
