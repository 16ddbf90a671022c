package com.meituan.pai.mt_custom_image_picker;

import android.app.Activity;
import android.content.Intent;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * Forwards page opens and activity results to handlers set through setHandlers. The handlers are
 * static, so all instances share them.
 */
public class OpenNativePageDelegate implements IOpenNativePage,
        PluginRegistry.ActivityResultListener {
    private Activity activity;
    private static IOpenNativePage nativePageHandler;
    private static PluginRegistry.ActivityResultListener activityResultListener;

    public OpenNativePageDelegate(Activity activity) {
        this.activity = activity;
    }

    public static void setHandlers(IOpenNativePage iImagePickerAdapter,
                                   PluginRegistry.ActivityResultListener activityResultListener) {
        nativePageHandler = iImagePickerAdapter;
        OpenNativePageDelegate.activityResultListener = activityResultListener;
    }

    /**
     * Called to notify that the activity changed.
     *
     * @param activity The new {@link Activity} or {@code null} if there is no activity currently
     *     attached.
     */
    public void setActivity(Activity activity) {
        // Unlike the image picker delegate, this accepts null.
        this.activity = activity;
    }




    /**
     * 交给外部注册的实现打开原生页面。
     * @param activity 未使用，始终传入当前绑定的页面
     * @param call     通道调用的参数
     * @param result   通道结果回调
     */
    @Override
    public void openPage(Activity activity, MethodCall call, MethodChannel.Result result) {
        // With no handler registered, this answers result as not implemented.
        if(nativePageHandler != null){
            // Passes the bound activity, not the argument.
            nativePageHandler.openPage(this.activity, call, result);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityResultListener != null) {
            return activityResultListener.onActivityResult(requestCode, resultCode, data);
        }
        return false;
    }
}
