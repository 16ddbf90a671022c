package com.sankuai.meituan.pai.steps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.pai.util.ImageUtils;
import com.sankuai.meituan.pai.util.PhotoUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Takes the photos of a screen (a step or a mall page): the camera through PhotoUtil's intent, or a
 * picture the screen picked itself (a result that carries a Uri). Each photo is marked with the
 * user's id, kept (at most the capture count: a further one replaces the oldest) and handed to the
 * callback with its request code, a preview and its location.
 */
public class CaptureController {
    private static final String STATE_PATHS = "capture_paths";

    private final Fragment fragment;
    private final User user;
    private final Activity activity;
    private CaptureCallback callback;
    private int captureCount;
    private ArrayList<String> paths = new ArrayList<String>();

    public CaptureController(Fragment fragment, CaptureCallback callback, User user, Picasso picasso,
                             int captureCount, Activity activity) {
        this.fragment = fragment;
        this.callback = callback;
        this.user = user;
        this.captureCount = captureCount;
        this.activity = activity;
    }

    public void setCallback(CaptureCallback callback) {
        this.callback = callback;
    }

    /** The same as {@link #setCallback}: the step that shows the photos listens. */
    public void attach(CaptureCallback callback) {
        setCallback(callback);
    }

    public void setCaptureCount(int count) {
        this.captureCount = count;
    }

    /** Opens the camera; its shot comes back through {@link #onActivityResult} under the code. */
    public void startCapture(int requestCode) {
        try {
            fragment.startActivityForResult(PhotoUtil.getCameraIntent(activity, requestCode), requestCode);
        } catch (Exception e) {
            Toast.makeText(activity, "打开相机失败", Toast.LENGTH_SHORT).show();
        }
    }

    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data != null && data.getData() != null) {
            onPhoto(requestCode, PhotoUtil.getImageFilePath(activity, activity.getContentResolver(), data.getData()));
        } else {
            PhotoUtil.handleCameraResult(activity, requestCode, resultCode, data, new PhotoUtil.PhotoResultListener() {
                @Override
                public void onPhotoResult(PhotoUtil.PhotoResult photoResult) {
                    onPhoto(requestCode, photoResult.getPhotoFilePath());
                }
            });
        }
    }

    private void onPhoto(int requestCode, String path) {
        if (TextUtils.isEmpty(path) || activity.isFinishing()) {
            return;
        }
        if (user != null) {
            ImageUtils.writePrivateInfo(path, user.id);
        }
        while (captureCount > 0 && paths.size() >= captureCount) {
            paths.remove(0);
        }
        paths.add(path);
        float[] latLng = new float[2];
        LatLng location = ImageUtils.readLocation(path, latLng) ? new LatLng(latLng[0], latLng[1]) : null;
        onCaptured(location);
        if (callback != null) {
            callback.onPhotoCaptured(requestCode, ImageUtils.getimage(path), path, location);
        }
    }

    /** A photo was kept; before its callback. */
    protected void onCaptured(LatLng location) {
    }

    protected int getPhotoCount() {
        return paths.size();
    }

    /** The kept photos' paths, joined with ";". */
    public String getCaptureTitle() {
        return TextUtils.join(";", paths);
    }

    public boolean isReadyToSubmit() {
        return !paths.isEmpty();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList(STATE_PATHS, paths);
    }

    public void onViewStateRestored(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getStringArrayList(STATE_PATHS) != null) {
            paths = savedInstanceState.getStringArrayList(STATE_PATHS);
        }
    }
}
