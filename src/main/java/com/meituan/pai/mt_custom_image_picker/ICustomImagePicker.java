package com.meituan.pai.mt_custom_image_picker;

import android.app.Activity;
import android.content.Intent;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The app's own way of picking or taking a picture, set on the plugin through
 * MtCustomImagePickerDelegate.setImagePicker. It answers the call it takes with the picture's path
 * (or a list of {"path": ...} maps).
 */
public interface ICustomImagePicker {

    boolean canHandle(MethodCall call);

    void handle(Activity activity, MethodCall call, MethodChannel.Result result);

    /** True when the result was the picker's own request. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
