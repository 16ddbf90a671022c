/*
 * Static entry points into the share feature. Most methods build a new LyingkitZone tagged
 * "share", attach the caller's ShareExtraInfo and dispatch by a string service name through
 * LyingkitKernelImpl.invoke. Public listener and share-type classes are converted to internal ones
 * before dispatch. Query methods inspect the returned Object and fall back to false or an empty
 * string when its type does not match. The remaining methods call their targets directly:
 * registering lifecycle callbacks, forwarding activity results to the Tencent SDK and opening
 * ShareDialog. No state is kept between calls.
 */
package com.sankuai.android.share.entrance;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.meituan.android.base.share.ShareBackFlowLifecycleCallbacks;
import com.meituan.android.nom.lyingkit.LyingkitKernelImpl;
import com.meituan.android.nom.lyingkit.LyingkitZone;
import com.sankuai.android.share.ShareDialog;
import com.sankuai.android.share.common.util.ShareListenerConvert;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.ShareChannelListener;
import com.sankuai.android.share.publicapi.OnShareListenerNew;
import com.sankuai.android.share.publicapi.PasswordDialogMgrNew;
import com.sankuai.android.share.publicapi.ShareDataBean;
import com.sankuai.android.share.publicapi.ShareExtraInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class ShareOuterImpl {
    public static void showSharePanel(@NonNull ShareExtraInfo extraInfo, Activity activity, ShareDataBean shareDataBean, OnShareListenerNew listenerNew, int buttonType) {
        // Returns silently without showing anything when the activity or the share data is
        // missing; a null listener is allowed.
        if (activity == null || shareDataBean == null) {
            return;
        }
        // A null public listener stays null instead of being wrapped, so the panel service
        // receives no listener.
        ShareChannelListener listener = listenerNew == null ? null : ShareListenerConvert.toChannelListener(listenerNew);
        // Every method here builds its zone from the same constructor arguments; only the attached
        // extra info and the service name vary.
        LyingkitZone panelZone = new LyingkitZone("share", "5.15.2", null, "1");
        panelZone.setExtraInfo(extraInfo);
        // buttonType is passed twice: once as a flag that is true only for positive values, and
        // once as the raw int. For example, 0 gives false and 0, and 2 gives true and 2.
        LyingkitKernelImpl.invoke(panelZone, "share_panelService_show", activity, shareDataBean.getShareBeans(),
                shareDataBean.getShareBean(), listener,buttonType > 0,buttonType,shareDataBean.isEnabled());
    }

    public static void shareToSingleChannel(@NonNull ShareExtraInfo extraInfo, Context context, ShareDataBean shareDataBean, ShareDataBean.ShareType shareType, OnShareListenerNew listenerNew) {
        // Same early return as the panel method, but this one checks a plain Context instead of an
        // Activity.
        if (context == null || shareDataBean == null) {
            return;
        }
        OnShareListener onShareListener = listenerNew == null ? null : ShareListenerConvert.toOnShareListener(listenerNew);
        // The public ShareType is mapped to the internal IShareBase.ShareType expected by the
        // single-channel service.
        IShareBase.ShareType baseShareType = ShareListenerConvert.toIShareBaseType(shareType);

        LyingkitZone channelZone = new LyingkitZone("share", "5.15.2", null, "1");
        channelZone.setExtraInfo(extraInfo);
        LyingkitKernelImpl.invoke(channelZone,"share_singleChannelService_single",context,baseShareType,shareDataBean.getShareBean(),onShareListener);
    }

    /**
     * Unlike the share methods, this does not check for null: a null passwordDialogMgr throws when
     * its field is read at dispatch.
     */
    public static void showPasswordDialog(@NonNull ShareExtraInfo extraInfo, PasswordDialogMgrNew passwordDialogMgr) {
        LyingkitZone passwordZone = new LyingkitZone("share","5.15.2",null,"1");
        passwordZone.setExtraInfo(extraInfo);
        LyingkitKernelImpl.invoke(passwordZone,"share_passwordService_show",passwordDialogMgr.passwordDialogMgr);
    }

    public static boolean hasPasswordAlert(@NonNull ShareExtraInfo extraInfo,PasswordDialogMgrNew passwordDialogMgr) {
        LyingkitZone passwordZone = new LyingkitZone("share","5.15.2",null,"1");
        passwordZone.setExtraInfo(extraInfo);
        Object result = LyingkitKernelImpl.invoke(passwordZone,"share_passwordService_getAlertInfo",passwordDialogMgr.passwordDialogMgr);
        // Any non-Boolean result, including null, is reported as false.
        if (result instanceof Boolean){
            return (boolean)result;
        }else{
            return false;
        }
    }

    /**
     * 在App  onCreate() 方法中调用
     */
    public static void registerBackFlowCallbacks(Application application) {
        // Adds a fresh ShareBackFlowLifecycleCallbacks on each call, so calling it more than once
        // registers duplicates.
        application.registerActivityLifecycleCallbacks(new ShareBackFlowLifecycleCallbacks());
    }

    public static boolean isAppInstalled(@NonNull ShareExtraInfo extraInfo,Context context, String pkgName) {
        LyingkitZone utilZone = new LyingkitZone("share","5.15.2",null,"1");
        utilZone.setExtraInfo(extraInfo);
        Object result = LyingkitKernelImpl.invoke(utilZone,"share_utilService_isAppInstall",context, pkgName);
        // A result that is not a Boolean counts as not installed.
        if (result instanceof Boolean){
            return (boolean)result;
        }else{
            return false;
        }
    }

    public static String getLocalImageUrl(@NonNull ShareExtraInfo extraInfo,Context context, Bitmap bitmap) {
        LyingkitZone utilZone = new LyingkitZone("share","5.15.2",null,"1");
        utilZone.setExtraInfo(extraInfo);
        Object result = LyingkitKernelImpl.invoke(utilZone,"share_utilService_getLocalImageUrl",context, bitmap);
        // Callers get an empty string rather than null when the service returns anything other
        // than a String.
        if (result instanceof String){
            return (String) result;
        }else{
            return "";
        }
    }

    public static String getShareChannelName(@NonNull ShareExtraInfo extraInfo,Context context, int channel) {
        LyingkitZone utilZone = new LyingkitZone("share","5.15.2",null,"1");
        utilZone.setExtraInfo(extraInfo);
        // The channel is passed as a raw int; unknown channels or non-String results come back as
        // an empty string.
        Object result = LyingkitKernelImpl.invoke(utilZone,"share_utilService_getShareChannelName",context, channel);
        if (result instanceof String){
            return (String) result;
        }else{
            return "";
        }
    }

    /**
     * 在Activity
     * onActivityResult()
     * 中调用
     */
    public static void onActivityResult(int requestCode, int resultCode, android.content.Intent data, IUiListener listener) {
        // Forwards the result straight to the Tencent SDK so that the supplied IUiListener
        // receives the outcome of a QQ share.
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }

    public static void openShareDialog(Context context) {
        // Opens the dialog directly, without a zone or extra info.
        ShareDialog.open(context);
    }


}
