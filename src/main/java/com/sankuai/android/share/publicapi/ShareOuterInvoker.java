/*
 * Public entry point for sharing. Each method forwards its arguments unchanged to a method of
 * ShareOuterImpl: showing the share panel, sharing to one channel, showing or checking the
 * password dialog, and the two init calls. Only initApplication is an instance method; the private
 * constructor means the class cannot be instantiated from outside it.
 */
package com.sankuai.android.share.publicapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.meituan.android.nom.lyingkit.base.LyingkitBaseApi;
import com.sankuai.android.share.entrance.ShareOuterImpl;

/**
 * 描述：分享外层调用的API接口，主要提供对于分享的参数传递, 分享的弹出框显示,单渠道的分享操作
 */
public class ShareOuterInvoker extends LyingkitBaseApi {
    private ShareOuterInvoker() {
    }
    /**
     * 调用分享界面
     *
     * @param activity 上层活动的实例对象
     * @param shareDataBean 分享内容的对象
     * @param listener 监听分享状态结构的实例
     * @param title 弹出分享界面框的标题字段
     */
    public static void shareFromActivity(
            @NonNull ShareExtraInfo extraInfo,
            Activity activity,
            ShareDataBean shareDataBean,
            OnShareListenerNew listener,
            int title) {
        // The int title is passed through as given to showSharePanel.
        ShareOuterImpl.showSharePanel(extraInfo, activity, shareDataBean, listener, title);
    }

    /**
     * 分享到具体的分享平台上面, 需要传递shareType表明是那个分享平台
     *
     * @param context 当前上下文的环境实例
     * @param shareDataBean 需要分享的数据内容
     * @param shareType 分享平台的类的枚举
     * @param listener 分享状态的回调监听器
     */
    public static void shareFromContext(
            @NonNull ShareExtraInfo extraInfo,
            Context context,
            ShareDataBean shareDataBean,
            ShareDataBean.ShareType shareType,
            OnShareListenerNew listener) {
        // The target platform comes from shareType rather than from the user's pick in a panel.
        ShareOuterImpl.shareToSingleChannel(extraInfo, context, shareDataBean, shareType, listener);
    }

    /**
     * 分享检测口令的弹出框
     * @param passwordDialogMgr 口令的实例对象
     */
    public static void sharePassword(@NonNull ShareExtraInfo extraInfo, PasswordDialogMgrNew passwordDialogMgr) {
        ShareOuterImpl.showPasswordDialog(extraInfo, passwordDialogMgr);

    }

    /**
     * 判断当前检测粘贴板中是否可使用
     *
     * @param passwordDialogMgr 口令的实例对象
     */
    public static boolean canSharePassword(@NonNull ShareExtraInfo extraInfo, PasswordDialogMgrNew passwordDialogMgr) {
        // Returns exactly what hasPasswordAlert reports; nothing is cached here.
        return ShareOuterImpl.hasPasswordAlert(extraInfo, passwordDialogMgr);
    }

    public void initApplication(Application application) {
        // Registers callbacks on the Application, so the Application passed in is the one they
        // attach to.
        ShareOuterImpl.registerBackFlowCallbacks(application);
    }

    public static void initContext(Context context) {
        // Despite the name, this forwards the context to openShareDialog.
        ShareOuterImpl.openShareDialog(context);
    }
}
