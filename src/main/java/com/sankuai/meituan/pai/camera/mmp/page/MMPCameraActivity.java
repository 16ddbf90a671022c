/*
 * Hosts a camera screen where an embedded MMP page draws the controls and CameraController feeds a
 * SurfaceView preview. The page drives the camera through CameraHandler: MMPCameraApi delivers
 * messages to it from onResume until onPause, each message's what code picks an action, and every
 * reply is posted to the main thread through an IApiCallback. Camera views are built once, and
 * only after every entry in PERMISSION_PAIRS is granted; the initialized flag guards that setup.
 * Single photos are rotated by sensor orientation, saved to a file and returned with an extra-info
 * JSON of zoom, sensor angles, location and device flags, while burst photos are published as MSI
 * events. Location loading, anti-cheat sensors and the compass start on resume and stop on pause.
 */
package com.sankuai.meituan.pai.camera.mmp.page;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Size;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.google.gson.JsonObject;
import com.meituan.android.common.locate.LoadConfig;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.loader.LoadConfigImpl;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.privacy.interfaces.MtSensorManager;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.android.common.locate.MasterLocatorFactoryImpl;
import com.meituan.android.privacy.locate.PrivacyLocator;
import com.meituan.android.privacy.locate.lifecycle.LocateLifecycle;
import com.meituan.mmp.lib.MMPFragment;
import com.meituan.mmp.main.IApiCallback;
import com.meituan.msi.MsiEvents;
import com.meituan.poi.camera.anticheat.AntiCheatSensor;
import com.meituan.poi.camera.privacy.PermissionRequestCallback;
import com.meituan.poi.camera.privacy.PermissionRequester;
import com.meituan.poi.camera.utils.ImageInspector;
import com.sankuai.meituan.mapsdk.maps.business.CompassListener;
import com.sankuai.meituan.mapsdk.maps.business.CompassManager;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.UserinfoBin;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.camera.mmp.callback.CameraActions;
import com.sankuai.meituan.pai.camera.mmp.manager.CameraExecutor;
import com.sankuai.meituan.pai.camera.mmp.manager.MMPCameraApi;
import com.sankuai.meituan.pai.camera.mmp.page.view.CameraController;
import com.sankuai.meituan.pai.camera.mmp.page.view.FocusView;
import com.sankuai.meituan.pai.camera.mmp.page.view.ScaleTouchListener;
import com.sankuai.meituan.pai.camera.mmp.privacy.PrivacyPointReporter;
import com.sankuai.meituan.pai.camera.mmp.util.CameraLog;
import com.sankuai.meituan.pai.camera.mmp.util.CameraUtils;
import com.sankuai.meituan.pai.location.LocationRecorderImpl;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.mmp.apis.custom.OpenMMPCameraApi;
import com.sankuai.meituan.pai.model.UserInfoRes;
import com.sankuai.meituan.pai.util.AccountUtils;
import com.sankuai.meituan.pai.util.AdbUtils;
import com.sankuai.meituan.pai.util.MApiUtils;
import com.sankuai.meituan.pai.util.PhotoFile;
import com.sankuai.meituan.pai.util.PhotoUtils;
import com.sankuai.meituan.pai.util.StorageUtil;
import com.sankuai.meituan.pai.util.TimeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CameraActions by forwarding each call to cameraController, so every action is a
 * no-op, or returns a neutral value, until initCameraViews has created the controller.
 */
public class MMPCameraActivity extends AppCompatActivity implements CameraActions {
    private static final String TAG = "MMPCameraActivity";
    /**
     * Intent extra holding the MMP page URI; a missing or empty value becomes an empty string
     * before it is parsed.
     */
    public static final String KEY_TARGET_PATH = "targetPath";
    /**
     * Intent extra read as an int, where 1 selects a white root background and any other value
     * selects black; the same key carries a transparent colour string into the fragment bundle.
     */
    public static final String KEY_BACKGROUND_COLOR = "backgroundColor";
    /**
     * Intent extra giving the preview's vertical bias between 0 and 1, defaulting to 0.5
     * (centred).
     */
    public static final String KEY_MARGIN_TOP = "marginTop";
    /**
     * Event key sent to the page when Back is pressed, so the page can decide whether to close.
     */
    public static final String KEY_ON_BACK_PRESSED = "onBackPressed";
    /**
     * MSI event name under which burst results and cancellation notices are published.
     */
    public static final String KEY_BURST_PHOTO_MESSAGE = "burstPhotoMessage";
    /**
     * Page parameter observed on the fragment; its boolean value is copied into autoFocusEnabled.
     */
    public static final String KEY_OPEN_CAMERA_AUTO = "openCameraAuto";

    /**
     * Status codes reported as cameraStatus by getCameraStatus; getCameraState produces 0 or 1,
     * and -2 replaces either when a permission is missing and the camera is not active.
     */
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_ACTIVE = 1;
    private static final int STATUS_NONE = -1;
    private static final int STATUS_DENIED = -2;

    private SurfaceView previewView;
    private FrameLayout fragmentContainer;
    private ConstraintLayout rootLayout;
    private MMPFragment mrnFragment;
    /**
     * Set once by initCameraViews and never reset; onResume and onPause use it to tell first-time
     * setup apart from restarting or stopping an existing preview.
     */
    private boolean initialized = false;
    /**
     * Blocks a second permission dialog while one is open; cleared in the request callback before
     * the result is handled.
     */
    private boolean permissionRequesting = false;
    private boolean enabled = true;

    /**
     * Each row pairs a permission name with the privacy token passed to the permission guard;
     * getDeniedPermissionList reports the part of each name before the first dot.
     */
    private static final String[][] PERMISSION_PAIRS = {
            {"Storage.write", PrivacyPointReporter.getPrivacyToken("Storage.write")},
            {"Storage.read", PrivacyPointReporter.getPrivacyToken("Storage.read")},
            {"Camera", PrivacyPointReporter.getPrivacyToken("Camera")}
    };

    /**
     * Main-looper handler used to move work onto the UI thread and to deliver callback results;
     * onDestroy drops everything still queued on it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True between the controller's onCameraOpened and onCameraClosed callbacks; getCameraState
     * reports it as 1 or 0.
     */
    private boolean capturing = false;
    /**
     * Despite its name, this decides whether onResume restarts the preview of an already
     * initialised camera; it is set from the page parameter or by message 1013.
     */
    private boolean autoFocusEnabled = true;
    /**
     * Receives API messages on the main looper; MMPCameraApi binds it in onResume and clears it in
     * onPause, so messages are handled only while the activity is resumed.
     */
    private CameraHandler cameraHandler = new CameraHandler(this, Looper.getMainLooper());
    /**
     * Kept apart from mainHandler so that clearTask can drop every pending burst capture with
     * removeCallbacksAndMessages(null) without touching other queued UI work.
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper());
    /**
     * Id of the running burst capture; an empty string means no burst is active.
     */
    private String taskId = "";

