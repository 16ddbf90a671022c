package com.meituan.pai.mt_custom_image_picker;

import android.app.Activity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Opens one of the app's own screens for a Flutter page and answers with what it gives back. */
public interface IOpenNativePage {

    void openPage(Activity activity, MethodCall call, MethodChannel.Result result);
}
