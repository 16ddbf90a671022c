/*
 * Serves image-picking and photo-taking requests that arrive over a Flutter method channel, and
 * hands the real work to a statically registered ICustomImagePicker. Each request first passes a
 * permission check. If a permission is reported as missing, the call and result are parked in the
 * pending fields and replayed from onRequestPermissionsResult. Otherwise beginRequest moves them
 * into the active fields. The picker answers through MethodChannelResultDelegate, which leads into
 * sendSuccess or sendError, and those clear the active fields so the next request can begin.
 * Activity results with request codes this class does not own are forwarded to the registered
 * picker.
 */
package com.meituan.pai.mt_custom_image_picker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MtCustomImagePickerDelegate
    implements PluginRegistry.ActivityResultListener, PluginRegistry.RequestPermissionsResultListener {

  /**
   * Request codes let onActivityResult and onRequestPermissionsResult tell their own callbacks
   * apart; any other code goes to the registered picker or is declined.
   */
  private static final int pickImageRequestCode = 2342;
  private static final int takePhotoRequestCode = 2343;
  private static final int galleryPermissionRequestCode = 2344;
  private static final int cameraPermissionRequestCode = 2345;
  public static final String errorCodePathNotString = "ERROR_CODE_PATH_IS_NOT_STRING";
  public static final String pathNotStringMessage = "返回的图片路径不是字符串";
  /**
   * Static, so one picker is shared by every delegate instance; while it is null, pick and photo
   * requests are answered with notImplemented.
   */
  private static ICustomImagePicker imagePicker;
  private final ImageResizer imageResizer;
  private final FileUtils fileUtils;
  private final PermissionManager permissionManager;
  private final File tempDirectory;

  /**
   * Holds a request that is waiting on a permission dialog; a second request arriving meanwhile is
   * rejected with already_active.
   */
  private MethodCall pendingCall;
  private MethodChannel.Result pendingResult;

  private Activity activity;
  /**
   * Holds the request currently being served; set by beginRequest and cleared after exactly one
   * answer through sendSuccess, sendError or notImplemented.
   */
  private MethodCall activeCall;
  private MethodChannel.Result activeResult;

  public static void setImagePicker(ICustomImagePicker iImagePickerAdapter) {
    imagePicker = iImagePickerAdapter;
  }

  public MtCustomImagePickerDelegate(final Activity activity, final File tempDirectory) {
    // Passes a null call and result, so a new delegate starts with no active request.
    this(activity, tempDirectory, null, null, new ImageResizer(tempDirectory, new ExifDataCopier()), new FileUtils());
  }

  private MtCustomImagePickerDelegate(
      final Activity activity,
      final File tempDirectory,
      final MethodChannel.Result result,
      final MethodCall call,
      final ImageResizer imageResizer,
      final FileUtils fileUtils
  ) {
    this.activity = activity;
    this.tempDirectory = tempDirectory;
    activeResult = result;
    activeCall = call;

    // hasPermission returns true when checkSelfPermission reports PERMISSION_DENIED, and the pick
    // and photo methods treat true as the signal to request that permission.
    this.permissionManager =
        new PermissionManager() {
          @Override
          public boolean hasPermission(String permissionCode) {
            return ActivityCompat.checkSelfPermission(MtCustomImagePickerDelegate.this.activity, permissionCode)
                == PackageManager.PERMISSION_DENIED;
          }

          @Override
          public void requestPermissions(String[] permissionCodes, int resultCode) {
            ActivityCompat.requestPermissions(MtCustomImagePickerDelegate.this.activity, permissionCodes, resultCode);
          }

          @Override
          public boolean hasCameraDevice() {
            return ImagePickerUtils.isCameraAvailable(MtCustomImagePickerDelegate.this.activity);
          }
        };

    this.imageResizer = imageResizer;
    this.fileUtils = fileUtils;
  }

  public void setActivity(Activity activity) {
    // A null activity is ignored, so the previous one stays in use.
    if (activity != null) {
      this.activity = activity;
    }
  }

  public boolean hasActivity() {
    return this.activity != null;
  }

  @Override
  public boolean onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    // Stays true unless some grant result is denied; with empty arrays it stays true. Example:
    // grants [GRANTED, DENIED] gives false at i = 1.
    boolean permissionGranted = true;
    for (int i = 0; i < permissions.length; i++) {
      if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
        permissionGranted = false;
        break;
      }
    }

    boolean result = false;
    // On a grant, the parked call is replayed through pickImage or takePhoto, which re-check
    // permission and then begin the request. Both own codes return true even when the grant
    // failed.
    switch (requestCode) {
      case galleryPermissionRequestCode:
        if (permissionGranted && pendingCall != null && pendingResult != null) {
          pickImage(pendingCall,pendingResult);
        }
        result = true;
        break;
      case cameraPermissionRequestCode:
        if (permissionGranted && pendingResult != null && pendingCall != null) {
          takePhoto(pendingCall, pendingResult);
        }
        result = true;
        break;
      default:
    }

    // A denial answers the parked result with an error specific to gallery or camera.
    if (!permissionGranted && pendingResult != null) {
      switch (requestCode) {
        case galleryPermissionRequestCode:
          pendingResult.error("photo_access_denied", "The user did not allow photo access.", null);
          break;
        case cameraPermissionRequestCode:
          pendingResult.error("camera_access_denied", "The user did not allow camera access.", null);
          break;
        default:
          break;
      }
    }

    // Cleared in every case so that a parked request is replayed or rejected only once.
    pendingResult = null;
    pendingCall = null;

    return result;
  }

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    boolean result;
    // The photo code answers with a null list; codes this class does not own are offered to the
    // registered picker, and false means nobody claimed them.
    switch (requestCode) {
      case pickImageRequestCode:
        handleGalleryResult(resultCode, data);
        result = true;
        break;
      case takePhotoRequestCode:
        sendEmptyResult(resultCode);
        result = true;
        break;
      default:
        if (imagePicker != null) {
          result = imagePicker.onActivityResult(requestCode, resultCode, data);
        } else {
          result = false;
        }
    }

    return result;
  }

  public void pickImage(MethodCall call, MethodChannel.Result result) {
    // True here means storage read is denied, so the call is parked and a permission request is
    // made instead of picking.
    if (permissionManager.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
      if (pendingResult != null) {
        rejectAlreadyActive(result);
        return;
      }
      pendingResult = result;
      pendingCall = call;
      permissionManager.requestPermissions(
          new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
          galleryPermissionRequestCode);
      return;
    }

    // Fails when another request is active; the new caller gets already_active and the active
    // request is left untouched.
    if (!beginRequest(call, result)) {
      rejectAlreadyActive(result);
      return;
    }

    // With no picker, or a picker that declines the call, the request is answered and cleared so a
    // later one can begin.
    if (imagePicker == null || !imagePicker.canHandle(call)) {
      result.notImplemented();
      clearActiveRequest();
      return;
    }

    // The picker replies through a wrapper around this delegate, so its answer reaches
    // activeResult via sendSuccess or sendError.
    imagePicker.handle(activity, call, new MethodChannelResultDelegate(this));
  }

  private void launchGalleryIntent() {
    Intent pickImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
    pickImageIntent.setType("image/*");
    // This request code routes the chosen item to handleGalleryResult.
    activity.startActivityForResult(pickImageIntent, pickImageRequestCode);
  }

  private void handleGalleryResult(int resultCode, Intent data) {
    // A cancelled pick or missing intent data is answered as success with null.
    if (resultCode == Activity.RESULT_OK && data != null) {
      String path = fileUtils.getPathFromUri(activity, data.getData());
      processImagePath(path, false);
    } else {
      sendSuccess(null);
    }
  }

  public void takePhoto(MethodCall call, MethodChannel.Result result) {
    // Permissions are requested only when a camera exists and camera or storage write is reported
    // denied; both are asked for together. Without a camera the call goes straight to the picker.
    if (checkCameraSupport() &&
        (permissionManager.hasPermission(Manifest.permission.CAMERA) ||
            permissionManager.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
      // 检查并请求相机权限
      // 标记一下本次回调获取的数据，方便权限通过后重新获取数据。
      if (pendingResult != null) {
        rejectAlreadyActive(result);
        return;
      }
      pendingResult = result;
      pendingCall = call;
      permissionManager.requestPermissions(
          new String[] {
              Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
          },
          cameraPermissionRequestCode);
      return;
    }
    if (!beginRequest(call, result)) {
      rejectAlreadyActive(result);
      return;
    }

    // 代理实现相机能力
    if (imagePicker != null && imagePicker.canHandle(call)) {
      imagePicker.handle(activity, call, new MethodChannelResultDelegate(this));
    } else {
      result.notImplemented();
      clearActiveRequest();
    }
  }

  private boolean checkCameraSupport() {
    // 检查设备是否有可用的相机
    if (this.permissionManager == null) {
      return false;
    }

    return permissionManager.hasCameraDevice();
  }

  private File createTempImageFile() {
    return createTempFile(".jpg");
  }

  private File createTempFile(String extension) {
    String filename = UUID.randomUUID().toString();
    try {
      // A random UUID prefix keeps names unique in tempDirectory; an IOException is rethrown
      // unchecked.
      return File.createTempFile(filename, extension, tempDirectory);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private void grantUriPermissions(Intent intent, Uri uri) {
    PackageManager packageManager = activity.getPackageManager();
    List<ResolveInfo> compatibleActivities =
        packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

    // Every activity that resolves the intent gets both read and write access to the URI.
    for (ResolveInfo info : compatibleActivities) {
      activity.grantUriPermission(
          info.activityInfo.packageName,
          uri,
          Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
  }

  private void sendEmptyResult(int resultCode) {
    sendSuccess((List<Map<String, Object>>) null);
  }

  private void processImagePath(String imagePath, boolean shouldDeleteOriginalIfScaled) {
    // With an active call, maxWidth, maxHeight and imageQuality are read from it and may resize
    // the image; without one, the path is sent as is.
    if (activeCall != null) {
      // 读取动作传递的参数信息。
      Double maxWidth = activeCall.argument("maxWidth");
      Double maxHeight = activeCall.argument("maxHeight");
      Integer imageQuality = activeCall.argument("imageQuality");
      String finalImagePath =
          imageResizer.resizeImageIfNeeded(imagePath, maxWidth, maxHeight, imageQuality);
      sendSuccess(ImagePickerUtils.toResultList(finalImagePath));

      // The original is deleted only after the result is sent, only when the resizer produced a
      // different path, and only if the caller asked for it. The gallery path passes false.
      if (finalImagePath != null && !finalImagePath.equals(imagePath)) {
        if (shouldDeleteOriginalIfScaled) {
          new File(imagePath).delete();
        }
      }
    } else {
      sendSuccess(ImagePickerUtils.toResultList(imagePath));
    }
  }

  private void sendImagePath(String imagePath) {
    sendSuccess(ImagePickerUtils.toResultList(imagePath));
  }

  private boolean beginRequest(
      MethodCall call, MethodChannel.Result result) {
    // At most one request is active; callers must reject the new one when this returns false.
    if (activeResult != null) {
      return false;
    }

    activeCall = call;
    activeResult = result;
    return true;
  }

  private void sendSuccess(@Nullable List<Map<String, Object>> results) {

    // Without an active result there is no one to answer, so nothing is sent. Clearing afterwards
    // keeps a Result from being answered twice through this path.
    if (activeResult == null) {
      return;
    }

    activeResult.success(results);
    clearActiveRequest();
  }

  private void rejectAlreadyActive(MethodChannel.Result result) {
    result.error("already_active", "Image picker is already active", null);
  }

  private void sendError(String errorCode, @Nullable String errorMessage) {
    sendErrorWithDetails(errorCode, errorMessage, null);
  }

  private void sendErrorWithDetails(
      String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
    if (activeResult == null) {
      return;
    }

    activeResult.error(errorCode, errorMessage, errorDetails);
    clearActiveRequest();
  }

  private void clearActiveRequest() {
    activeCall = null;
    activeResult = null;
  }

  private void releaseResources() {

  }

  /**
   * 请求权限管理类。
   */
  interface PermissionManager {
    boolean hasPermission(String permissionCode);

    void requestPermissions(String[] permissionCodes, int resultCode);

    /**
     * The implementation delegates to ImagePickerUtils.isCameraAvailable on the current activity.
     */
    boolean hasCameraDevice();
  }

  @SuppressWarnings("deprecation")
  private static class MethodChannelResultDelegate implements MethodChannel.Result {
    WeakReference<MtCustomImagePickerDelegate> delegateRef;

    MethodChannelResultDelegate(MtCustomImagePickerDelegate delegate) {
      this.delegateRef = new WeakReference<>(delegate);
    }

    @Override
    public void success(@Nullable Object result) {
      MtCustomImagePickerDelegate delegate = delegateRef.get();
      if (delegate == null) {
        return;
      }
      // A null or list result is sent first. The later sendError then finds the request already
      // cleared and sends nothing, so only a String is wrapped, and any other type becomes the
      // path-not-string error.
      if (result == null) {
        delegate.sendSuccess(null);
      }
      // 如果返回的是列表，就直接返回。
      if (result instanceof List) {
        delegate.sendSuccess((List<Map<String, Object>>) result);
      }

      // 如果是字符串就包装一下。
      if (result instanceof String) {
        delegate.sendSuccess(ImagePickerUtils.toResultList((String) result));
      } else {
        // 给出错误提示。
        delegate.sendError(errorCodePathNotString, pathNotStringMessage);
      }
    }

    @Override
    public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
      // errorDetails is not passed on; sendError forwards null details.
      if (delegateRef.get() != null) {
        delegateRef.get().sendError(errorCode, errorMessage);
      }
    }

    @Override
    public void notImplemented() {
      // Forwarded only while a request is active, then cleared so a new request can begin.
      if (delegateRef.get() != null
          && delegateRef.get().activeResult != null) {
        delegateRef.get().activeResult.notImplemented();
        delegateRef.get().clearActiveRequest();
      }
    }

    /**
     * 把返回的路径包装成通道回调的结果列表。
     *
     * @param fileImagePath 自定义返回的字符串。
     * @return 通道回调的结果。
     */
    public List<Map<String, Object>> buildResultList(String fileImagePath) {
      // Builds a one-element list whose map holds the path under the key "path".
      List<Map<String, Object>> filePathLIst = new ArrayList<>();
      Map<String, Object> path = new HashMap<>();
      path.put("path", fileImagePath);
      filePathLIst.add(path);
      return filePathLIst;
    }
  }
}