    protected AntiCheatSensor antiCheat;
    protected MtSensorManager sensorManager;
    private Loader<MtLocation> locationLoader;
    private MasterLocator locator;
    /**
     * Latest compass rotation from CompassManager, copied into each photo's extra info as
     * userHeadingFromMap.
     */
    private float userHeading = 0f;
    private CompassManager compassManager;
    private Camera.AutoFocusCallback autoFocusCallback;

    private Runnable noopRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces a black status bar that the window draws itself; SYSTEM_UI_FLAG_VISIBLE on API 23
        // and later clears any light-status-bar or hiding flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
        setContentView(R.layout.activity_watermark_camera);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        WeakReference<MMPCameraActivity> weakRefrence = new WeakReference<MMPCameraActivity>(this);
        String targetPath = "";
        // The intent is checked before each read so that a null intent falls back to the default
        // values.
        if (getIntent() != null) {
            targetPath = getIntent().getStringExtra(KEY_TARGET_PATH);
        }
        if (targetPath == null || targetPath.isEmpty()) {
            targetPath = "";
        }
        int backgroundColor = 0;
        if (getIntent() != null) {
            backgroundColor = getIntent().getIntExtra(KEY_BACKGROUND_COLOR, 0);
        }

        View rootView = findViewById(R.id.watermark_camera_root_view);
        if (rootView != null){
            // Only the value 1 gives white; for example 0, 2 or a missing extra all give an opaque
            // black root.
            rootView.setBackgroundColor(backgroundColor == 1 ? 0XFFFFFFFF : 0XFF000000);
        }

        float marginTop = 0.5f;
        if (getIntent() != null) {
            marginTop = getIntent().getFloatExtra(KEY_MARGIN_TOP, 0.5f);
        }

        previewView = findViewById(R.id.record_view);

        // previewView must be looked up before this call because setMarginTop changes the
        // preview's layout params and does nothing while the view is null.
        setMarginTop(marginTop);

        Bundle bundle  = new Bundle();
        // The fragment background is fully transparent so that the preview surface under the page
        // stays visible.
        bundle.putString(KEY_BACKGROUND_COLOR, "#00000000");
        mrnFragment  = MMPFragment.newInstance(Uri.parse(targetPath), bundle);
        fragmentTransaction.replace(R.id.mrn_fragment_view,mrnFragment);
        // commitAllowingStateLoss lets the transaction go through even when the activity state has
        // already been saved, at the cost of possibly losing it on restore.
        fragmentTransaction.commitAllowingStateLoss();
        if (mrnFragment != null) {
            HashSet<String> stringSet = new HashSet<>();
            stringSet.add(KEY_OPEN_CAMERA_AUTO);
            // Only openCameraAuto is observed; any other key falls through the switch with no
            // effect.
            mrnFragment.observeParams(stringSet, new MMPFragment.ParamChangeListener(){
                @Override
                public void onParamChanged(String key, String value) {
                    switch (key.hashCode()) {
                        case 1253255262: {
                            if (key.equals("openCameraAuto")) {
                                // Boolean.parseBoolean yields true only for "true" in any letter
                                // case; any other value, including null, turns preview restart on
                                // resume off.
                                autoFocusEnabled = Boolean.parseBoolean(value);
                                break;
                            }
                            break;
                        }
                    }
                }
            });
        }

