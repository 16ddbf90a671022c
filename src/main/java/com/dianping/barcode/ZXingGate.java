/*
 * Launches the barcode scan screen through a deep-link Intent once the camera permission is held.
 * Builder collects the options, and build copies them into a ZXingGate. start then either opens
 * the scanner immediately or requests CAMERA and opens it from the permission callback. The
 * context must be an Activity, because the launch uses startActivityForResult and the result
 * returns to that Activity under requestCode.
 */
package com.dianping.barcode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.util.PermissionCheckHelper;
import com.google.zxing.client.android.R;

public class ZXingGate {

    private Context context;
    private int requestCode = 1;
    private boolean needResult = false;
    private boolean oneDCodeScan = false;
    private String unionId = "";
    private String scanUrl = "";
    private String business = "";
    private String token = "";
    private boolean enableQrcodeSampleUpload = true;

    private ZXingGate(Builder builder) {
        this.context = builder.context;
        this.requestCode = builder.requestCode;
        this.needResult = builder.needResult;
        this.oneDCodeScan = builder.oneDCodeScan;
        this.unionId = builder.unionId;
        this.scanUrl = builder.scanUrl;
        this.business = builder.business;
        this.token = builder.token;
        this.enableQrcodeSampleUpload = builder.enableQrcodeSampleUpload;
    }

    private String getScanUrl(Context context) {
        if (!TextUtils.isEmpty(scanUrl)) {
            return scanUrl;
        }
        // An explicitly set scanUrl wins. Otherwise the URL is chosen by comparing the host
        // package name, so the same code opens a different scan route depending on which app it
        // runs in.
        return context.getPackageName().equals("com.dianping.v1") ? "dianping://barcodescan" : "dianping://barcodescanview";
    }


    private void startScanActivity() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getScanUrl(context)));
        intent.putExtra("isNeedResult", needResult);
        intent.putExtra("isOneDCodeScan", oneDCodeScan);
        intent.putExtra("unionid", unionId);
        intent.putExtra("token", token);
        intent.putExtra("business", business);
        intent.putExtra("enableQrcodeSampleUpload", enableQrcodeSampleUpload);
        // The cast throws ClassCastException if the gate was built with a non-Activity Context.
        // requestCode is the code that Activity receives in onActivityResult.
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, requestCode);
    }

    public void start() {
        PermissionCheckHelper.getInstance();
        // When the permission is already held, the scanner opens synchronously. Otherwise the
        // request uses code 111, and the callback only opens the scanner when that code matches
        // and the first, and only, requested permission was granted, so a denial ends silently.
        if (PermissionCheckHelper.isPermissionGranted(context, Manifest.permission.CAMERA)) {
            NovaCodeLog.logInfo(ZXingGate.class, "Permission Granted, redirect To ScanActivity");
            startScanActivity();
        } else {
            PermissionCheckHelper.getInstance()
                    .requestPermissions(context, 111, new String[]{Manifest.permission.CAMERA},
                            new String[]{context.getResources().getString(R.string.rationale_camera)},
                            new PermissionCheckHelper.PermissionCallbackListener() {
                                @Override
                                public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                                    if (requestCode == 111 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                        NovaCodeLog.logInfo(ZXingGate.class, "Permission Check Callback, redirect To ScanActivity");
                                        startScanActivity();
                                    }
                                }
                            }
                    );

        }
    }

    /**
     * Each option defaults to the same value as the matching ZXingGate field: request code 1, no
     * result, one-dimensional scan off, empty strings and sample upload on. Setters return the
     * builder for chaining, and each build call creates a new gate from the current values.
     */
    public static class Builder {

        Context context;

        int requestCode = 1;

        boolean needResult = false;

        boolean oneDCodeScan = false;

        String unionId = "";

        /**
         * Empty means getScanUrl chooses the default route; null behaves the same, since
         * TextUtils.isEmpty treats null as empty.
         */
        String scanUrl = "";

        String business = "";

        String token = "";

        boolean enableQrcodeSampleUpload = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setUnionId(String unionId) {
            this.unionId = unionId;
            return this;
        }

        public Builder setNeedResult(boolean needResult) {
            this.needResult = needResult;
            return this;
        }

        public ZXingGate build() {
            return new ZXingGate(this);
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder setOneDCodeScan(boolean oneDCodeScan) {
            this.oneDCodeScan = oneDCodeScan;
            return this;
        }


        public Builder setScanUrl(String scanUrl) {
            this.scanUrl = scanUrl;
            return this;
        }

        public Builder setEnableQrcodeSampleUpload(boolean enableQrcodeSampleUpload) {
            this.enableQrcodeSampleUpload = enableQrcodeSampleUpload;
            return this;
        }

        public Builder setBusiness(String business) {
            this.business = business;
            return this;
        }


    }
}
