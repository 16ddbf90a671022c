/*
 * JavaScript bridge handler that checks the app and business configuration and the call's
 * arguments, obtains the storage, camera and location permissions the chosen mode needs, then
 * either launches the scanner UI (camera or gallery mode) or inspects an existing image (inspect
 * mode). exec stores mode, inspectType, imageUrl and imageUrlType in fields that takePicture and
 * inspectLocal read later, so exec must run first. A capture result is read from the
 * AntiCheatManager's bin and turned into JSON, which is held until a location lookup ends; the
 * location goes into the image's EXIF and into extraInfo before the reply is sent. Failures reply
 * through jsCallbackError with status "fail" and a numeric resultCode.
 */
package com.meituan.poi.camera.jshandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ExifInterface;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.utils.LocalIdUtils;
import com.meituan.android.common.locate.LoadConfig;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.MasterLocatorFactoryImpl;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.loader.LoadConfigImpl;
import com.dianping.titans.js.KNBJsHost;
import com.meituan.android.edfu.cardscanner.CardScannerManager;
import com.meituan.android.edfu.cardscanner.config.ScanConfig;
import com.meituan.android.edfu.cardscanner.inspect.multiinspect.MultiInspectResult;
import com.meituan.android.edfu.cardscanner.inspect.multiinspect.TaskConfig;
import com.meituan.android.edfu.cardscanner.recognize.RecognizeResult;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.android.privacy.locate.PrivacyLocator;
import com.meituan.android.privacy.locate.lifecycle.LocateLifecycle;
import com.meituan.poi.camera.anticheat.AntiCheatBin;
import com.meituan.poi.camera.CameraManager;
import com.meituan.poi.camera.privacy.CameraPrivacy;
import com.meituan.poi.camera.privacy.PermissionRequestCallback;
import com.meituan.poi.camera.privacy.PermissionRequester;
import com.meituan.poi.camera.utils.CameraLauncher;
import com.meituan.poi.camera.utils.CameraLog;
import com.meituan.poi.camera.utils.ImageInspector;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 唤起图像识别控件
 */
public class PoiCameraJsHandler extends BaseJsHandler {

    /**
     * Argument keys read from jsBean().argsJson in exec; a missing key falls back to the default
     * given there.
     */
    public static final String KEY_INSPECT_TYPE = "type";
    public static final String KEY_IMAGE_URL = "image";
    public static final String KEY_IMAGE_URL_TYPE = "imageType";
    public static final String KEY_CARD_SOURCE_MODE = "mode";
    public static final String KEY_SCENE_TOKEN = "sceneToken";
    public static final String KEY_REQUIRE_LOCATION = "requireLocation";
    public static final String KEY_IS_OPEN_OCR = "isOpenOcr";

    private static final String TAG = PoiCameraJsHandler.class.getSimpleName();
    private static final String MESSAGE_SUCCESS = "成功";
    private static final String MESSAGE_CANCEL = "取消";
    private static final String MESSAGE_PARAM_ERROR = "缺少AppId或BusinessId";

    /**
     * Codes sent as resultCode: 1 on success, 501 to 506 for failures; the success reply writes
     * the literal 1 rather than this field.
     */
    private final int SUCCESS_CODE = 1; //成功
    private final int ERROR_PARAM_ERROR = 501;//参数错误
    private final int ERROR_GALLERY_PERMISSION_ERROR = 502;//相册未授权
    private final int ERROR_CAMERA_PERMISSION_ERROR = 503;//相机未授权
    private final int ERROR_LOCATE_PERMISSION_ERROR = 504;//定位未授权
    private final int ERROR_DATA_PROCESS_ERROR = 505;//数据处理错误
    private final int ERROR_STORAGE_PERMISSION_ERROR = 506;//读写（外部存储）权限


    /**
     * Set from the call's arguments in exec and read later by takePicture and inspectLocal, the
     * latter on a separate thread.
     */
    private String mode;
    private int inspectType;
    private String imageUrl;
    private String imageUrlType;