        // When a permission is missing the request starts here. When all are granted,
        // requestPermissions is not called here, and onResume schedules initCameraViews instead.
        if (hasAnyPermission()) {
            requestPermissions();
        }

    }

    private void initCameraViews() {
        // Makes setup idempotent, because both the permission callback and onResume can reach this
        // method.
        if (initialized) {
            return;
        }
        initialized = true;
        rootLayout = findViewById(R.id.watermark_camera_root_view);
        rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            }
        });
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraLog.i(TAG, "onclick");
            }
        });
        fragmentContainer =findViewById(R.id.mrn_fragment_view);
        previewView.setFocusable(true);

        // Pinch gestures on the page container drive the camera zoom; the listener starts at scale
        // 1.0.
        fragmentContainer.setOnTouchListener(new ScaleTouchListener(1.0f, new ScaleTouchListener.OnScaleListener() {
            @Override
            public boolean onScale(float value) {
                if (cameraController != null) {
                    // prepareZoom runs before the range check so that minZoom and maxZoom hold the
                    // controller's current bounds.
                    cameraController.prepareZoom();
                    // Returning false rejects a scale outside the controller's zoom range, leaving
                    // the zoom unchanged.
                    if (value < cameraController.minZoom || value > cameraController.maxZoom) {
                        return false;
                    }
                    cameraController.setZoom(value);
                }
                return true;
            }
        }));

        // The state listener keeps capturing in step with the real camera and pushes the new
        // status to the page on each open or close.
        cameraController = new CameraController(new CameraController.StateListener() {

            @Override
            public void onCameraOpened(Object data, Size result) {
                capturing = true;
                notifyCameraStatus();
            }

            @Override
            public void onCameraClosed() {
                capturing = false;
                notifyCameraStatus();
                // Closing the camera also ends any burst, so the page gets a cancellation event
                // for a running task instead of silent failures.
                cancelPendingTask();
            }

            private void notifyCameraStatus() {
                if (mrnFragment  != null) {
                    try {
                        // The status JSON is converted to a map for the fragment; a failure to
                        // send is only logged, so camera setup still continues.
                        mrnFragment.sendEvent(CameraUtils.toMap(getCameraStatus()));
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, previewView.getHolder());
        // The controller is attached to the activity before startPreview so that it can open the
        // camera for this context.
        cameraController.attach(this);
        previewView.setVisibility(View.VISIBLE);
        cameraController.startPreview();

        // The focus ring view covers the whole root layout so that showFocusRing can draw at any
        // tap position in container coordinates.
        focusView = new FocusView(this);
        ViewGroup.LayoutParams focusViewLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        focusView.setLayoutParams(focusViewLayoutParams);
        if (rootLayout instanceof ViewGroup) {
            rootLayout.addView(focusView);
        }

        antiCheat = new AntiCheatSensor(this);
        // The sensor manager is created with the one-time location privacy token, then the
        // anti-cheat sensors are set up and registered with it; onResume registers them again and
        // onPause unregisters them.
        sensorManager = Privacy.createSensorManager(this, PrivacyPointReporter.getPrivacyToken("Locate.once"));

        antiCheat.initSensors(sensorManager);
        antiCheat.registerSensors(sensorManager);
    }

    @Override
    protected void onResume() {

        // A user id of zero or less means none is stored, so it is fetched from the server with
        // caching disabled before it is handed to the location library.
        long pdUid = AccountUtils.getUserId(PaiApplication.getInstance());
        if(pdUid <= 0) {
            UserinfoBin pdUserInfoRequest = new UserinfoBin();
            pdUserInfoRequest.cacheType = CacheType.DISABLED;
            MApiUtils.getInstance(this).mApiService.exec(pdUserInfoRequest.getRequest(), new ModelRequestHandler<UserInfoRes>() {

                @Override
                public void onRequestFailed(MApiRequest<UserInfoRes> request, SimpleMsg response) {
                }

                @Override
                public void onRequestFinish(MApiRequest<UserInfoRes> request, UserInfoRes result) {
                    // On success the fetched id is stored for later resumes and passed to
                    // LocationUtils; a failed request leaves the location user id unset for this
                    // resume.
                    long uid = result.data.zbUserId;
                    AccountUtils.saveUserId(PaiApplication.getInstance(), uid);
                    LocationUtils.setUserid(String.valueOf(uid));
                }
            });
        } else {
            LocationUtils.setUserid(String.valueOf(pdUid));
        }
        // Starts the real-time location source that takePicture, startPictureLoop and
        // buildExifInfo read the current Location from.
        RealTimeLocation.getInstance(PaiApplication.getInstance()).startLocation();

        // Binding here and clearing in onPause limits API message delivery to the time the
        // activity is in the foreground.
        MMPCameraApi.Companion.bindHandler(cameraHandler);
        super.onResume();
        // On first resume, setup is posted 100 ms later, and only when every permission is already
        // granted; a missing permission leaves setup to the request callback.
        if (!initialized) {
            if (!hasAnyPermission()) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initCameraViews();
                    }
                }, 100);
            }
        }else {
            // On later resumes the preview restarts only when autoFocusEnabled is true; otherwise
            // it stays stopped until the page sends message 1011.
            if (cameraController != null) {
                if(autoFocusEnabled){
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            previewView.setFocusable(true);
                            previewView.setVisibility(View.VISIBLE);
                            cameraController.startPreview();
                        }
                    }, 0);
                }

            }
        }
        // Each resume rebuilds the location loader that stopLocationLoading released in onPause.
        startLocationLoading();
        if(antiCheat != null && sensorManager != null){
            antiCheat.registerSensors(sensorManager);
        }
        // The compass manager is created once and reused, and is started on every resume.
        if(compassManager == null){
            compassManager = new CompassManager(this, "YOUR_PRIVACY_TOKEN", new CompassListener() {
                @Override
                public void onCompassChanged(float rotate) {
                    userHeading = rotate;
                }

                @Override
                public void onCompassAccuracyChange(int accuracy) {

                }
            });
        }
        compassManager.start();
    }

    @Override
    protected void onPause() {
        // Each resource started in onResume is stopped here in turn: real-time location, the
        // handler binding, location loading, preview, sensors and compass.
        super.onPause();
        RealTimeLocation.getInstance(PaiApplication.getInstance()).stopLoction();
        MMPCameraApi.Companion.clearHandler();
        stopLocationLoading();
        if(initialized){
            if (cameraController != null) {
                ensureInitialized();
                cameraController.stopPreview();
                // The preview is hidden and made unfocusable once stopped; onResume and
                // resumePreview turn both back on.
                previewView.setVisibility(View.INVISIBLE);
                previewView.setFocusable(false);
            }
        }
        if(antiCheat != null && sensorManager != null) {
            antiCheat.unregisterSensors(sensorManager);
        }
        if(compassManager != null){
            compassManager.stop();
        }
    }

    @Override
    protected void onDestroy() {
        // A page that asked to close through message 1005 gets a success result here with
        // isSuccess true, in addition to the empty result it received when the request arrived.
        cameraHandler.resolveStopCallback();
        // Queued messages and posted runnables on all three handlers are dropped so that none run
        // after the activity is gone.
        cameraHandler.removeCallbacksAndMessages(null);
        timerHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Returns true once the restart is queued, not when the preview is showing; it returns false
     * before initCameraViews has run.
     */
    public boolean resumePreview() {
        if (initialized && cameraController != null && previewView != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    previewView.setFocusable(true);
                    previewView.setVisibility(View.VISIBLE);
                    cameraController.startPreview();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Mirrors resumePreview: returns true once the stop is queued, and false while the camera is
     * not yet set up.
     */
    public boolean pausePreview() {
        if (initialized && cameraController != null && previewView != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cameraController.stopPreview();
                    previewView.setVisibility(View.INVISIBLE);
                    previewView.setFocusable(false);
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mrnFragment != null) {
            mrnFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Receives a captured bitmap, which may be null when capture fails, together with the
     * extra-info JSON and the location read at capture time; callers in this class invoke it on a
     * CameraExecutor thread.
     */
    public interface PhotoCallback {
        void onPhotoTaken(Bitmap bitmap, JSONObject extraInfo, Location location);
    }

    private void ensureInitialized() {
        if (!initialized) {
            return;
        }
    }

    // true when any required permission is not granted
    private boolean hasAnyPermission() {
        // The guard is asked about each pair; a result of zero or less counts as not granted and
        // ends the scan early.
        for (String[] p : PERMISSION_PAIRS) {
            if (Privacy.createPermissionGuard().checkPermission(this, p[0], p[1]) <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the list the page shows as permissionList; for example, denied Storage.write and
     * Camera give ["Storage", "Camera"], and if both storage entries are denied "Storage" appears
     * twice.
     */
    private WritableArray getDeniedPermissionList() {
        WritableArray rst = new WritableNativeArray();
        for (int i = 0; i < PERMISSION_PAIRS.length; i++) {
            if (Privacy.createPermissionGuard().checkPermission(this, PERMISSION_PAIRS[i][0], PERMISSION_PAIRS[i][1]) <= 0) {
                String name = PERMISSION_PAIRS[i][0];
                // Only a dot after the first character cuts the name, so "Camera" is kept whole.
                if (name.indexOf(".") > 0) {
                    name = name.substring(0, name.indexOf("."));
                }
                rst.pushString(name);
            }
        }
        return rst;
    }


    private void requestPermissions() {
        // When a permission is missing and no request is open, every pair is requested, including
        // the ones already granted.
        if (hasAnyPermission() && !permissionRequesting) {
            permissionRequesting = true;
            List<String> nameList = new ArrayList<>();
            List<String> wordingList = new ArrayList<>();
            for (int i = 0; i < PERMISSION_PAIRS.length; i++) {
                nameList.add(PERMISSION_PAIRS[i][0]);
                // The second list holds the privacy tokens from PERMISSION_PAIRS and is passed as
                // the request's wording list.
                wordingList.add(PERMISSION_PAIRS[i][1]);
            }
            PermissionRequester.request(this, nameList, wordingList,
                    new PermissionRequestCallback() {
                        @Override
                        public void onPermissionResult(String perimissionName, boolean permissionGranted, int permissionIndex) {
                            // The flag is cleared before the result is handled, so a denial lets a
                            // later call ask again.
                            permissionRequesting = false;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // setup is posted to the main thread because the callback's
                                    // thread is not fixed here; a denial leaves the camera unset
                                    // up.
                                    if (permissionGranted) {
                                        initCameraViews();
                                    }
                                }
                            });
                        }
                    });
            return;
        }
        // Reached when every permission is already granted, or when a request is already in
        // progress.
        initCameraViews();
    }

    /**
     * 触摸对焦圆圈移动
     * @param downX 点击的X坐标
     * @param downY 点击的Y坐标
     */
    private ValueAnimator focusAnimator;
    private FocusView focusView;
    /**
     * Draws a ring of radius 30 dp centred at the given container coordinates and animates its
     * alpha, fading in and then out over one second.
     */
    private void showFocusRing(float downX, float downY) {
        if (focusAnimator == null) {
            // The animator is created lazily and reused; its -128 to 255 range is folded into
            // alpha values by the update listener below.
            focusAnimator = ValueAnimator.ofInt(-128, 255);
            focusAnimator.setDuration(1000);
            focusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    // Negative values map to 255 + value, so -128 gives 127 and -64 gives 191,
                    // rising towards 255; non-negative values map to 255 - value, so 100 gives 155
                    // and 255 gives 0. The ring brightens and then fades away.
                    if (value < 0) {
                        value = 255 + value;
                    }else {
                        value = 255 - value;
                    }
                    if (focusView != null) {
                        focusView.setAlpha(value);
                        focusView.invalidate();
                    }
                }
            });
        }
        final int radius = dpToPx(this, 30);
        focusView.setAlpha(128);
        focusView.setRadius(radius);
        focusView.setCircleX((int) downX);
        focusView.setCircleY((int) downY);
        focusView.setVisibility(View.VISIBLE);
        // Cancelling first restarts the fade from the beginning when taps come quickly one after
        // another.
        focusAnimator.cancel();
        focusAnimator.start();
    }

    /**
     * 更具手机分辨率将dp转为 px ,保证尺寸大小不变
     * @param context 上下文
     * @param dp dp尺寸
     * @return px尺寸
     */
    public static int dpToPx(Context context, int dp) {
        // For example, 30 dp at a density of 2.75 gives 82.5, which the cast truncates to 82 px.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    @Override
    public void onBackPressed() {
        // With a page present, Back is only reported to the page and the activity stays open; the
        // page closes it, for example through message 1005.
        if (mrnFragment != null) {
            Map<String,Object> map = new ArrayMap<>();
            map.put(KEY_ON_BACK_PRESSED,"true");
            mrnFragment.sendEvent(map);
        }
        else {
            super.onBackPressed();
        }
    }

    private void startLocationLoading(){
        // The master locator is created once per activity and reused by each loader built later.
        if(locator == null){
            locator = new MasterLocatorFactoryImpl().createMasterLocator(getApplicationContext(), null);
        }
        if(locationLoader == null){
            LoadConfig config = new LoadConfigImpl();
            // Loader settings passed as strings, with times in milliseconds: a 6 s timeout, a
            // delivery every 2 s, a 1 s cache window, no minimum GPS distance, and bearing
            // requested for non-GPS results.
            config.set("locationTimeout", "6000");
            config.set("deliverInterval", "2000");
            config.set("cacheValidTime", "1000");
            config.set("gpsMinDistance", "0");
            config.set("IsGearsResultNeedBearingWhenGpsLost", "TRUE");
            config.set("isGearsResultNeedBearingForce", "TRUE");
            locationLoader = PrivacyLocator
                    .create((LocateLifecycle) null, PrivacyPointReporter.getPrivacyToken("Locate.once"), locator)
                    .createLocationLoader(getApplicationContext(), LocationLoaderFactory.LoadStrategy.timer, config);
        }

        try {
            // The listener is removed before it is registered again, so a loader that is already
            // running does not deliver each fix twice.
            if (locationLoader.isStarted()) {
                locationLoader.unregisterListener(locationListener);
            }

            locationLoader.registerListener(0, locationListener);
            // Registration or start failures are caught and only logged, so resume goes on without
            // location updates.
            locationLoader.startLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopLocationLoading(){
        if(locationLoader != null){
            if(locationLoader.isStarted()){
                try{
                    locationLoader.unregisterListener(locationListener);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            locationLoader.stopLoading();
            // The loader is released so that the next startLocationLoading builds a fresh one with
            // the same config.
            locationLoader = null;
        }
    }

    /**
     * Counts how often each exact "latitude longitude" string has been reported since the activity
     * was created; for example, a third fix of "31.2 121.4" sets its count to 3.
     */
    private final HashMap<String, Integer> locationCounts = new HashMap<>();

    private final Loader.OnLoadCompleteListener<MtLocation> locationListener = new Loader.OnLoadCompleteListener<MtLocation>() {
        @Override
        public void onLoadComplete(@NonNull Loader<MtLocation> loader, @Nullable MtLocation mtLocation) {
            onLocationLoaded(loader, mtLocation);
        }

        public void onLocationLoaded(@NonNull Loader<MtLocation> loader, @Nullable MtLocation mtLocation) {
            // Only fixes with status code 0 are counted; null or failed fixes are ignored.
            if (mtLocation != null && mtLocation.getStatusCode() == 0) {
                String locateInfo = mtLocation.getLatitude() + " " + mtLocation.getLongitude();
                if (MMPCameraActivity.this.locationCounts.containsKey(locateInfo)) {
                    MMPCameraActivity.this.locationCounts.put(locateInfo, MMPCameraActivity.this.locationCounts.get(locateInfo) + 1);
                } else {
                    MMPCameraActivity.this.locationCounts.put(locateInfo, 1);
                }
            }
        }
    };

    private CameraController cameraController;

    @Override
    public void takePicture(boolean fastMode, int maxSize, PhotoCallback callback) {
        if (cameraController != null) {
            if(antiCheat != null){
                // The snapshot is taken before capture starts, so the sensor values in the extra
                // info match the time of the press.
                antiCheat.snapshot();
            }
            CameraController.PictureCallback p = new CameraController.PictureCallback() {
                @Override
                public void onPictureTaken(final Bitmap bitmap) {
                    CameraExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            Location location = RealTimeLocation.getInstance(MMPCameraActivity.this).getLocation();
                            callback.onPhotoTaken(bitmap, buildExifInfo(location),location);
                        }
                    });
                }

            };
            // fastMode chooses takePictureFast over takePicture; message 1001 turns it on unless
            // the page sends fastMode false.
            if (fastMode) {
                cameraController.takePictureFast(maxSize, p);
            }
            else {
                cameraController.takePicture(maxSize, p);
            }
        }
    }


    /**
     * When a burst is running, its id first receives a code -1 event with errorCode 1001, then the
     * task state is cleared; with no running burst only the clearing happens.
     */
    private void cancelPendingTask(){
        if(!TextUtils.isEmpty(taskId)){
            JsonObject result = new JsonObject();
            result.addProperty("id", taskId);
            result.addProperty("code", -1);
            result.addProperty("errorCode", 1001);
            result.addProperty("errorMessage", "double task is not permission");
            sendBurstMessage(result);
        }
        // clearTask is called even with no task, so a capture still pending in the controller is
        // cancelled as well.
        clearTask();
    }
    /**
     * Replaces any running burst: the old one is cancelled and reported first, then the new id is
     * stored and the first capture is posted at once.
     */
    public void startPictureLoop(final String id, int maxSize, final PhotoCallback callback, int intervalTime) {
        cancelPendingTask();
        taskId = id;
        timerHandler.post(createCaptureTask(maxSize, intervalTime, new CameraController.PictureCallback() {
            @Override
            public void onPictureTaken(final Bitmap bitmap) {
                CameraExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        Location location = RealTimeLocation.getInstance(MMPCameraActivity.this).getLocation();
                        callback.onPhotoTaken(bitmap, buildExifInfo(location), location);
                    }
                });
            }
        }));
    }

    /**
     * Builds a self-repeating runnable that snapshots the sensors, takes a fast picture, and posts
     * itself again after the interval, until clearTask removes it from timerHandler.
     */
    private Runnable createCaptureTask(final int maxSize, int intervalTime, final CameraController.PictureCallback p) {
        // The interval has a floor of 100 ms; for example, a requested 50 becomes 100, while the
        // default 200 from message 1014 is kept.
        intervalTime = Math.max(intervalTime, 100);
        final int interval = intervalTime;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if(cameraController != null) {
                    if (antiCheat != null) {
                        antiCheat.snapshot();
                    }
                    CameraLog.d(TAG, "takePictureInterval info:begin");
                    cameraController.takePictureFast(maxSize, p);
                }
                // The next capture is scheduled even when no controller exists, so the loop keeps
                // running until it is cleared.
                timerHandler.postDelayed(this, interval);
            }
        };
        return task;
    }

    /**
     * Ends a burst: the id is reset, any capture in progress is cancelled, and every pending
     * runnable on timerHandler is removed.
     */
    public void clearTask(){
        taskId = "";
        if(cameraController != null){
            cameraController.cancelCapture();
        }
        timerHandler.removeCallbacksAndMessages(null);
    }
    /**
     * Builds the extra-info JSON attached to each photo from the controller's zoom, the anti-cheat
     * angles, the given location, the recorded location history, the capture time and device
     * flags; a JSONException stops it and returns the fields added so far.
     */
    private JSONObject buildExifInfo(Location location){
        JSONObject exifInfo = new JSONObject();
        try {
            // The same controller zoom value is written under both zoom and cameraZoom, and
            // hasRotate is always false here.
            exifInfo.put("zoom",cameraController.getZoom());
            exifInfo.put("cameraZoom",cameraController.getZoom());
            exifInfo.put("hasRotate",false);
            if(antiCheat != null){
                // The sensor angles are included only when the anti-cheat sensor exists, which is
                // after initCameraViews has run.
                exifInfo.put("yaw", antiCheat.getYaw());
                exifInfo.put("pitch", antiCheat.getPitch());
                exifInfo.put("roll", antiCheat.getRoll());
                exifInfo.put("magneticHeading", antiCheat.getMagneticHeading());
            }
            exifInfo.put("lat", location.getLatitude());
            exifInfo.put("lng", location.getLongitude());
            // locationSource comes from the "from" key in the location extras, or is empty when
            // there are no extras.
            exifInfo.put("locationSource",  location.getExtras() != null  ? location.getExtras().getString("from") : "");
            exifInfo.put("locationTime", location.getTime());
            exifInfo.put("locationAccuracy", location.getAccuracy());
            exifInfo.put("locationHistoryList", LocationRecorderImpl.getInstance().getLocationHistory());
            // filmingTime holds a formatted date and shootingTime the raw epoch milliseconds, each
            // read from the clock separately.
            exifInfo.put("filmingTime", TimeUtils.stampToDate(System.currentTimeMillis()));
            exifInfo.put("shootingTime", System.currentTimeMillis());
            // isMock is taken from the real-time location source's current fix, not from the
            // location argument, and is false when there is no fix.
            Location mockLoc = RealTimeLocation.getInstance(PaiApplication.getInstance()).getLocation();
            if(mockLoc == null){
                exifInfo.put("isMock", false);
            }else{
                exifInfo.put("isMock", RealTimeLocation.getInstance(PaiApplication.getInstance()).getLocation().isFromMockProvider());
            }
            exifInfo.put("isADB", AdbUtils.isAdbEnabled(PaiApplication.getInstance()));
            exifInfo.put("userHeadingFromMap", userHeading);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return exifInfo;
    }
    /**
     * Converts an org.json object into a Gson JsonObject so that it can be put into burst results;
     * nested objects are converted recursively, and other values such as arrays become their
     * string form.
     */
    private JsonObject toJsonObject(JSONObject json){
        JsonObject temp = new JsonObject();
        Iterator<String> iterator = json.keys();
        try {
            while (iterator.hasNext()){
                String key = iterator.next();
                Object value = json.get(key);
                if(value instanceof JSONObject){
                    temp.add(key, toJsonObject((JSONObject)value));
                }else if(value instanceof String){
                    temp.addProperty(key, (String)value);
                }else if(value instanceof Number){
                    temp.addProperty(key, (Number)value);
                }else if(value instanceof Boolean){
                    temp.addProperty(key, (Boolean)value);
                }else if(value instanceof Character){
                    temp.addProperty(key, (Character) value);
                }else if(value != null){
                    temp.addProperty(key, value.toString());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return temp;
    }
    /**
     * Publishes a burst result or cancellation under the burstPhotoMessage event with the
     * "paidian" scope; bursts report every photo this way, not through the request callback.
     */
    private void sendBurstMessage(JsonObject result){
        MsiEvents.publish(KEY_BURST_PHOTO_MESSAGE, "paidian", result, true);
    }

    @Override
    public void setMarginTop(double value) {
        // Clamps the value to [0, 1]; for example 1.3 becomes 1 and -0.2 becomes 0, and the result
        // is used as the preview's vertical bias inside the ConstraintLayout.
        value = Math.min(Math.max(0, value), 1);
        if (previewView != null) {
            if (previewView.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams cParams = (ConstraintLayout.LayoutParams) previewView.getLayoutParams();
                cParams.verticalBias = (float) value;
                previewView.setLayoutParams(cParams);
            }
        }
    }

    @Override
    public void setFlashOn(boolean on) {
        if (cameraController != null) {
            // Maps on to flash mode 2 and off to 0; isFlashOn treats any mode above 0 as on.
            cameraController.setFlashMode(on ? 2 : 0);
        }
    }

    @Override
    public boolean isFlashOn() {
        if (cameraController != null) {
            return cameraController.getFlashMode() > 0;
        }
        return false;
    }

    @Override
    public void setCameraFacing(int facing) {
        if (cameraController != null) {
            cameraController.setFacing(facing);
        }
    }

    @Override
    public int switchCamera() {
        if (cameraController != null) {
            return cameraController.switchCamera();
        }
        return 0;
    }

    @Override
    public void focusAt(double x, double y) {


        // Clamping turns the -1 that getDouble returns for a missing value into 0, which then
        // falls outside the strict bounds check, so no focus happens.
        x = Math.max(0, Math.min(1, x));
        y = Math.max(0, Math.min(1, y));

        if (cameraController != null && previewView != null && fragmentContainer != null) {

            // For example, with a 1080×1920 container and x = y = 0.5, px = 540 and py = 960.
            int px = (int) (x * fragmentContainer.getWidth());
            int py = (int) (y * fragmentContainer.getHeight());

            // The container point is shifted into preview coordinates; with the preview's top at
            // 240, py = 960 gives facty = 720.
            int factx = px - previewView.getLeft();
            int facty = py - previewView.getTop();

            // The bounds are strict, so a point on the preview's left or top edge is ignored as
            // well.
            if (factx > 0 && facty > 0 && factx < previewView.getWidth() && facty < previewView.getHeight()) {
                cameraController.focusOn(
                        factx, facty,
                        previewView.getWidth(), previewView.getHeight()
                );
                // The ring uses container coordinates because the focus view fills the root
                // layout, not only the preview.
                showFocusRing(px, py);
            }
        }
    }

    @Override
    public int getCameraState() {
        if (cameraController != null) {
            // 1 while the camera is open and 0 otherwise, matching STATUS_ACTIVE and STATUS_IDLE.
            return capturing ? 1 : 0;
        }
        return 0;
    }

    /**
     * Called by message 1013; it changes only what later resumes do and does not start or stop the
     * preview at once.
     */
    public void setAutoFocusEnabled(boolean autoFocusEnabled) {
        this.autoFocusEnabled = autoFocusEnabled;
    }

    /**
     * Builds the status sent to the page on camera open and close and for message 1009:
     * cameraStatus, the denied permission names, and an errorMessage when permission is the cause.
     */
    public JSONObject getCameraStatus() {
        JSONObject rst = new JSONObject();
        try {
            int status = getCameraState();
            WritableArray deniedPermissionList = getDeniedPermissionList();
            // An open camera is reported as active even if a permission check fails now; otherwise
            // any missing permission turns 0 into -2.
            if (status != STATUS_ACTIVE && hasAnyPermission()) {
                status = STATUS_DENIED;
                rst.put("errorMessage", "permission denied");
            }
            rst.put("cameraStatus", status);
            rst.put("permissionList", deniedPermissionList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rst;
    }
    /**
     * Builds a unique .jpg path from a random UUID in the public directory when the photo should
     * go to the gallery, or in the private directory otherwise.
     */
    public static String createPictureFilePath(boolean isPublicMode) {
        return (isPublicMode ?
                StorageUtil.getPublicDir() : StorageUtil.getPrivateDir()) + UUID.randomUUID().toString() + ".jpg";
    }

    /**
     * Rotates the bitmap about its centre by the degrees ImageInspector derives from the
     * orientation; when the degrees are 0 the same bitmap is returned untouched.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Bitmap rst = bitmap;
        int degree = ImageInspector.getRotationDegree(orientation);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            // Rotating about the centre while createBitmap resizes its output to fit the rotated
            // bounds, so a 90-degree turn swaps width and height.
            matrix.setRotate(degree, bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);
            rst = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The source is recycled only when a new bitmap was produced, so callers must use the
            // returned bitmap and not the argument.
            if (rst != bitmap) {
                bitmap.recycle();
            }
        }
        return rst;
    }

    /**
     * Dispatches page API messages by what code on the main looper; each message must carry an
     * MMPCameraApi.CallbackHolder whose param map supplies arguments and whose callback receives
     * the reply.
     */
    public static class CameraHandler extends Handler {

        /**
         * Set by the close request (1005) and resolved again from onDestroy through
         * resolveStopCallback.
         */
        private IApiCallback pendingCallback;
        /**
         * A plain reference to the activity, kept for the handler's lifetime; resolve and reject
         * do nothing when it is null.
         */
        private MMPCameraActivity activity;

        public CameraHandler(MMPCameraActivity activity, Looper looper) {
            super(looper);
            this.activity = activity;
        }

        /**
         * Sends isSuccess true to a stored close callback; with no close request it does nothing.
         */
        public void resolveStopCallback() {
            if (pendingCallback != null) {
                JSONObject data = new JSONObject();
                try {
                    data.put("isSuccess", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                resolve(pendingCallback, data);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            MMPCameraActivity ca = activity;
            final int what= msg.what;
            final Object messageObject = msg.obj;
            CameraLog.d(TAG, "handleMessage:" + what);
            // Messages whose object is not a CallbackHolder are logged and dropped without any
            // reply.
            if (ca == null) {
                CameraLog.i(TAG, "activity is null.");
                return;
            }
            if (!(messageObject instanceof MMPCameraApi.CallbackHolder)) {
                CameraLog.i(TAG, "WatermarkModel is null.");
                return;
            }

            MMPCameraApi.CallbackHolder cameraModel = (MMPCameraApi.CallbackHolder) messageObject;
            final IApiCallback callback = cameraModel.getCallback();
            MMPCameraApi.MMPCameraParam param = cameraModel.getParam();
            // valuemap may be null; every getter below then returns its fallback.
            Map<String,Object> valuemap = param != null ? param.getParam() : null;
            switch (what) {
                // Preview controls report whether the restart or stop could be queued, which is
                // false before the camera is set up.
                case 1011: // resume preview
                    JSONObject data = new JSONObject();
                    try {
                        data.put("isSuccess", ca.resumePreview());
                        resolve(callback, data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1012: // pause preview
                    JSONObject data1 = new JSONObject();
                    try {
                        data1.put("isSuccess", ca.pausePreview());
                        resolve(callback, data1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1001: // take picture
                    // A missing pictureSize gives -1 from getInt, and that value goes both to
                    // capture and to saveBitmap.
                    final int pictureSize = getInt(valuemap, "pictureSize");
                    final boolean isPublicMode = getBoolean(valuemap, "saveInGallery", false);
                    final boolean fastMode = getBoolean(valuemap, "fastMode", true);
                    ca.takePicture(fastMode, pictureSize, new PhotoCallback() {
                        @Override
                        public void onPhotoTaken(final Bitmap bitmap, final JSONObject extraInfo, final Location location) {
                            // A failed capture is rejected with code 1003 at once, without saving
                            // anything.
                            if (bitmap == null) {
                                reject(callback, 1003, "takePicture fail, bitmap is null.");
                                return;
                            }
                            CameraExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Bitmap rstBitmap =
                                            MMPCameraActivity.rotateBitmap(bitmap, ca.antiCheat.getOrientation());
                                        String pictureFilePath =
                                                CameraUtils.saveBitmap(ca, rstBitmap, createPictureFilePath(isPublicMode), pictureSize);
                                        PhotoFile mfile = PhotoUtils.savePhoto(ca, pictureFilePath, location);
                                        JSONObject dataTakePicture = new JSONObject();
                                        JSONObject dataImage = new JSONObject();
                                        dataImage.put("realPath", mfile.getPath());
                                        dataImage.put("extraInfo", extraInfo);
                                        dataTakePicture.put("image", dataImage);
                                        resolve(callback, dataTakePicture);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        reject(callback, 1002, "exception happened.");
                                    }
                                }
                            });
                        }
                    });
                    break;
                // Stores the resume-restart flag, defaulting to true when isOn is missing or not a
                // boolean, and always reports success.
                case 1013: // auto open camera on resume
                    try {
                        ca.setAutoFocusEnabled(getBoolean(valuemap, "isOn", true));

                        JSONObject setAutoFocus = new JSONObject();
                        setAutoFocus.put("isSuccess", true);
                        resolve(callback, setAutoFocus);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Starts a timed burst; this call replies only once with code 0, or with code 1
                // for an empty id, and each photo is then published as an MSI event.
                case 1014: { // start burst capture
                    final String id = getString(valuemap, "id");
                    // Defaults are 1200 for pictureSize and 200 ms for the interval; a fractional
                    // number such as 1200.7 is truncated to 1200.
                    final int pictureLoopSize = getIntOr(valuemap, "pictureSize", 1200);
                    final boolean isLoopPublicMode = getBoolean(valuemap, "saveInGallery", false);
                    int interval = getIntOr(valuemap, "interval", 200);
                    // getString returns an empty string when id is missing, so such a request is
                    // answered with code 1 and starts nothing.
                    if(TextUtils.isEmpty(id)){
                        JSONObject setFocusModel = new JSONObject();
                        try {
                            setFocusModel.put("code", 1);
                            setFocusModel.put("message", "id is empty.");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        resolve(callback, setFocusModel);
                        return;
                    }
                    ca.startPictureLoop(id, pictureLoopSize, new PhotoCallback() {
                        @Override
                        public void onPhotoTaken(final Bitmap bitmap, final JSONObject extraInfo, final Location location) {
                            // Each photo builds its own result. Success carries code 0, realPath
                            // and extraInfo; failures carry code 1 with errorCode 1001. The id is
                            // the one this burst was started with.
                            JsonObject result = new JsonObject();
                            // A null bitmap is reported right away on the callback thread, and
                            // nothing is rotated or saved.
                            if (bitmap == null) {
                                result.addProperty("id", id);
                                result.addProperty("code", 1);
                                result.addProperty("errorCode", 1001);
                                result.addProperty("errorMessage", "bitmap is null.");
                                CameraLog.d(TAG, "takePictureInterval info:bitmap is null");
                                ca.sendBurstMessage(result);
                                return;
                            }
                            // The result object is filled on a CameraExecutor thread, after
                            // rotating and saving the bitmap with the burst's size and gallery
                            // choice.
                            CameraExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Bitmap rstBitmap = MMPCameraActivity.rotateBitmap(bitmap, ca.antiCheat.getOrientation());
                                        String pictureFilePath = CameraUtils.saveBitmap(ca, rstBitmap, createPictureFilePath(isLoopPublicMode), pictureLoopSize);
                                        PhotoFile mfile = PhotoUtils.savePhoto(ca, pictureFilePath, location);
                                        result.addProperty("realPath", mfile.getPath());
                                        // Extra info is converted to Gson so that it can be nested
                                        // inside the JsonObject sent through MSI.
                                        result.add("extraInfo", ca.toJsonObject(extraInfo));
                                        result.addProperty("id", id);
                                        result.addProperty("code", 0);
                                        CameraLog.d(TAG, "takePictureInterval info:success");
                                        ca.sendBurstMessage(result);
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                        result.addProperty("id", id);
                                        result.addProperty("code", 1);
                                        result.addProperty("errorCode", 1001);
                                        result.addProperty("errorMessage", "catch json error:"+e);
                                        CameraLog.d(TAG, "takePictureInterval info:fail");
                                        ca.sendBurstMessage(result);
                                    }


                                }
                            });

                        }
                    }, interval);

                    // Success is replied right after the loop is posted, before any photo has been
                    // taken.
                    JSONObject setFocusModel = new JSONObject();
                        try {
                            setFocusModel.put("code", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        resolve(callback, setFocusModel);
                    break;
                    }
                // Stops whichever burst is running, whatever id the request carries, and replies
                // code 0 even when no burst was active.
                case 1015:{ // stop burst capture
                    String id = getString(valuemap, "id");
                    ca.clearTask();
                    JSONObject setFocusModel = new JSONObject();
                    try {
                        setFocusModel.put("code", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resolve(callback, setFocusModel);
                }
                    break;

                case 1002: // set or toggle flash
                    try {
                        // With no boolean isFlashOn in the request, the fallback is the opposite
                        // of the current state, so the request toggles the flash.
                        ca.setFlashOn(getBoolean(valuemap, "isFlashOn", !ca.isFlashOn()));
                        JSONObject toggleFlash = new JSONObject();
                        toggleFlash.put("isSuccess", true);
                        resolve(callback, toggleFlash);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Replies with getCameraStatus plus isSuccess true.
                case 1009: // camera status
                    JSONObject status = ca.getCameraStatus();
                    try {
                        status.put("isSuccess", true);
                        resolve(callback, status);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Reports the current flash state without changing it.
                case 1004: // flash state
                    boolean flashOn = ca.isFlashOn();
                    JSONObject info = new JSONObject();
                    try {
                        info.put("isFlashOn", flashOn);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resolve(callback, info);
                    break;
                // Switches the camera here on the handler's looper and replies with the facing the
                // controller returned.
                case 1006: // switch camera
                    int cameraFacing = ca.switchCamera();
                    JSONObject camera = new JSONObject();
                    try {
                        camera.put("facing", cameraFacing);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resolve(callback, camera);
                    break;
                case 1007: // set camera facing
                    try {
                        final int facing = getInt(valuemap, "facing");
                        // Actions posted to mainHandler run after the reply is queued, so
                        // isSuccess true only means the request was accepted.
                        ca.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ca.setCameraFacing(facing);
                            }
                        });

                        JSONObject setCameraFacing = new JSONObject();
                        setCameraFacing.put("isSuccess", true);
                        resolve(callback, setCameraFacing);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Replies with an empty object right away and finishes the activity 300 ms later;
                // the callback is kept so that onDestroy can resolve it again with isSuccess true.
                case 1005: // close camera page
                    pendingCallback = callback;
                    resolve(callback, new JSONObject());
                    ca.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ca.finish();
                        }
                    }, 300);
                    break;
                case 1008: // focus at point
                    try {
                        // Missing coordinates come back as -1 and are clamped to 0 by focusAt,
                        // which then skips focusing.
                        final double x = getDouble(valuemap, "x");
                        final double y = getDouble(valuemap, "y");
                        ca.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ca.focusAt(x, y);
                            }
                        });
                        JSONObject setZoom = new JSONObject();
                        setZoom.put("isSuccess", true);
                        resolve(callback, setZoom);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // A missing marginTop gives -1, which setMarginTop clamps to 0 and so moves the
                // preview to the top.
                case 1003: // preview vertical position
                    try {
                        final double marginTop = getDouble(valuemap, "marginTop");
                        ca.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ca.setMarginTop(marginTop);
                            }
                        });
                        JSONObject setMarginTop = new JSONObject();
                        setMarginTop.put("isSuccess", true);
                        resolve(callback, setMarginTop);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Stores the page's message in a shared map under a random UUID and puts only that
                // token and the code into the result intent.
                case 1010: { // set page result
                    Intent intent = new Intent();
                    String token = UUID.randomUUID().toString();
                    OpenMMPCameraApi.Companion.getMessages().put(token, getString(valuemap, "message"));
                    intent.putExtra("message", token);
                    intent.putExtra("code", getInt(valuemap, "code"));

                    // The result code is always RESULT_CANCELED; the caller tells outcomes apart
                    // by the code extra.
                    ca.setResult(Activity.RESULT_CANCELED, intent);

                    JSONObject finishDone = new JSONObject();
                    try {
                        finishDone.put("isSuccess", true);
                        resolve(callback, finishDone);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }

        /**
         * Only a real Boolean value counts; a string such as "true" or a missing key gives the
         * fallback.
         */
        private boolean getBoolean(Map<String, Object> data, String key, boolean fallback) {
            if (data == null || key == null) {
                return fallback;
            }
            Object value = data.get(key);
            if (value instanceof Boolean) {
                return (boolean) value;
            }
            return fallback;
        }

        /**
         * Returns -1 when the key is missing or its value is not a number.
         */
        private int getInt(Map<String, Object> data, String key) {
            return getIntOr(data, key, -1);
        }

        /**
         * Any Number is accepted and truncated by intValue; a null map or key, or a non-numeric
         * value, gives the default.
         */
        private int getIntOr(Map<String, Object> data, String key, int defaultValue) {
            if (data == null || key == null) {
                return defaultValue;
            }
            Object value = data.get(key);
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
            return defaultValue;
        }


        /**
         * Non-string values use their toString, so 42 becomes "42"; a missing key or a null map
         * gives an empty string.
         */
        private String getString(Map<String, Object> data, String key) {
            if (data == null || key == null) {
                return "";
            }
            Object value = data.get(key);
            if (value instanceof String) {
                return (String) value;
            }
            return value != null ? value.toString() : "";
        }


        /**
         * Returns the value only when it is already a JSONArray; otherwise it returns a new empty
         * array.
         */
        private JSONArray getJsonArray(Map<String, Object> data, String key) {
            if (data == null || key == null) {
                return new JSONArray();
            }
            Object value = data.get(key);
            if (value instanceof JSONArray) {
                return (JSONArray) value;
            }
            return new JSONArray();
        }

        /**
         * Returns -1 for a missing or non-numeric value, which callers pass on to the clamping in
         * focusAt and setMarginTop.
         */
        private double getDouble(Map<String, Object> data, String key) {
            if (data == null || key == null) {
                return -1;
            }
            Object value = data.get(key);
            if (value instanceof Number) {
                return ((Number) value).doubleValue();
            }
            return -1;
        }

        /**
         * Success replies are always delivered on the main thread, whatever thread produced them;
         * nothing is sent when the activity or callback is null.
         */
        private void resolve(final IApiCallback callback, final JSONObject obj) {
            if(activity == null || callback == null){
                return;
            }
            activity.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CameraLog.d(TAG, "resolvePromise:" + obj.toString());
                    callback.onSuccess(obj);
                }
            });
        }

        /**
         * Builds the error through MMPCameraApi.buildError from the code and message and delivers
         * it on the main thread, for example code 1003 when a capture returned no bitmap.
         */
        private void reject(final IApiCallback callback, final int code, final String message) {

            if(activity == null || callback == null){
                return;
            }
            activity.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFail(MMPCameraApi.Companion.buildError(code, message));
                }
            });
        }
    }

}
