/*
 * Default chrome listener that lets the delegate's optional OnWebChromeClientListener claim
 * file-chooser requests first, and otherwise launches a system chooser itself through the delegate
 * with request code 3. Before launching, the pending upload callback is stored on the delegate;
 * for the array form, the chooser parameters are stored as well. Console messages go to the
 * delegate, and JavaScript prompts are always declined.
 */
package com.sankuai.meituan.android.knb;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.sankuai.meituan.android.knb.client.WebChromeListener;

public final class KNBWebChromeListenerImpl implements WebChromeListener {

    private final KNBWebCompatDelegate delegate;

    public KNBWebChromeListenerImpl(@NonNull KNBWebCompatDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        // The built-in flow runs when no client listener exists or when it returns false.
        if (delegate.mOnWebChromeClientListener == null
                || !delegate.mOnWebChromeClientListener.openFileChooser(uploadFile, acceptType, capture)) {
            delegate.setUploadMessage(uploadFile);
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // A null or empty accept type widens the filter to every MIME type.
            if (TextUtils.isEmpty(acceptType)) {
                i.setType("*/*");
            } else {
                i.setType(acceptType);
            }
            delegate.startActivityForResult(Intent.createChooser(i, delegate.getContext().getString(R.string.image_chooser)), 3);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return delegate.onConsoleMessage(consoleMessage);
    }

    @TargetApi(21)
    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (delegate.mOnWebChromeClientListener == null
                || !delegate.mOnWebChromeClientListener.onShowFileChooser(filePathCallback, fileChooserParams)) {
            Context context = delegate.getContext();
            // Checked before the callbacks are stored, so a missing Context leaves delegate state
            // untouched and WebView receives false.
            if (context == null) {
                return false;
            }

            delegate.setUploadMessageArray(filePathCallback);
            delegate.setFileChooserParams(fileChooserParams);

            // createIntent builds the picker intent from the page's parameters; if no activity can
            // handle it, the method returns false.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Intent intent = fileChooserParams.createIntent();
                try {
                    delegate.startActivityForResult(
                            Intent.createChooser(intent, delegate.getContext().getString(R.string.image_show_choose)),
                            3
                    );
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            } else {
                // 没有读取权限时先申请权限
                Activity activity = delegate.getActivity();
                if (activity == null) {
                    return false;
                }
                // This branch still returns true after requesting the permission, and the stored
                // callback stays on the delegate; 200 is the request code for the permission
                // request.
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        200
                );
            }
        }
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Always false, so KNBWebChromeClient falls back to its own prompt dialog.
        return false;
    }
}
