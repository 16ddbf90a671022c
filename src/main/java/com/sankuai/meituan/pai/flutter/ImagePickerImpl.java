/*
 * Serves Flutter image-picker calls by starting a camera or gallery activity and turning its
 * result into a list of maps keyed by "path", or into an error code. canHandle and handle both
 * classify the call through resolveActionType. Once permissions are handled, handle stores the
 * call and its Result as pending state, and onActivityResult later reads the task arguments from
 * that pending call. Each route ends in finishWithResult or finishWithError, which clear the
 * pending pair, so handle must run before the matching onActivityResult. An optional distance
 * check compares the task point with the device location for camera shots, or with each photo's
 * EXIF location for gallery picks.
 */
package com.sankuai.meituan.pai.flutter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.pai.mt_custom_image_picker.ICustomImagePicker;
import com.sankuai.meituan.mapsdk.maps.MapUtils;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.imagebrowser.ImageShowListActivity;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.permissionhelper.PermissionHelper;
import com.sankuai.meituan.pai.util.ImageFileInfo;
import com.sankuai.meituan.pai.util.ImageNewUtils;
import com.sankuai.meituan.pai.util.ImageUtils;
import com.sankuai.meituan.pai.util.PhotoUtil;
import com.sankuai.meituan.pai.util.TaskConfigUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class ImagePickerImpl implements ICustomImagePicker {
    /**
     * Request codes sent to startActivityForResult and matched again in onActivityResult; the two
     * camera codes must also match the request code saved in the "photo_util" preferences.
     */
    public static final int REQUEST_CAMERA = 311;
    public static final int REQUEST_LARGE_BUILDING_CAMERA = 312;
    public static final int REQUEST_GALLERY = 313;

    // 结果key
    public static final String KEY_PATH = "path";
    /**
     * Extra camera keys, filled only when the camera result Intent is non-null; gallery replies
     * carry just KEY_PATH.
     */
    public static final String KEY_HAS_ROTATE = "hasRotate";
    public static final String KEY_ZOOM = "zoom";
    public static final String KEY_PITCH = "pitch";
    public static final String KEY_YAW = "yaw";
    public static final String KEY_ROLL = "roll";
    public static final String KEY_MAGNETIC_HEADING = "magneticHeading";
    // 自定义参数key
    private static final HashSet<String> TASK_PARAM_KEYS = new HashSet<String>() {{
        add("taskType");
        add("taskLat");
        add("taskLng");
        add("checkDistance");
        add("recognizeRectangle");  // 是否支持矩形识别
        add("largeBuilding");  // 是否大楼报备
        add("maxSelectedNum");  // 支持的最大选择数量
    }};
    // 参数key
    private static final HashSet<String> PICKER_PARAM_KEYS = new HashSet<String>() {{
        add("source");
        add("maxHeight");
        add("maxWidth");
        add("imageQuality");
        add("cameraDevice");
        add("largeBuilding");
        add("maxSelectedNum");  // 支持的最大选择数量
    }};

    /**
     * One request in flight at a time: a new handle call overwrites both fields, and clearPending
     * nulls them once a reply is sent.
     */
    private MethodCall pendingCall;
    private MethodChannel.Result pendingResult;
    /**
     * Weak reference, so the picker does not keep the activity alive; onActivityResult and the
     * dialog use it, while handle uses the activity passed in.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Kept so that a new showDialog call can dismiss a dialog that is still showing.
     */
    private AlertDialog dialog;

    ImagePickerImpl(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public boolean canHandle(MethodCall methodCall) {
        ActionType actionType = resolveActionType(methodCall);
        return actionType == ActionType.CAMERA_LARGE_BUILDING
                || actionType == ActionType.CAMERA_NORMAL
                || actionType == ActionType.GALLERY_LARGE_BUILDING;
    }

    @Override
    public void handle(Activity currentActivity, MethodCall methodCall, MethodChannel.Result result) {
        // 申请权限
        PermissionHelper.requestCameraAndLocationAndStoragePermission(new PermissionHelper.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted(boolean allGranted) {
                ActionType actionType = resolveActionType(methodCall);
                // A null activity is answered directly with 603, because no pending Result has
                // been stored yet.
                if (currentActivity == null) {
                    result.error("603", "调用被取消", null);
                    return;
                }
                // Stored before any activity starts, so that onActivityResult, which runs later,
                // can reply to this call.
                pendingResult = result;
                pendingCall = methodCall;
                // 埋点key
                String label = AppUtil.generatePageInfoKey(currentActivity);
                switch (actionType) {
                    case CAMERA_NORMAL:
                        Statistics.getChannel("dianping_nova").writeModelClick(label, "b_5t2uz0v5", null,
                                "c_1vuo2eed");
                        Boolean recognizeRectangle = getArgument(methodCall, "recognizeRectangle");
                        boolean isSupportRec = recognizeRectangle != null && recognizeRectangle;

                        try {
                            // If building or starting the camera Intent throws, the user sees a
                            // toast and Flutter gets error 610.
                            Intent takePhotoIntent = PhotoUtil.getCameraIntent(currentActivity,
                                    REQUEST_CAMERA);
                            currentActivity.startActivityForResult(takePhotoIntent, REQUEST_CAMERA);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(currentActivity, "打开相机失败", Toast.LENGTH_SHORT).show();
                            finishWithError("610", "调用相机失败");
                        }
                        break;
                    case CAMERA_LARGE_BUILDING:
                        Statistics.getChannel("dianping_nova").writeModelClick(label, "b_5t2uz0v5", null,
                                "c_1vuo2eed");
                        try {
                            Intent takePhotoIntent = PhotoUtil.getCameraBuildIntent(currentActivity,
                                    REQUEST_LARGE_BUILDING_CAMERA);
                            currentActivity.startActivityForResult(takePhotoIntent, REQUEST_LARGE_BUILDING_CAMERA);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(currentActivity, "打开相机失败", Toast.LENGTH_SHORT).show();
                            finishWithError("610", "调用相机失败");
                        }
                        break;
                    case GALLERY_LARGE_BUILDING:
                        Statistics.getChannel("dianping_nova").writeModelClick(label, "b_rtyu6dh0", null,
                                "c_1vuo2eed");
                        // Read from customParams and defaults to 1, which lets the list activity
                        // return one image.
                        int maxSelectedNum = getArgumentWithDefault(pendingCall, "maxSelectedNum", 1);
                        // The list activity shows the building gallery directory and returns the
                        // chosen paths under "image_list".
                        Intent mgrImageIntent = new Intent(currentActivity, ImageShowListActivity.class);
                        mgrImageIntent.putExtra("dir_name", PhotoUtil.getPhotoBuildGalleryDir());
                        mgrImageIntent.putExtra("max_size", maxSelectedNum);
                        currentActivity.startActivityForResult(mgrImageIntent, REQUEST_GALLERY);
                        break;
                    default:
                        // Reached only if handle is called for a call that canHandle would refuse.
                        finishWithError("601", "参数错误");
                        break;
                }
            }
        }, new PermissionHelper.OnPermissionDeniedListener() {
            @Override
            public void onPermissionDenied() {
                // 无权限
                result.success(null);
            }
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = activityRef.get();
        if (activity == null) {
            // The weak reference has been cleared, so the call is ended as cancelled.
            finishWithError("603", "调用被取消");
            return false;
        }

        // 解析requestCode
        switch (requestCode) {
            case REQUEST_CAMERA:
            case REQUEST_LARGE_BUILDING_CAMERA:
                // The saved request code and file name are the fallbacks used when the result
                // Intent carries no "imagePath".
                SharedPreferences sp2 = activity.getSharedPreferences("photo_util", Context.MODE_PRIVATE);
                int requestTmp = sp2.getInt("request_code", 0);
                String fileName = "";
                if (data != null) {
                    fileName = data.getStringExtra("imagePath");
                }
                if (TextUtils.isEmpty(fileName)) {
                    // 没有imagePath时使用之前保存的文件名
                    fileName = sp2.getString("file_name", "");
                }
                // All three must hold for the photo to be processed; for example RESULT_CANCELED,
                // an empty file name or a saved request code of 0 each end the call with 603.
                if (resultCode == Activity.RESULT_OK
                        && !TextUtils.isEmpty(fileName)
                        && (requestTmp == REQUEST_CAMERA || requestTmp == REQUEST_LARGE_BUILDING_CAMERA)) {
                    // 处理相机返回结果
                    PhotoUtil.handleCameraResult(activity, requestCode, resultCode, data,
                            new PhotoUtil.PhotoResultListener() {
                                @Override
                                public void onPhotoResult(PhotoUtil.PhotoResult result) {
                                    if (result != null && !TextUtils.isEmpty(result.getPhotoFilePath())) {
                                        String filePath = result.getPhotoFilePath();
                                        Location currentLocation = RealTimeLocation.getInstance(activity).getLocation();
                                        // 检测拍摄位置
                                        int taskType = getArgumentWithDefault(pendingCall, "taskType", 0);
                                        double taskLat = getArgumentWithDefault(pendingCall, "taskLat", 0D);
                                        double taskLng = getArgumentWithDefault(pendingCall, "taskLng", 0D);
                                        boolean checkDistance = getArgumentWithDefault(pendingCall, "checkDistance", false);

                                        LatLng point1 = new LatLng(taskLat, taskLng);
                                        LatLng point2 = new LatLng(currentLocation.getLatitude(),
                                                currentLocation.getLongitude());

                                        // Checked only when enabled and when both task coordinates
                                        // count as set; for example taskLat 0.0 skips the check,
                                        // and the photo is accepted.
                                        if (checkDistance
                                                && isValidCoordinate(taskLat)
                                                && isValidCoordinate(taskLng)
                                                && !isWithinDistance(point1, point2, taskType)) {
                                            // 距离过远
                                            showAlert("提示", "拍摄位置过远，请在门店附近提交");
                                            String error = "拍摄位置过远，请在门店附近提交";
                                            finishWithError("611", error);
                                            return;
                                        }
                                        // The compressed file must yield both a path and a hash;
                                        // otherwise the user sees a toast and Flutter gets error
                                        // 612.
                                        ImageFileInfo fileInfo = ImageNewUtils.setCompressImage(activity, filePath);
                                        if (!TextUtils.isEmpty(fileInfo.getPath())
                                                && !TextUtils.isEmpty(fileInfo.getHash())) {
                                            Map<String, Object> resultMap = new ArrayMap<>();
                                            // The reply carries the compressed file's path, not
                                            // the path of the original capture.
                                            resultMap.put(KEY_PATH, fileInfo.getPath());
                                            if (data != null) {
                                                // Default values apply when the camera does not send
                                                // an extra: rotate false, zoom 1, and 0 for pitch,
                                                // yaw, roll and heading.
                                                resultMap.put(KEY_HAS_ROTATE, data.getBooleanExtra("imageHasRotate", false));
                                                resultMap.put(KEY_ZOOM, data.getDoubleExtra("imageZoom", 1));
                                                resultMap.put(KEY_PITCH, data.getDoubleExtra("imagePitch", 0));
                                                resultMap.put(KEY_YAW, data.getDoubleExtra("imageYaw", 0));
                                                resultMap.put(KEY_ROLL, data.getDoubleExtra("imageRoll", 0));
                                                resultMap.put(KEY_MAGNETIC_HEADING, data.getDoubleExtra("imageDirection", 0));
                                            }
                                            // Wrapped in a one-item list, so camera and gallery
                                            // replies have the same list shape.
                                            replyWithPhoto(resultMap);
                                        } else {
                                            Toast.makeText(activity,
                                                    R.string.take_photo_tips_compress_fail,
                                                    Toast.LENGTH_SHORT).show();

                                            finishWithError("612", "保存照片失败");
                                        }
                                    } else {
                                        finishWithError("610", "调用相机失败");
                                    }
                                }
                            });
                    return true;
                } else {
                    finishWithError("603", "调用被取消");
                    return false;
                }
            // 相册选择
            case REQUEST_GALLERY: {
                // A null Intent or a missing "image_list" both mean the user left the gallery, so
                // the call ends with 603.
                if (data == null) {
                    finishWithError("603", "调用被取消");
                    return false;
                }
                ArrayList<String> pathList = data.getStringArrayListExtra("image_list");
                if (pathList == null) {
                    finishWithError("603", "调用被取消");
                    return false;
                }

                int taskType = getArgumentWithDefault(pendingCall, "taskType", 0);
                double taskLat = getArgumentWithDefault(pendingCall, "taskLat", 0D);
                double taskLng = getArgumentWithDefault(pendingCall, "taskLng", 0D);
                boolean checkDistance = getArgumentWithDefault(pendingCall, "checkDistance", false);
                // Each selected path is checked in order, and the first one out of range ends the
                // whole call with 611, so no paths are returned.
                if (checkDistance) {
                    for (int i = 0; i < pathList.size(); i++) {
                        String path = pathList.get(i);
                        // A missing file gives a Location at latitude 0 and longitude 0, and that
                        // point is still measured against the task point.
                        Location location = readExifLocation(path);
                        LatLng point1 = new LatLng(taskLat, taskLng);
                        LatLng point2 = new LatLng(location.getLatitude(), location.getLongitude());
                        if (!isWithinDistance(point1, point2, taskType)) {
                            // 距离过远
                            showAlert("提示", "拍摄位置过远，请在门店附近提交");
                            String error = "拍摄位置过远，请在门店附近提交";
                            finishWithError("611", error);
                            return false;
                        }
                    }
                }
                // 仅有path的数据
                replyWithPaths(pathList);
                return true;
            }
            default:
                // Request codes owned by other handlers fall through here, and the pending call
                // stays open.
                return false;
        }
    }

    /**
     * Distance between the two points against the per-task-type limit from TaskConfigUtils; equal
     * counts as inside, so with a limit of 500 a distance of 500 passes and 500.1 fails.
     */
    private boolean isWithinDistance(LatLng point1, LatLng point2, int taskType) {
        float distance = MapUtils.calculateDistance(point2, point1);
        Timber.d("distance = %s", distance);
        if (distance > TaskConfigUtils.getTaskDistanceLimit(activityRef.get(), taskType)) {
            return false;
        }
        return true;
    }

    private boolean isValidCoordinate(double value) {
        // A value counts as set only if it differs from zero by more than 1e-6; for example
        // 0.0000005 is treated as missing.
        return Math.abs(value - 0D) > 1e-6;
    }

    private Location readExifLocation(String path) {
        Location location = new Location("");
        if (!isExistingFile(path)) {
            return location;
        }
        // The array is seeded with latitude 0, longitude 0 and accuracy -1, and readLocation fills
        // it in place; entries it does not write keep these defaults.
        float[] ll = new float[]{0f, 0f, -1f};
        ImageUtils.readLocation(path, ll);

        float lat = ll[0];
        float lng = ll[1];
        float accuracy = ll[2];
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);

        return location;
    }

    private boolean isExistingFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File photoFile = new File(filePath);
        // isFile is false both for missing paths and for directories.
        return photoFile.isFile();
    }

    private void replyWithPath(final String path) {
        replyWithPaths(new ArrayList<String>() {{
            add(path);
        }});
    }

    private void replyWithPaths(List<String> paths) {
        // A null list returns without replying and without clearing the pending state.
        if (paths == null) {
            return;
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            Map<String, Object> item = new ArrayMap<>();
            item.put(KEY_PATH, paths.get(i));
            result.add(item);
        }
        finishWithResult(result);
    }

    private void replyWithPhoto(final Map<String, Object> photoResult) {
        finishWithResult(new ArrayList<Map<String, Object>>() {{
            add(photoResult);
        }});
    }

    private void finishWithResult(List<Map<String, Object>> result) {
        // A null pendingResult means the call was already answered, and the state is cleared
        // either way, so a late callback cannot reply twice.
        if (pendingResult != null) {
            pendingResult.success(result);
        }
        clearPending();
    }

    private void finishWithError(String errorCode, String errorMsg) {
        // Same rule as finishWithResult: the reply is sent at most once, then the pending fields
        // are cleared.
        if (pendingResult != null) {
            pendingResult.error(errorCode, errorMsg, null);
        }
        clearPending();
    }

    private void clearPending() {
        pendingResult = null;
        pendingCall = null;
    }

    /**
     * Source 0 gives a camera type, the large-building variant only when "largeBuilding" (read
     * from customParams) is true; source 1 always gives the gallery type, whatever the flag.
     */
    private ActionType resolveActionType(MethodCall call) {
        Integer source = getArgument(call, "source");
        Boolean largeBuilding = getArgument(call, "largeBuilding");
        if (source != null && source == 0) {
            if (largeBuilding != null && largeBuilding) {
                return ActionType.CAMERA_LARGE_BUILDING;
            } else {
                return ActionType.CAMERA_NORMAL;
            }
        } else if (source != null && source == 1) {
            return ActionType.GALLERY_LARGE_BUILDING;
        }
        return ActionType.UNKNOWN;
    }

    private <T> T getArgument(MethodCall call, String key) {
        return getArgumentWithDefault(call, key, null);
    }

    /**
     * Generic unchecked cast: a value must already be of the requested type, for example taskLat
     * must arrive as a double, or the caller's assignment throws ClassCastException.
     */
    private <T> T getArgumentWithDefault(MethodCall call, String key, T defaultValue) {
        if (call == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        T arg = null;
        // A missing customParams map and a missing key both give defaultValue, and so does an
        // explicit null value.
        if (TASK_PARAM_KEYS.contains(key)) {
            Map<String, Object> customParams = call.argument("customParams");
            if (customParams != null) {
                Object v = customParams.get(key);
                if (v == null) {
                    arg = defaultValue;
                } else {
                    arg = (T) v;
                }
            } else {
                arg = defaultValue;
            }
        } else {
            Object v = call.argument(key);
            if (v == null) {
                arg = defaultValue;
            } else {
                arg = (T) v;
            }
        }
        return arg;
    }

    private void showAlert(String title, String content) {
        // Shows title and text with only the confirm button, whose label falls back to "确定", and
        // no listener.
        showDialog(title, content, null, null, null);
    }

    /**
     * Does nothing if the activity is gone; the dialog cannot be cancelled from outside, so only
     * its buttons close it.
     */
    private void showDialog(String title, String content, String cancelText, String abandonText, final ObjectItemInterface listener) {
        if (activityRef.get() == null) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(activityRef.get()).create();
        View view = dialog.getLayoutInflater().inflate(R.layout.view_dialog, null);
        TextView titleTv = view.findViewById(R.id.title_tv);
        TextView wordTv = view.findViewById(R.id.word_tv);
        TextView cancelTv = view.findViewById(R.id.cancel_tv);
        TextView confirmTv = view.findViewById(R.id.confirm_tv);
        setTextOrHide(titleTv, title);
        setTextOrHide(wordTv, content);
        setTextOrHide(cancelTv, cancelText);
        setTextOrHide(confirmTv, TextUtils.isEmpty(abandonText) ? "确定" : abandonText);
        View verticalLine = view.findViewById(R.id.ver_view);

        // The divider between the buttons shows only when both the cancel text and the confirm
        // text are given.
        if (TextUtils.isEmpty(cancelText) || TextUtils.isEmpty(abandonText)) {
            verticalLine.setVisibility(View.GONE);
        } else {
            verticalLine.setVisibility(View.VISIBLE);
        }

        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener gets null as its item, and the dialog is dismissed after the
                // listener runs.
                if (listener != null) {
                    listener.onObjectItemReceived(null);
                }
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void setTextOrHide(TextView textView, String text) {
        // Empty or null text hides the view with GONE, so it takes no layout space.
        if (!TextUtils.isEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private enum ActionType {
        CAMERA_NORMAL,
        CAMERA_LARGE_BUILDING,
        GALLERY_LARGE_BUILDING,
        UNKNOWN;
    }
}
