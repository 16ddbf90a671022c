package com.meituan.poi.camera.msi;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.edfu.cardscanner.CardScannerManager;
import com.meituan.android.edfu.cardscanner.config.ScanConfig;
import com.meituan.android.edfu.cardscanner.recognize.RecognizeResult;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.msi.api.ApiCallback;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.context.InnerContext;
import com.meituan.msi.poi.base.IBaseBizAdaptor;
import com.meituan.msi.poi.base.OpenEnhancedCameraParam;
import com.meituan.msi.poi.base.OpenEnhancedCameraResponse;
import com.meituan.msi.privacy.permission.MsiPermissionGuard;
import com.meituan.msi.util.file.FileUtil;
import com.meituan.poi.camera.CameraManager;
import com.meituan.poi.camera.anticheat.AntiCheatBin;
import com.meituan.poi.camera.anticheat.AntiCheatManager;
import com.meituan.poi.camera.anticheat.CameraConfig;
import com.meituan.poi.camera.privacy.CameraPrivacy;
import com.meituan.poi.camera.ui.CameraCallback;
import com.meituan.poi.camera.utils.CameraLauncher;
import com.meituan.poi.camera.utils.ImageInspector;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseBizAdaptorImpl extends IBaseBizAdaptor {

    /**
     * Keys that getParamString reads from the Map in OpenEnhancedCameraParam.data.
     */
    public static final String MODE_KEY = "mode";
    public static final String SCENE_TOKEN_KEY = "sceneToken";

    /**
     * Moves startCamera onto the main thread from the permission result.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private final int CODE_CONTEXT_INVALID = 501;
    private final int CODE_ACTIVITY_NULL = 502;
    private final int CODE_CAMERA_DENIED = 503;
    private final int CODE_PARAM_INVALID = 504;
    /**
     * Code sent for most failures here; 503 and 506 mark camera and storage denial in the
     * permission callback.
     */
    private final int CODE_GENERIC_FAILURE = 505;
    private final int CODE_STORAGE_DENIED = 506;

    @Override
    public void openEnhancedCamera(final MsiContext msiContext, OpenEnhancedCameraParam arg, final ApiCallback<OpenEnhancedCameraResponse> callback) {

        // Each check below reports through callback when callback is not null, then returns, so
        // nothing after it runs.
        if (msiContext == null) {
            if (callback != null) {
                callback.onFail(CODE_GENERIC_FAILURE, "msiContext is null!");
            }
            return;
        }

        final Activity activity = msiContext.getActivity();
        if (activity == null) {
            if (callback != null) {
                callback.onFail(CODE_GENERIC_FAILURE, "activity is null!");
            }
            return;
        }

        // Only a Map payload is accepted; any other data, null included, ends in the failure at
        // the else branch.
        if (arg.data instanceof Map) {
            getParamString(arg.data, MODE_KEY, "camera");
            // A missing or empty entry reaches the 440 failure.
            final String sceneToken = getParamString(arg.data, SCENE_TOKEN_KEY, null);
            if (sceneToken == null || sceneToken.isEmpty()) {
                if (callback != null) {
                    // 440 is used here instead of the 50x codes; the call ends before any
                    // CameraManager state is changed.
                    callback.onFail(440, "sceneToken is null!");
                }
                return;
            }

            // The token is stored in both singletons before the permission request, so the later
            // camera and privacy calls see it.
            CameraPrivacy.setSceneToken(sceneToken);
            CameraManager.getInstance().setSceneToken(sceneToken);

            // A negative business id means no config has been set, so a default one built with
            // this activity is installed and the scene is marked as not configured.
            if (CameraManager.getInstance().getBusinessId() < 0) {
                CameraConfig cameraConfig = new CameraConfig.Builder()
                        .setBusinessId(124)
                        .setBizName("map_poi")
                        .setDebug(false)
                        .setActivity(activity)
                        .build();
                CameraManager.getInstance().setCameraConfig(cameraConfig);
                CameraManager.getInstance().setSceneConfigured(false);
            }

            // Checked again after the default config: a business id that is still negative, or an
            // empty app id, ends the call with 505.
            if (CameraManager.getInstance().getBusinessId() < 0 || TextUtils.isEmpty(CameraManager.getInstance().getAppId())) {
                if (callback != null) {
                    callback.onFail(CODE_GENERIC_FAILURE, "appID or businessId is not valid!");
                }
                return;
            }
            // Target path for the capture: the temp dir, then "tmp_", a generated id and ".jpg".
            // The temp dir string is concatenated directly, so it has to end with a separator.
            CameraManager.getInstance().setImagePath(msiContext.getFileProvider().getTempDir() + "tmp_" + ImageInspector.generateId()
                    + ".jpg");
            final ApiCallback<OpenEnhancedCameraResponse> fallbackCallback = callback;
            final Map<String, String> permissionMap = new HashMap<>();
            permissionMap.put("Storage.write", CameraManager.getInstance().getPrivacyToken());
            permissionMap.put("Storage.read", CameraManager.getInstance().getPrivacyToken());
            permissionMap.put("Camera", CameraManager.getInstance().getPrivacyToken());
            // Only the map's keys are requested, as one batch under sceneToken.
            requestPermissions(msiContext.getContainer().getContainerContext(), permissionMap.keySet().toArray(new String[0]), sceneToken, new MsiPermissionGuard.PermissionCallback() {
                @Override
                public void onResult(String token, String[] strings, int[] ints, String s) {
                    if (MsiPermissionGuard.isAllGranted(ints)) {
                        // startCamera works with the activity, so it is posted to the main looper
                        // whatever thread delivers the result.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                startCamera(activity, fallbackCallback, msiContext);
                            }
                        });
                    } else {
                        // Each permission is checked again to find a denied one, and the first
                        // denied one ends the loop with its own code. HashMap order is
                        // unspecified, so when camera and storage are both denied, either 503 or
                        // 506 may be reported.
                        for (String permissionName : (permissionMap.keySet())) {
                            if (!(checkPermission(msiContext.getContainer().getContainerContext(), permissionName, sceneToken))
                                    && fallbackCallback != null) {
                                String errorMsg = "permission is not valid";
                                int errorCode = CODE_GENERIC_FAILURE;
                                switch (permissionName) {
                                    case "Storage.write":
                                    case "Storage.read":
                                        errorMsg = "storage permission is unauthorized";
                                        errorCode = CODE_STORAGE_DENIED;
                                        break;
                                    case "Camera":
                                        errorMsg = "camera permission is unauthorized";
                                        errorCode = CODE_CAMERA_DENIED;
                                }
                                fallbackCallback.onFail(errorCode, errorMsg);
                                return;
                            }
                        }

                        // Reached when the re-check finds no denied permission although the batch
                        // result was not all granted.
                        if (fallbackCallback != null) {
                            fallbackCallback.onFail(CODE_GENERIC_FAILURE, "permission is not valid, but don't know which");
                        }
                    }
                }
            });

        } else {
            if (callback != null) {
                callback.onFail(CODE_GENERIC_FAILURE, "data of param is null!");
            }
        }
    }

    /**
     * Forwards the request to the container's MsiPermissionGuard. Without an inner context or a
     * guard, it calls callback at once with a null grant array and a message, so the caller still
     * gets a result.
     */
    public void requestPermissions(InnerContext innerContext, @NonNull String[] permissionsTarget, String scene, MsiPermissionGuard.PermissionCallback callback) {
        if (innerContext != null) {
            MsiPermissionGuard permissionGuard = innerContext.getPermissionGuard();
            if (permissionGuard != null) {
                permissionGuard.requestPermissions(innerContext.getContextProvider().getContext(), permissionsTarget, scene, callback);
                return;
            }
        }
        callback.onResult(scene, permissionsTarget, null, "innerContext or msiPermissionGuard is null");
    }

    /**
     * A missing inner context counts as not granted, which leads openEnhancedCamera to report that
     * permission as denied.
     */
    private boolean checkPermission(InnerContext innerContext, @NonNull String permissionTarget, String scene) {
        if (innerContext != null) {
            return MsiPermissionGuard.isGranted(innerContext.getContextProvider().getContext(), permissionTarget, scene);
        } else {
            return false;
        }
    }

    /**
     * Returns the entry's toString(), so a number 12 comes back as "12". def is returned when
     * param is not a Map, when field is null or empty, or when the entry is absent or null.
     */
    private String getParamString(Object param, String field, String def) {
        if (param instanceof Map && field != null && !field.isEmpty()) {
            Object oValue = ((Map) param).get(field);
            if (oValue == null) {
                return def;
            }
            return oValue.toString();
        } else {
            return def;
        }
    }

    /**
     * Builds the scan config from CameraManager's business id, app id and extra config, then
     * launches the camera. Each of onRecognizeSuccess and onRecognizeFail removes the callback
     * from CardScannerManager after reporting.
     */
    private void startCamera(final Activity activity, final ApiCallback<OpenEnhancedCameraResponse> callback, final MsiContext msiContext) {
        final ScanConfig config = new ScanConfig.Builder()
                .setScanType(9)
                .setBusinessId(CameraManager.getInstance().getBusinessId())
                .setAppId(CameraManager.getInstance().getAppId())
                .setCaptureMode(1)
                .setCameraMode(2)
                .setExtraConfig(CameraManager.getInstance().getExtraConfig())
                .setExtraData((Object)null)
                .build();
        CameraLauncher.launch(new CameraCallback(){
            @Override
            public void onRecognizeSuccess(int resultType, RecognizeResult cardResult) {
                // The image and angles come from AntiCheatManager, not from cardResult. A missing
                // bin or an empty path is reported as an empty picture.
                AntiCheatBin antiCheatBin = AntiCheatManager.getInstance().getAntiCheatBin();
                if (antiCheatBin != null
                        && antiCheatBin.getImgPath() != null
                        && !antiCheatBin.getImgPath().isEmpty()) {
                    if (callback != null) {
                        // The privacy token is passed as resolveImagePath's appId, which it uses
                        // to open content URIs.
                        String imgPath = resolveImagePath(activity, CameraManager.getInstance().getPrivacyToken(), antiCheatBin.getImgPath(), msiContext);
                        OpenEnhancedCameraResponse response = new OpenEnhancedCameraResponse();
                        response.images = new ArrayList<>();
                        OpenEnhancedCameraResponse.Images imgObj = new OpenEnhancedCameraResponse.Images();
                        imgObj.localId = imgPath;
                        response.images.add(imgObj);
                        JSONObject extraData = new JSONObject();
                        // JSONObject.put throws only for values it rejects, such as non-finite
                        // numbers. In that case the fields after it are skipped, but the response
                        // is still sent.
                        try {
                            extraData.put("zoom", antiCheatBin.getImgZoom());
                            extraData.put("pitch", antiCheatBin.getImgPitch());
                            extraData.put("yaw", antiCheatBin.getImgYam());
                            extraData.put("pitch", antiCheatBin.getImgPitch());
                            extraData.put("roll", antiCheatBin.getImgRoll());
                            extraData.put("magneticHeading", antiCheatBin.getImgDirection());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        response.extraInfo = extraData;
                        response.detectInfo = CameraLauncher.buildDetectInfo(antiCheatBin);
                        callback.onSuccess(response);
                    }
                    CardScannerManager.getInstance().removeCallback(this);
                } else {
                    if (callback != null) {
                        callback.onFail(CODE_GENERIC_FAILURE, "return empty picture");
                    }
                    CardScannerManager.getInstance().removeCallback(this);
                }
            }

            @Override
            public void onCameraOpen() {

            }

            @Override
            public void onCameraClose() {
            }

            @Override
            public void onCancel() {
            }

            // Recognition errors are all reported as 505 with the scanner's message; errCode is
            // not forwarded.
            @Override
            public void onRecognizeFail(int errCode, String s) {
                if (callback != null) {
                    callback.onFail(CODE_GENERIC_FAILURE, s);
                }
                CardScannerManager.getInstance().removeCallback(this);
            }
        }, activity, config);
    }



    private String resolveImagePath(Activity activity, String appId, String originFilePath, MsiContext msiContext) {
        if (null == originFilePath) {
            return "";
        }
        String ext = null;
        String fileName = "";
        String tmpPath = msiContext.getFileProvider().getTempDir();
        File originFile = new File(originFilePath);
        if (originFile.getParentFile() != null && TextUtils.equals(originFile.getParentFile().getAbsolutePath() + File.separator, tmpPath)) {
            return "wdfile://" + originFile.getName();
        }
        InputStream inputStream = null;
        // Content URIs are read through the privacy content resolver, and the MIME type gives the
        // extension, so "image/jpeg" becomes ".jpeg".
        if (originFilePath.startsWith("content://")) {
            Uri fileUri = Uri.parse(originFilePath);
            try {
                inputStream = Privacy.createContentResolver(activity, appId).openInputStream(fileUri);
                String contentType = Privacy.createContentResolver(activity, appId).getType(fileUri);
                if (inputStream != null) {
                    if (contentType != null) {
                        contentType = contentType.replace("image/", "");
                        ext = "." + contentType;
                    }
                    // The stream digest becomes the file name, so identical content maps to the
                    // same temp file name.
                    fileName = FileUtil.getStreamDigest(inputStream);
                    //重新获取一个文件流，上一个流已被读取
                    inputStream = Privacy.createContentResolver(activity, appId).openInputStream(fileUri);

                } else {
                    return "";
                }

            } catch (FileNotFoundException e) {
                // If the first open fails, inputStream stays null and the copy below falls back to
                // copyFile on the URI string.
                e.printStackTrace();
            }
        } else {
            // Plain paths take their extension and a digest of the file's bytes.
            ext = FileUtil.getExtension(originFilePath);
            fileName = FileUtil.getFileDigest(new File(originFilePath));
        }
        // 以本地文件为base，加上tmp_标记
        String fileNameWithExt = "tmp_" + fileName + (ext == null ? "" : ext);
        File tmpFile = new File(msiContext.getFileProvider().getTempDir(), fileNameWithExt);
        boolean result;
        // A stream from the content branch is copied directly; otherwise the file is copied by
        // path with the privacy token.
        if (inputStream != null) {
            result = FileUtil.copyToFile(inputStream, tmpFile.getAbsolutePath());
        } else {
            result = FileUtil.copyFile(originFilePath, tmpFile.getAbsolutePath(), CameraManager.getInstance().getPrivacyToken());
        }
        if (result) {
            return "wdfile://" + fileNameWithExt;
        }
        return originFilePath;
    }

}
