/*
 * Runs a full-screen camera screen that opens a camera, shows its preview on a SurfaceView and
 * saves each taken photo as a JPEG file off the UI thread. onResume calls checkCameraPermission,
 * which either opens the camera at once or asks for the permission; onRequestPermissionsResult
 * then opens it, closes the screen, or offers the app settings page. openCamera starts the
 * orientation and accelerometer listeners, and onPause stops them and releases the camera. The
 * autoFocusReady flag is shared by the surface, tap, accelerometer and camera-switch paths so that
 * only one focus request runs at a time. Saved photos come back on the UI thread through
 * handleSavedPhoto and show up in the thumbnail strip that refreshPhotoList rebuilds.
 */
package com.sankuai.meituan.imagepicker.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.IOUtils;
import com.sankuai.meituan.imagepicker.R;
import com.sankuai.meituan.imagepicker.util.MtCamearParams;
import com.sankuai.meituan.review.common.ReviewUtils;
import com.sankuai.meituan.review.utils.ReviewSnackBarUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity itself receives accelerometer events, the permission result, surface lifecycle
 * calls and clicks, so every handler works on the same fields below.
 */
public class TakePhotoActivity extends ImagePickBaseActivity implements
        SensorEventListener, ActivityCompat.OnRequestPermissionsResultCallback,
        SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Tells toggleCamera which facing to look for next. It starts true, so the first toggle
     * searches for a front camera, and switchCamera flips it after each switch.
     */
    private boolean useFrontCamera = true;

    /**
     * Camera index used by openCamera, configureCamera and the orientation listener. At 0,
     * openCamera calls Camera.open() with no argument, which opens the first back-facing camera.
     */
    private int cameraId = 0;

    /**
     * lastX, lastY and lastZ hold the previous accelerometer reading, which onSensorChanged
     * compares with each new one.
     */
    private float lastX;

    private float lastY;

    private float lastZ;

    /**
     * False until the first event seeds the last readings, so the first deltas are zero rather
     * than measured against 0.
     */
    private boolean hasLastReading = false;

    /**
     * True while no focus request is pending. autoFocus clears it and autoFocusCallback sets it
     * back.
     */
    private boolean autoFocusReady = true;

    /**
     * Set in onResume and cleared in onPause. A permission grant opens the camera only while this
     * is true; otherwise the next onResume does it.
     */
    private boolean resumed;

    /**
     * True while a system permission request is in flight, so the onResume that follows the dialog
     * does not ask a second time. Both flags are saved in onSaveInstanceState to survive
     * recreation.
     */
    private boolean requestingPermission;
    /**
     * Whether a rationale could be shown before the request. It is compared with the value after a
     * denial to tell the denial cases apart.
     */
    private boolean showRationale;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int requestCameraPermissionCode = 1;
    /**
     * Bundle keys for the two permission flags.
     */
    private static final String requestingPermissionKey = "is_requesting_permission";
    private static final String showRationaleKey = "is_show_rational";
    private final static String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};

    /**
     * Rotation in degrees applied to saved JPEGs. It is computed by
     * ReviewUtils.getCameraPhotoRotation from the device orientation and cameraId.
     */
    private int displayRotation;
    /**
     * Enabled in openCamera and disabled in onPause, so it only runs while a camera is open.
     */
    private OrientationEventListener orientationListener;

    private SurfaceView surfaceView;

    private HorizontalScrollView photoListContainer;

    private LinearLayout photoList;

    /**
     * Recreated on each refreshPhotoList call.
     */
    private PictureViewAdapter pictureAdapter;

    private TextView flashLightText;
    private View flashLightButton;

    private SurfaceHolder surfaceHolder;

    /**
     * Shows a green or a disabled background, depending on whether the photo limit was reached
     * when the shutter was pressed.
     */
    private ImageView cameraBackground;

    /**
     * Null before the permission is granted, after onPause, and while switchCamera swaps cameras.
     */
    private Camera camera;

    private Sensor accelerometer;

    private SensorManager sensorManager;

    /**
     * Runs when a focus request ends, whether it succeeded or not, and re-arms autoFocusReady. The
     * success value is ignored.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            autoFocusReady = true;
        }
    };

    /**
     * Action of the intent built by createIntent.
     */
    public static final String reviewPhotoAction = "com.meituan.android.intent.action.take_review_photo";
    /**
     * Result code set before finishing when the camera cannot be opened or configured.
     */
    public static final int errorResultCode = 10;

    /**
     * Builds the full-screen UI, the orientation listener and the sensor references, but opens no
     * camera; that waits for onResume and the permission check. The permission flags are restored
     * last so that a request already in flight before recreation is not repeated.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentView(R.layout.imagepicker_activity_take_picture);

        // Each device orientation change is mapped to a photo rotation for the current cameraId.
        // Camera parameters are written only when that rotation actually changes, so setParameters
        // is not called on every small tilt.
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {

                int deviceRotation = ReviewUtils.getCameraPhotoRotation(cameraId, orientation);

                if (displayRotation != deviceRotation) {
                    displayRotation = deviceRotation;

                    updateCameraRotation();

                }
            }
        };

        findViews();

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without an accelerometer.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        TextView complete = (TextView) findViewById(R.id.btn_complete);
        complete.setText(completionText);
        // The thumbnail strip is built from resultUris before any camera exists.
        refreshPhotoList();
        setupSurfaceHolder();
        bindClickListeners();

        // Restores the flags so that a permission request started before recreation is not sent
        // again.
        if (savedInstanceState != null) {
            requestingPermission = savedInstanceState.getBoolean(requestingPermissionKey, false);
            showRationale = savedInstanceState.getBoolean(showRationaleKey, false);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(requestingPermissionKey, requestingPermission);
        outState.putBoolean(showRationaleKey, showRationale);
    }

    private void findViews() {
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        photoListContainer = (HorizontalScrollView) findViewById(R.id.photo_list_container);
        photoList = (LinearLayout) findViewById(R.id.photo_list);
        flashLightText = (TextView) findViewById(R.id.flash_light);
        cameraBackground = (ImageView) findViewById(R.id.bg_camera);
        flashLightButton = findViewById(R.id.btn_flash_light);
    }

    /**
     * Rebuilds the strip from scratch. It drops all views, makes a new adapter over resultUris
     * with 50 dp items and the limit, and adds one view per item. It then scrolls to the right
     * end. onClick handles btn_delete views whose tag is a Uri.
     */
    private void refreshPhotoList() {
        photoList.removeAllViews();
        pictureAdapter = new PictureViewAdapter(this, resultUris, this,
                ReviewUtils.dpToPx(this, 50), limit);

        for (int i = 0; i < pictureAdapter.getCount(); i++) {
            photoList.addView(pictureAdapter.createItemView(i));
        }
        photoListContainer.fullScroll(View.FOCUS_RIGHT);
    }

    /**
     * Registers this activity for surface callbacks. SURFACE_TYPE_PUSH_BUFFERS is required for
     * camera preview on older Android versions and is ignored on newer ones. Keep-screen-on holds
     * the display awake while the surface is shown.
     */
    private void setupSurfaceHolder() {
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);// 回调接口
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setKeepScreenOn(true);
    }

    /**
     * Every button and the preview surface go to onClick, which dispatches by view id. A tap on
     * the surface asks for focus.
     */
    private void bindClickListeners() {
        findViewById(R.id.btn_complete).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_turn_camera).setOnClickListener(this);
        findViewById(R.id.btn_take_picture).setOnClickListener(this);
        findViewById(R.id.btn_album).setOnClickListener(this);
        findViewById(R.id.btn_flash_light).setOnClickListener(this);//闪光灯

        surfaceView.setOnClickListener(this);// 对焦
    }

    /**
     * Hands over to the album picker with the same limit, text and uri lists.
     * FLAG_ACTIVITY_FORWARD_RESULT sends the picker's result to whoever started this activity,
     * which finishes right after. setPackage keeps the intent inside this app.
     */
    @SuppressWarnings("deprecation")
    private void openImagePicker() {
        Intent intent = ImagePickActivity.createPickIntent(limit, completionText, selectedUris, resultUris);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.setPackage(getPackageName());
        startActivity(intent);
        finish();
    }

    /**
     * Called on each resume, so a grant made in the settings page is picked up. It records whether
     * a rationale could be shown before requesting, for comparison after a denial.
     */
    private void checkCameraPermission() {
        if (requestingPermission) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            requestingPermission = true;
            showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
            ActivityCompat.requestPermissions(this, cameraPermissions, requestCameraPermissionCode);
        }
    }


    /**
     * A cameraId above 0 opens that index; otherwise Camera.open() is used. Camera.open can throw,
     * and both callers catch that and finish with errorResultCode. configureCamera does nothing
     * while the surface has no size; surfaceCreated configures the camera again once the surface
     * exists.
     */
    private void openCamera() {
        if (cameraId > 0) {
            camera = Camera.open(cameraId);
        } else {
            camera = Camera.open();
        }
        configureCamera(camera);

        orientationListener.enable();
        // The listeners started here are stopped in onPause.
        sensorManager.registerListener(this, accelerometer,
                SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Only the CAMERA entry of the camera request code is handled. A grant opens the camera, or
     * leaves that to onResume when the screen is paused. A denial either closes the screen or
     * shows a dialog leading to the settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == requestCameraPermissionCode) {
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.CAMERA.equals(permissions[i])) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        requestingPermission = false;
                        // When paused here, requestingPermission is already false, so the next
                        // onResume finds the grant and opens the camera.
                        if (resumed) {
                            try {
                                openCamera();
                            } catch (Exception e) {
                                setResult(errorResultCode);
                                finish();
                                return;
                            }
                        }
                    } else {
                        // Cases: if showRationale was true, this is a repeated denial and the
                        // screen closes. If it went from false to true, this was a first denial
                        // and the screen also closes. Only false before and false after reaches
                        // the settings dialog.
                        boolean allowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
                        if (showRationale || showRationale != allowRationale) {
                            finish();
                            return;
                        }
                        if (!allowRationale) {
                            // The positive button clears requestingPermission so the check runs
                            // again when the user returns. Cancel, or dismissing the dialog,
                            // closes the screen.
                            new AlertDialog.Builder(this)
                                    .setMessage(R.string.imagepicker_allow_to_use_camera)
                                    .setPositiveButton(R.string.imagepicker_request_permission_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            requestingPermission = false;
                                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                            intent.setData(Uri.parse("package:" + getPackageName()));
                                            startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton(R.string.imagepicker_request_permission_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            finish();
                                        }
                                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    finish();
                                }
                            }).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Any exception from opening the camera ends the screen with errorResultCode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        try {
            checkCameraPermission();
        } catch (Exception e) {
            setResult(errorResultCode);
            finish();
        }
    }

    /**
     * Releases the camera so it is free while this screen is in the background; onResume opens it
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // The accelerometer listener is registered in openCamera. It is removed whether or not a
        // camera is still held.
        sensorManager.unregisterListener(this, accelerometer);
        // A focus request still pending ends with the released camera, so focusing may start again.
        autoFocusReady = true;
        if (camera != null) {

            // A stopPreview failure is swallowed so that release still runs.
            try {
                camera.stopPreview();
            } catch (Exception e) {
                // no interest
            }
            camera.release();
            camera = null;
        }
        orientationListener.disable();
    }

    /**
     * Skips everything while the surface has no size, because preview and picture sizes are chosen
     * from its width and height. It sets the display orientation and shows the flash button only
     * when both the on and off modes exist. Sizes are picked with MtCamearParams.getOptimalSize,
     * displayRotation is applied, and then the surface is attached and the preview started. Any
     * failure in the parameter block ends the screen with errorResultCode.
     */
    private void configureCamera(Camera camera) {
        if (surfaceView.getHeight() == 0 || surfaceView.getWidth() == 0) {
            return;
        }

        // 90 degrees is kept below API 9, where Camera.CameraInfo, needed for a per-camera
        // orientation, does not exist.
        int degrees = 90;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            int rotation = ReviewUtils.getCameraDisplayOrientation(this, cameraId);
            degrees = rotation;
        }

        try {
            camera.setDisplayOrientation(degrees);
        } catch (Exception e) {
            // no interest
        }

        try {
            Camera.Parameters paras = camera.getParameters();

            //  闪光灯
            List<String> flashMode = paras.getSupportedFlashModes();
            // The flash starts off on every configure, including after a camera switch, so the
            // label is reset to its close string here.
            if (flashMode != null && flashMode.contains(Camera.Parameters.FLASH_MODE_ON) && flashMode.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                flashLightButton.setVisibility(View.VISIBLE);
                paras.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                flashLightText.setText(R.string.imagepicker_close);
            } else {
                flashLightButton.setVisibility(View.GONE);
            }

            // Preview and picture sizes share the surface's width and height as the target. A null
            // result keeps the camera's default size.
            Camera.Size size = MtCamearParams.getOptimalSize(paras
                            .getSupportedPreviewSizes(), surfaceView.getWidth(),
                    surfaceView.getHeight());
            if (size != null) {
                paras.setPreviewSize(size.width, size.height);
            }

            Camera.Size pictureSize = MtCamearParams.getOptimalSize(paras
                            .getSupportedPictureSizes(), surfaceView.getWidth(),
                    surfaceView.getHeight());
            if (pictureSize != null) {
                paras.setPictureSize(pictureSize.width, pictureSize.height);
            }

            // setRotation affects the JPEG that takePicture returns, not the preview, whose
            // orientation comes from setDisplayOrientation above.
            paras.setRotation(displayRotation);

            camera.setParameters(paras);
            camera.setPreviewDisplay(surfaceHolder);

            camera.startPreview();
        } catch (Exception e) {
            setResult(errorResultCode);
            finish();
        }
    }

    /**
     * Called from the orientation listener on each rotation change. Errors are swallowed, so a
     * failed parameter write leaves the old rotation in place.
     */
    private void updateCameraRotation() {
        if (camera == null) {
            return;
        }

        try {
            Camera.Parameters paras = camera.getParameters();
            paras.setRotation(displayRotation);
            camera.setParameters(paras);
        } catch (Exception ex) {
        }
    }

    /**
     * If the camera opened before the surface existed, configureCamera returned early then; this
     * call retries it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            configureCamera(camera);
        }
    }

    /**
     * Starts a focus when the surface changes and no request is pending. autoFocus does nothing
     * while the camera is null.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        if (autoFocusReady) {
            autoFocus();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Toggles only between on and off. Any other current mode leaves params unchanged, but
        // they are still written back.
        if (id == R.id.btn_flash_light) {
            if (camera != null) {
                Camera.Parameters params = camera.getParameters();
                if (params == null || TextUtils.isEmpty(params.getFlashMode())) {
                    return;
                }
                if (params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_ON)) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    flashLightText.setText("\u5173\u95ed");
                } else if (params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    flashLightText.setText("\u5f00\u542f");
                }
                try {
                    camera.setParameters(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (id == R.id.surface_view) {
            if (camera != null) {
                try {
                    // Only one autoFocus request is outstanding at a time. autoFocus() clears the
                    // flag, and the callback, a failed request, onPause or switchCamera sets it again.
                    if (autoFocusReady) {
                        autoFocus();
                    }
                } catch (Throwable e) {

                }
            }
        } else if (id == R.id.btn_turn_camera) {
            toggleCamera();
        } else if (id == R.id.btn_album) {
            openImagePicker();

        } else if (id == R.id.btn_cancel) {
            finish();

        } else if (id == R.id.btn_complete) {
            finishWithResult(Activity.RESULT_OK);

        } else if (id == R.id.btn_delete) {
            // Delete buttons carry the photo's Uri as their tag. After the user confirms,
            // updateSelection is called with false and the strip is rebuilt.
            final Object tag = v.getTag();
            if (tag != null && tag instanceof Uri) {
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.imagepicker_img_delete_msg))
                        .setPositiveButton(getString(R.string.imagepicker_btn_delete),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        updateSelection((Uri) tag, false);
                                        refreshPhotoList();
                                    }
                                })
                        .setNegativeButton(getString(R.string.imagepicker_btn_cancel), null)
                        .show();
            }

        } else if (id == R.id.btn_take_picture) {
            // At the limit no picture is taken. A snackbar shows the limit and the shutter
            // background turns to its disabled look.
            if (resultUris.size() < limit) {
                cameraBackground.setBackgroundResource(R.drawable.imagepicker_bg_green_camera);
                takePicture();
            } else {
                ReviewSnackBarUtil.show(this, getString(R.string.imagepicker_image_take_photo_toast,
                        limit), true);
                cameraBackground.setBackgroundResource(R.drawable.imagepicker_bg_disable_camera);
            }
        }
    }

    /**
     * The parameter shadows the field, hence this.camera. The current camera is released first,
     * then the given index is opened and configured. useFrontCamera is flipped, and autoFocusReady
     * is reset because any pending focus request ended with the old camera.
     */
    @SuppressLint("NewApi")
    private void switchCamera(int camera) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (this.camera != null) {
                this.camera.stopPreview();
                this.camera.release();
                this.camera = null;
            }

            try {
                this.camera = Camera.open(camera);
            } catch (Exception e) {
            }
            cameraId = camera;
            configureCamera(this.camera);
            this.useFrontCamera = !useFrontCamera;
            autoFocusReady = true;
        }
    }

    /**
     * Scans camera indices for the first one facing the wanted way: front while useFrontCamera is
     * true, back otherwise. Example: on back camera 0 with the flag true, finding front camera 1
     * switches to it and sets the flag false, so the next toggle looks for a back camera. If no
     * camera matches, nothing changes.
     */
    private void toggleCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (useFrontCamera) {
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        switchCamera(i);
                        break;
                    }
                } else {
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        switchCamera(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Treats a change above 0.5 on any axis between two consecutive readings as movement and asks
     * for focus. Example: x moving from 0.1 to 0.8 gives a deltaX of 0.7, which starts a focus
     * while the camera is open. The Y and Z checks then see autoFocusReady false and do nothing.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[SensorManager.DATA_X];
        float y = event.values[SensorManager.DATA_Y];
        float z = event.values[SensorManager.DATA_Z];

        if (!hasLastReading) {
            lastX = x;
            lastY = y;
            lastZ = z;
            hasLastReading = true;
        }

        float deltaX = Math.abs(lastX - x);
        float deltaY = Math.abs(lastY - y);
        float deltaZ = Math.abs(lastZ - z);

        if (deltaX > 0.5) {
            if (autoFocusReady) {
                autoFocus();
            }
        }
        if (deltaY > 0.5) {
            if (autoFocusReady) {
                autoFocus();
            }
        }
        if (deltaZ > 0.5) {
            if (autoFocusReady) {
                autoFocus();
            }
        }

        // Stored after the checks so the next event is compared with this one, not with a fixed
        // baseline.
        lastX = x;
        lastY = y;
        lastZ = z;
    }

    /**
     * Clears the flag before calling camera.autoFocus so overlapping triggers do nothing. If the
     * call throws, the flag is set back because no callback will arrive.
     */
    private void autoFocus() {
        if (camera != null) {
            try {
                autoFocusReady = false;
                camera.autoFocus(autoFocusCallback);
            } catch (Exception e) {
                autoFocusReady = true;
            }
        }
    }

    /**
     * Asks for JPEG data only, with no shutter or raw callbacks. The preview stops after a
     * capture, so the callback restarts it unless onPause has released the camera in the meantime.
     */
    private void takePicture() {
        try {
            if (camera == null) {
                return;
            }

            camera.takePicture(null, null, new Camera.PictureCallback() {

                public void onPictureTaken(byte[] data, Camera camera) {
                    // A null or empty buffer is not saved.
                    if (data != null && data.length > 0) {
                        // The file is written on a background executor to keep the I/O off the UI
                        // thread.
                        Jarvis.getExecutor().execute(
                                new ImageRunnable(data, TakePhotoActivity.this.getApplicationContext()));
                    }

                    if (TakePhotoActivity.this.camera != null) {
                        try {
                            camera.startPreview();
                        } catch (Exception e) {
                            // no interest
                        }
                    }
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * Writes one JPEG buffer to a file named with ReviewUtils.fileNameFormat of the current time
     * plus ".jpg", then reports its Uri back on the UI thread.
     */
    private class ImageRunnable implements Runnable {

        private Context context;
        private byte[] imageData;

        public ImageRunnable(byte[] iData, Context context) {
            imageData = iData;
            this.context = context;
        }

        @Override
        public void run() {
            File saveFile = ReviewUtils.getTakePicFile(
                    context,
                    ReviewUtils.fileNameFormat.format(new Date())
                            + ".jpg");

            // With no target file the photo is dropped.
            if (saveFile == null) {
                return;
            }

            FileOutputStream outStream = null;
            try {
                outStream = new FileOutputStream(saveFile);
                outStream.write(imageData);
            } catch (Throwable e) {
            } finally {
                // Closes the stream whether or not the write succeeded.
                IOUtils.closeQuietly(outStream);

            }

            final Uri uri = Uri.fromFile(saveFile);
            // Views are only touched on the UI thread, and isFinishing keeps a closing screen from
            // being updated. The media scanner broadcast asks the system to index the new file.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        handleSavedPhoto(uri);
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    }
                }
            });
        }

    }

    /**
     * isValidImage filters the file first. Only then is it passed to updateSelection with true and
     * the strip rebuilt, which scrolls so the new photo is in view.
     */
    private void handleSavedPhoto(Uri uri) {
        if (!isValidImage(uri)) {
            return;
        }
        updateSelection(uri, true);
        refreshPhotoList();

    }

    /**
     * Writes GPS latitude, longitude and altitude plus the current time into the EXIF data and
     * saves it; a null location writes nothing. Location.convert with FORMAT_SECONDS gives
     * degrees:minutes:seconds, the fraction of the seconds is cut off, and each part gets a /1
     * denominator for the EXIF rational form. Example: 31.2304 becomes 31:13:49.44 and is written
     * as 31/1,13/1,49/1.
     */
    @SuppressLint("SimpleDateFormat")
    protected void writeLocationExif(Location loc, ExifInterface exif) {
        if (loc == null) {
            return;
        }

        double latitude = loc.getLatitude();
        String latStr = Location.convert(Math.abs(latitude), Location.FORMAT_SECONDS);
        String[] latStrings = latStr.split(":");
        String[] secondsArr = latStrings[2].split("\\.");
        String seconds;
        // split returns an empty array only when the seconds part consists of dots alone; in that
        // case the raw part is used.
        if (secondsArr.length == 0) {
            seconds = latStrings[2];
        } else {
            seconds = secondsArr[0];
        }
        latStr = latStrings[0] + "/1," + latStrings[1] + "/1," + seconds
                + "/1";
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latStr);
        // The values above are absolute, so the sign goes into the REF tag. A latitude of exactly
        // 0 gets S.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, (latitude > 0) ? "N" : "S");

        double longitude = loc.getLongitude();
        String lngStr = Location.convert(Math.abs(longitude), Location.FORMAT_SECONDS);
        String[] lngStrings = lngStr.split(":");
        String[] secondsArrLng = lngStrings[2].split("\\.");
        String secondsLng;
        if (secondsArrLng.length == 0) {
            secondsLng = lngStrings[2];
        } else {
            secondsLng = secondsArrLng[0];
        }
        lngStr = lngStrings[0] + "/1," + lngStrings[1] + "/1," + secondsLng
                + "/1";
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lngStr);
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, (longitude > 0) ? "E" : "W");
        exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, new DecimalFormat(
                "#.##").format(Math.abs(loc.getAltitude())));
        // Gives 0 at or above sea level and 1 below it. A NaN altitude also gives 1, because !(NaN
        // >= 0) is true.
        exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF,
                String.valueOf(!(loc.getAltitude() >= 0) ? 1 : 0));
        // Uses the EXIF date layout and the time of writing, not the time of the location fix.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        String timeStr = formatter.format(new Date());
        exif.setAttribute(ExifInterface.TAG_DATETIME, timeStr);
        // A save failure is only logged.
        try {
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the implicit intent for reviewPhotoAction. It carries the limit, the completion text
     * and both uri lists under the extra keys lmits, completion_text, selected and results, and
     * the receiving side must read them with exactly these keys.
     */
    public static Intent createIntent(int limit, String completionText, ArrayList<Uri> selectedUris, ArrayList<Uri> comment_uris) {
        Intent intent = new Intent(reviewPhotoAction);

        intent.putExtra("lmits", limit);
        intent.putExtra("completion_text", completionText);
        intent.putExtra("selected", selectedUris);
        intent.putExtra("results", comment_uris);
        return intent;
    }


}