    /**
     * Starts one location lookup with the loader's "locationTimeout" set to "6000" and calls back
     * when a load ends the lookup. A location with status code 0 is delivered at once; a non-null
     * location with any other status restarts loading up to 5 times, so at most 6 loads run; a
     * null location, or a failed one after the restarts are used up, is delivered as it is. After
     * delivery the listener is removed and loading stops.
     */
    public static void getLocationInfo(Context context, LocationCallback callback) {
        MasterLocatorFactoryImpl locatorFactory = new MasterLocatorFactoryImpl();
        MasterLocator locator = locatorFactory.createMasterLocator(context, null);
        LoadConfig loaderConfig = new LoadConfigImpl();
        loaderConfig.set("locationTimeout", "6000");
        String sceneName = "YOUR_PRIVACY_SCENE_TOKEN";
        Loader<MtLocation> loader = PrivacyLocator.create((LocateLifecycle) null, sceneName, locator).createLocationLoader(context, LocationLoaderFactory.LoadStrategy.normal, loaderConfig);
        loader.registerListener(0, new Loader.OnLoadCompleteListener<MtLocation>() {
            // Each getLocationInfo call registers its own listener, so each lookup keeps its own
            // count.
            int attemptCount = 0;

            @Override
            public void onLoadComplete(Loader<MtLocation> loader, MtLocation mtLocation) {
                handleLocation(loader, mtLocation);
            }

            public void handleLocation(Loader<MtLocation> loader, MtLocation mtLocation) {
                //非强依赖，statuscode通过和失败都放行
                if (mtLocation != null && mtLocation.getStatusCode() == 0) {
                    callback.onLocation(mtLocation);
                    loader.unregisterListener(this);
                    loader.stopLoading();
                } else if (mtLocation != null && attemptCount < 5) {
                    attemptCount++;
                    loader.startLoading();
                } else {
                    CameraLog.w(TAG, "getLocation cancel");
                    callback.onLocation(mtLocation);
                    loader.unregisterListener(this);
                    loader.stopLoading();
                }
            }
        });
        loader.startLoading();
    }

    /**
     * Writes GPS latitude, longitude and altitude plus three date-time tags into the EXIF of an
     * existing image file and saves it. A null, empty or non-file path does nothing, and any
     * exception during conversion or saving is only printed, so callers get no signal of failure.
     */
    public static void writeLocationInfoImp(String filePath, double latitude, double longitude, int altitude) {
        if (TextUtils.isEmpty(filePath) || !(new File(filePath)).isFile()) {
            return;
        }

        try {
            ExifInterface ef = new ExifInterface(filePath);
            // Location.convert with format 2 gives degrees, minutes and seconds separated by
            // colons; the sign is dropped here and recorded in the ref tag below, and degrees and
            // minutes become whole rationals over 1.
            String latText = Location.convert(Math.abs(latitude), 2);
            String[] latTexts = latText.split(":");
            latText = latTexts[0] + "/1," + latTexts[1] + "/1,";
            // The seconds part is split at the decimal point to form one rational: "4" gives
            // "4/1", while "4.25" joins its digits to "425" over a power of ten; since span is a
            // double this is written "/100.0", so "31:14:4.25" becomes "31/1,14/1,425/100.0". The
            // length-0 branch keeps the seconds text whole.
            String[] latSecTexts = latTexts[2].split("\\.");
            String latSpanText = "/1";
            if (latSecTexts.length == 0) {
                latText += latTexts[2];
            } else if (latSecTexts.length == 1) {
                latText += latSecTexts[0];
            } else {
                latText += latSecTexts[0] + latSecTexts[1];
                double span = Math.pow(10, latSecTexts[1].length());
                latSpanText = "/" + span;
            }
            ef.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latText + latSpanText);
            // Zero is not greater than 0, so a latitude of exactly 0 is tagged S; a longitude of 0
            // is likewise tagged W.
            ef.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude > 0 ? "N" : "S");
            String lonText = Location.convert(Math.abs(longitude), 2);
            String[] lonTexts = lonText.split(":");
            lonText = lonTexts[0] + "/1," + lonTexts[1] + "/1,";
            String[] lonSecTexts = lonTexts[2].split("\\.");
            String lonSpanText = "/1";
            if (lonSecTexts.length == 0) {
                lonText += lonTexts[2];
            } else if (lonSecTexts.length == 1) {
                lonText += lonSecTexts[0];
            } else {
                lonText += lonSecTexts[0] + lonSecTexts[1];
                double span = Math.pow(10, lonSecTexts[1].length());
                lonSpanText = "/" + span;
            }
            ef.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lonText + lonSpanText);
            ef.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude > 0 ? "E" : "W");
            // Altitude is stored unsigned with a separate reference: -12 becomes "12/1" with ref
            // 1, while 12 gives "12/1" with ref 0.
            int ref = 0;
            if (altitude < 0) {
                ref = 1;
                altitude = -altitude;
            }
            ef.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, altitude + "/1");
            ef.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, String.valueOf(ref));
            // All three date-time tags receive the same current time at the moment of writing,
            // formatted by stampToExifFormatDate.
            String date = stampToExifFormatDate(System.currentTimeMillis());
            ef.setAttribute(ExifInterface.TAG_DATETIME, date);
            ef.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, date);
            ef.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, date);
            ef.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats milliseconds since the epoch in the colon-separated date and time pattern EXIF uses,
     * in the device's default time zone. A new SimpleDateFormat is built on each call, so no
     * formatter is shared between threads.
     */
    public static String stampToExifFormatDate(long stamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        Date d = new Date(stamp);
        return sdf.format(d);
    }

    /**
     * Receives the scanner's outcome for a camera or gallery launch; after each result or error it
     * removes itself from CardScannerManager, while onStart, onPause and onFinish do nothing.
     */
    private com.meituan.poi.camera.ui.CameraCallback mCallback = new com.meituan.poi.camera.ui.CameraCallback() {

        @Override
        public void onStart() {
        }

        @Override
        public void onResult(int id, RecognizeResult result) {

            // The image path and orientation data come from the AntiCheatManager's bin, not from
            // result; result only decides whether detectInfo is added.
            final AntiCheatBin bin = com.meituan.poi.camera.anticheat.AntiCheatManager.getInstance().getAntiCheatBin();

            // Without a bin or its bitmap the call fails with 505 and no location lookup starts.
            if (bin == null || bin.getBitmap() == null) {
                jsCallbackError("internal error,data processing error", ERROR_DATA_PROCESS_ERROR);
                CardScannerManager.getInstance().removeCallback(mCallback);
                return;
            }

            final JSONObject jsonObject = new JSONObject();
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject localIdObject = new JSONObject();
                // images always holds exactly one entry: a localId built from the bin's file path.
                localIdObject.put("localId", new LocalIdUtils.Builder(bin.getImgPath()).build());
                jsonArray.put(localIdObject);
                jsonObject.put("images", jsonArray);
                if (result != null) {
                    jsonObject.put("detectInfo", CameraLauncher.buildDetectInfo(bin));
                }
                jsonObject.put("extraInfo", getExtraInfo(bin));
                jsonObject.put("resultCode", 1);
                jsonObject.put("errorMessage", MESSAGE_SUCCESS);
            } catch (JSONException e) {
                jsCallbackError(MESSAGE_CANCEL, ERROR_DATA_PROCESS_ERROR);
                CardScannerManager.getInstance().removeCallback(mCallback);
                return;
            } catch (OutOfMemoryError oe) {
                jsCallbackError("oom", ERROR_DATA_PROCESS_ERROR);
                CardScannerManager.getInstance().removeCallback(mCallback);
                return;
            } catch (Throwable t) {
                jsCallbackError("error", ERROR_DATA_PROCESS_ERROR);
                CardScannerManager.getInstance().removeCallback(mCallback);
                return;
            }

            // The success reply is sent only from this location callback, so JavaScript hears
            // nothing until the lookup ends, up to six loads later; the lookup runs whether or not
            // requireLocation was set in exec.
            getLocationInfo(jsHost().getContext(), new LocationCallback() {
                @Override
                public void onLocation(MtLocation mtLocation) {
                    // Any non-null location is used, including one whose status was not 0 after
                    // the restarts ran out; a null location skips both the EXIF write and the
                    // latitude and longitude fields but still sends the reply.
                    if (mtLocation != null) {
                        // The int cast truncates altitude to whole units before it is written.
                        writeLocationInfoImp(bin.getImgPath(), mtLocation.getLatitude(), mtLocation.getLongitude(), (int) mtLocation.getAltitude());
                        try {
                            Object obj = jsonObject.get("extraInfo");
                            if (obj instanceof JSONObject) {
                                ((JSONObject) obj).put("latitude", mtLocation.getLatitude());
                                ((JSONObject) obj).put("longitude", mtLocation.getLongitude());
                            }
                        } catch (JSONException e) {
                            // If extraInfo cannot be updated, an error is sent in place of the
                            // success reply, after the EXIF has already been written.
                            jsCallbackError("error", ERROR_DATA_PROCESS_ERROR);
                            return;
                        }
                    }
                    jsCallback(jsonObject);
                }
            });

            // The callback is removed as soon as the lookup starts, before the reply is sent.
            CardScannerManager.getInstance().removeCallback(mCallback);
        }

        @Override
        public void onError(int id, String error) {
            // The id is appended directly to the error text, so an error "timeout" with id 3 is
            // sent as "timeout3".
            jsCallbackError(error + id, ERROR_DATA_PROCESS_ERROR);
            CardScannerManager.getInstance().removeCallback(mCallback);
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onFinish() {
        }
    };

    /**
     * Copies zoom, angles and direction from the bin into a new JSON object, publishing imgYam
     * under "yaw" and imgDirection under "magneticHeading". A null bin yields an empty object, and
     * a JSONException, such as from a NaN value, is logged and leaves the fields added before it
     * in place.
     */
    private JSONObject getExtraInfo(AntiCheatBin bin) {
        JSONObject extraObject = new JSONObject();
        try {
            if (bin != null) {
                extraObject.put("zoom", bin.getImgZoom());
                extraObject.put("pitch", bin.getImgPitch());
                extraObject.put("yaw", bin.getImgYam());
                extraObject.put("pitch", bin.getImgPitch());
                extraObject.put("roll", bin.getImgRoll());
                extraObject.put("magneticHeading", bin.getImgDirection());
            }
        } catch (JSONException e) {
            CameraLog.e(TAG, "get extra info error :" + e.getMessage());
        }
        return extraObject;
    }

    @Override
    public void exec() {
        // A negative business id or an empty app id from CameraManager ends the call before any
        // argument is read.
        if (CameraManager.getInstance().getBusinessId() < 0 || TextUtils.isEmpty(CameraManager.getInstance().getAppId())) {
            jsCallbackError(MESSAGE_PARAM_ERROR, ERROR_PARAM_ERROR);
            return;
        }
        if (jsBean() == null || jsBean().argsJson == null) {
            jsCallbackError("internal error, no params.", ERROR_PARAM_ERROR);
            return;
        }
        if (jsHost() == null) {
            jsCallbackError("internal error, no host.", ERROR_PARAM_ERROR);
            return;
        }
        if (jsHost().getActivity() == null) {
            jsCallbackError("internal error, context null.", ERROR_PARAM_ERROR);
            return;
        }

        // Defaults: camera mode, type 9, no image and the local image type.
        mode = jsBean().argsJson.optString(KEY_CARD_SOURCE_MODE, "camera");
        inspectType = jsBean().argsJson.optInt(KEY_INSPECT_TYPE, 9);

        imageUrl = jsBean().argsJson.optString(KEY_IMAGE_URL, "");
        imageUrlType = jsBean().argsJson.optString(KEY_IMAGE_URL_TYPE, "local");

        // A missing scene token is passed on as null.
        String sceneToken = jsBean().argsJson.optString(KEY_SCENE_TOKEN, null);
        CameraPrivacy.setSceneToken(sceneToken);

        Context context = jsHost().getContext();
        boolean needCamera = needCamera(mode);
        // requireLocation defaults to "true" and isOpenOcr to "false"; since isOpen treats an
        // empty value as true, an empty isOpenOcr turns OCR on.
        boolean requireLocation = isOpen(jsBean().argsJson.optString(KEY_REQUIRE_LOCATION, "true"));
        String isOpenOcr = jsBean().argsJson.optString(KEY_IS_OPEN_OCR, "false");
        com.meituan.poi.camera.CameraManager.getInstance().setOcrEnabled(isOpen(isOpenOcr));
        // Storage read and write are always checked; camera only in camera mode or with an empty
        // mode, location only when requireLocation is on. Each value is the text from
        // CameraPrivacy.getPermissionDesc for that name.
        Map<String, String> ps = new HashMap<>();
        ps.put("Storage.write", CameraPrivacy.getPermissionDesc("Storage.write"));
        ps.put("Storage.read", CameraPrivacy.getPermissionDesc("Storage.read"));
        if (needCamera)
            ps.put("Camera", CameraPrivacy.getPermissionDesc("Camera"));
        if (requireLocation)
            ps.put("Locate.once", CameraPrivacy.getPermissionDesc("Locate.once"));
        boolean needRequest = false;
        // A result of 0 or less for any one permission is enough to request the whole set, and the
        // check stops at the first such result.
        for (Map.Entry<String, String> entry : ps.entrySet()) {
            int result = Privacy.createPermissionGuard().checkPermission(context, entry.getKey(), entry.getValue());
            if (result <= 0) {
                needRequest = true;
                break;
            }
        }

        if (needRequest) {
            // On a KNBJsHost the handler is first added to the host with addJsHandler, before the
            // asynchronous permission request starts.
            if (jsHost() instanceof KNBJsHost) {
                ((KNBJsHost) jsHost()).addJsHandler(this);
            }
            // Names and descriptions are copied from the same unmodified map, so the two lists
            // line up index by index.
            PermissionRequester.request(jsHost().getActivity(), new ArrayList<>(ps.keySet()), new ArrayList<>(ps.values()), new PermissionRequestCallback() {
                @Override
                public void onPermissionResult(String permission, boolean isGranted, int type) {
                    // A denial fails with the code for that permission and appends getErrorType's
                    // value to the message; a grant starts takePicture.
                    if (!isGranted)
                        jsCallbackError("permission denied for camera or external sdcard.." + getErrorType(type), getPermissionErrorCode(permission));
                    else takePicture();
                }
            });
        } else {
            takePicture();
        }
    }

    /**
     * Dispatches on mode as set by exec: camera and gallery launch the scanner with mCallback,
     * inspect runs inspectLocal on a new thread, and any other value matches no case, so nothing
     * is launched and no reply is sent.
     */
    private void takePicture() {
        switch (mode) {
            case "camera":
            case "gallery":

                // Camera mode gives capture mode 1 and gallery gives 2.
                ScanConfig config = new ScanConfig.Builder()
                        .setScanType(inspectType)
                        .setAppId(CameraManager.getInstance().getAppId())
                        .setBusinessId(CameraManager.getInstance().getBusinessId())
                        .setCaptureMode("camera".equalsIgnoreCase(mode) ? 1 : 2)
                        .setCameraMode(2)
                        .setExtraConfig(CameraManager.getInstance().getExtraConfig())
                        .setExtraData((Object) null)
                        .build();

                CameraLauncher.launch(mCallback, jsHost().getActivity(), config);
                break;
            case "inspect":
                // inspectLocal may read a file or download an image, so it runs on its own thread,
                // and its replies are then sent from that thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        inspectLocal();
                    }
                }).start();
                break;
        }
    }

    /**
     * Inspects a ready image without the scanner UI: the config sets no capture or camera mode,
     * the bitmap comes from imageUrl according to imageUrlType, and the reply carries only
     * detectInfo, with no images, extraInfo, resultCode or location lookup.
     */
    private void inspectLocal() {
        ScanConfig config = new ScanConfig.Builder()
                .setScanType(inspectType)
                .setAppId(CameraManager.getInstance().getAppId())
                .setBusinessId(CameraManager.getInstance().getBusinessId())
                .setExtraConfig(CameraManager.getInstance().getExtraConfig())
                .setExtraData((Object) null)
                .build();

        Bitmap bitmap = null;
        // Only "local" (a file path for BitmapFactory) and "web" (ImageInspector.loadImage) are
        // handled; any other type leaves bitmap null, as does a failed decode, and the call then
        // fails with 501.
        switch (imageUrlType) {
            case "local": {
                bitmap = BitmapFactory.decodeFile(imageUrl);
            }
            break;
            case "web":
                bitmap = ImageInspector.loadImage(imageUrl);
                break;
            default:
                break;
        }
        if (bitmap == null) {
            jsCallbackError("image input error", ERROR_PARAM_ERROR);
            return;
        }
        ImageInspector.inspect(jsHost().getActivity(), config, bitmap, new TaskConfig() {
            @Override
            public void onResult(MultiInspectResult result) {
                JSONObject json = new JSONObject();
                if (result != null) {
                    // A fresh bin carries only the quality result into
                    // CameraLauncher.buildDetectInfo; its path, angles and bitmap stay at their
                    // defaults.
                    AntiCheatBin bin = new AntiCheatBin();
                    bin.setQualityDetectInfo(result);
                    try {
                        json.put("detectInfo", CameraLauncher.buildDetectInfo(bin));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        jsCallbackError("error", ERROR_DATA_PROCESS_ERROR);
                        return;
                    }
                    jsCallback(json);
                } else {
                    jsCallbackError("inspect error, result is null", ERROR_DATA_PROCESS_ERROR);
                }
            }
        });
    }

    /**
     * Maps a permission name to its failure code: either storage name to 506, Camera to 503,
     * Locate.once to 504, anything else to 505.
     */
    private int getPermissionErrorCode(String p) {
        switch (p) {
            case "Storage.write":
            case "Storage.read":
                return ERROR_STORAGE_PERMISSION_ERROR;
            case "Camera":
                return ERROR_CAMERA_PERMISSION_ERROR;
            case "Locate.once":
                return ERROR_LOCATE_PERMISSION_ERROR;
            default:
                return ERROR_DATA_PROCESS_ERROR;
        }
    }

    /**
     * Null or empty counts as camera mode, matching the camera default in exec; otherwise only
     * "camera" in any letter case.
     */
    private boolean needCamera(String src) {
        if (TextUtils.isEmpty(src)) return true;
        return "camera".equalsIgnoreCase(src);
    }

    /**
     * Null or empty counts as on; otherwise only "true" in any letter case, so "1" or "yes" count
     * as off.
     */
    private boolean isOpen(String on) {
        if (TextUtils.isEmpty(on)) return true;
        return "true".equalsIgnoreCase(on);
    }

    /**
     * Failure reply shape shared by every error path: status "fail", the message and the code;
     * success replies carry no status key.
     */
    private void jsCallbackError(String errorMsg, int code) {
        JSONObject object = new JSONObject();
        try {
            object.put("status", "fail");
            object.put("errorMessage", errorMsg);
            object.put("resultCode", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        jsCallback(object);
    }

    /**
     * Returns 544 for -10 and 543 for every other code; the value is only appended to the denial
     * message and is not used as resultCode.
     */
    private int getErrorType(int code) {
        switch (code) {
            case -10:
                return 544;
            default:
                return 543;
        }
    }

    @Override
    public String getSignature() {
        return "kB7Q+/IjOTjPxPfTYq5PjLw7xs4WRIV7QQ8E1Tdsg7jpP3x9xT60iHfyTkedEQPVPjjLLsMmpCDpHkjR9CQ1PQ==    ";
    }

    /**
     * Called by getLocationInfo when a lookup ends; the location may be null or carry a non-zero
     * status.
     */
    public interface LocationCallback {
        void onLocation(MtLocation location);
    }
}
