/*
 * Runs a camera screen for one street-capture task. It reads the task id from the launch URI or
 * extras and loads the street's route points and direction samples from the server. The user can
 * take single shots or timed shots. Before each shot, rules fetched by code through RuleUtils
 * compare the current location and device orientation with the route; each rule either blocks or
 * only warns, depending on its action, and every check logs a violation or a pass to Statistics.
 * Photo bytes go from the CameraView callback to saveCapturedPicture, which writes the file,
 * inserts a SweetStreet row through PhotoDao and updates the preview. The canTakePicture flag is
 * cleared when a shot is requested and set again once saving ends. Finishing needs at least one
 * stored photo and, in some cases, nearness to the street's end before a TaskDoneRequest is sent.
 */
package com.sankuai.meituan.pai.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.m;
import com.dianping.dataservice.mapi.d;
import com.dianping.dataservice.mapi.h;
import com.dianping.dataservice.mapi.o;
import com.dianping.model.SimpleMsg;
import com.google.android.cameraview.CameraView;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.mrn.module.utils.f;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.mapsdk.maps.MapUtils;
import com.sankuai.meituan.mapsdk.maps.MapsInitializer;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.StreetTaskRequest;
import com.sankuai.meituan.pai.apimodel.TaskDoneRequest;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.OrientationHelper;
import com.sankuai.meituan.pai.camera.picedit.SweetPicEditActivity;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.dao.PhotoDao;
import com.sankuai.meituan.pai.dao.SweetStreet;
import com.sankuai.meituan.pai.data.TaskDataHelper;
import com.sankuai.meituan.pai.findstore.FirstEnterGuideActivity;
import com.sankuai.meituan.pai.interfacepack.ConfirmCallback;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.map.SweepTaskMapActivity;
import com.sankuai.meituan.pai.model.RoadCoordinate;
import com.sankuai.meituan.pai.model.RoadDirection;
import com.sankuai.meituan.pai.model.RoadTaskRule;
import com.sankuai.meituan.pai.model.StreetTaskRes;
import com.sankuai.meituan.pai.model.TaskDoneRes;
import com.sankuai.meituan.pai.permissionhelper.PermissionHelper;
import com.sankuai.meituan.pai.pkgtaskinfo.event.TaskIdEvent;
import com.sankuai.meituan.pai.service.SaveThumbnailIntentService;
import com.sankuai.meituan.pai.street.StreetErrorActivity;
import com.sankuai.meituan.pai.util.AccountUtils;
import com.sankuai.meituan.pai.util.CoordinateUtils;
import com.sankuai.meituan.pai.util.GeoUtils;
import com.sankuai.meituan.pai.util.MapiServiceHolder;
import com.sankuai.meituan.pai.util.PhotoInfo;
import com.sankuai.meituan.pai.util.PhotoUtils;
import com.sankuai.meituan.pai.util.RuleUtils;
import com.sankuai.meituan.pai.util.StorageUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ScanStreetActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Request code for the picture editor; onActivityResult refreshes the preview whenever this
   * request returns, whatever its result code.
   */
  private static final int REQUEST_EDIT_PICTURE = 100;
  /**
   * Request code for the error-report screen; a RESULT_SUBMITTED answer to it turns
   * coverageRequired off.
   */
  private static final int REQUEST_REPORT_ERROR = 200;


  /**
   * Supplies the picture orientation when saving, the azimuth for the direction rule and the tilt
   * angle for the tilt rule.
   */
  private OrientationHelper orientationHelper;
  /**
   * Consecutive direction failures seen by checkCaptureRules. It is reset to 0 when auto capture
   * starts and whenever a direction passes, and compared with maxDirectionFailCount.
   */
  private int wrongDirectionCount;
  private EditText customIntervalInput;
  /**
   * Handle of the scheduled auto-capture task, or null when none is scheduled. startAutoCapture
   * schedules only while it is null, and stopAutoCapture cancels it and clears it.
   */
  private ScheduledFuture<?> autoTakeFuture;
  private Runnable autoTakeTask;
  private ImageView lookPictureView;
  private TextView lookPictureText;
  private ImageView reportView;
  private TextView finishText;
  private CameraView cameraView;
  private Button takePhotoButton;
  private LinearLayout autoPhotoContainer;

  private RadioGroup takePhotoModeGroup;
  /**
   * Route from the server. The first and last entries are treated as the two ends of the street,
   * and each consecutive pair as one segment for the corridor check. It stays null until
   * loadStreetTask succeeds.
   */
  private RoadCoordinate[] roadPoints;
  /**
   * Direction samples along the route, each with a position and an angle, used by the direction
   * rule.
   */
  private RoadDirection[] roadDirections;
  /**
   * Created lazily by getUiHandler and dropped in onDestroy; a later call to getUiHandler builds a
   * new one.
   */
  private Handler uiHandler;
  private final boolean initialized = true;
  /**
   * -1 means no task was given; onCreate loads the street task only for another value.
   */
  private int taskId = -1;
  private String streetName = "";
  /**
   * Capture gate. Both capture paths check it, it is cleared when takePicture is called, and
   * saveCapturedPicture sets it again on every exit path.
   */
  private boolean canTakePicture = true;
  /**
   * Main-looper handler, so the auto-capture runnable, which runs on the executor thread, can hand
   * stopAutoCapture's view updates to the UI thread.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * startPoint and endPoint record which end of the route the user began at. They are set by the
   * start-proximity checks when the user is within the threshold of either end, and
   * isWithinStreetRange measures against endPoint.
   */
  private RoadCoordinate startPoint = null;
  private RoadCoordinate endPoint = null;
  /**
   * Cleared after an error report is submitted, so finishing no longer calls isWithinStreetRange.
   */
  private boolean coverageRequired = true;
  /**
   * Position of the latest stored photo, used by the spacing rule. It stays null until
   * updateLocationFromStreet finds a stored photo.
   */
  private Location lastLocation = null;
  /**
   * Read once when the activity is constructed. When true, single shots skip the rule checks and
   * the auto-capture runnable skips checkCaptureRules; the finish button still calls
   * isWithinStreetRange while coverageRequired is true, but ignores its answer.
   */
  private boolean locationDisabled = !AccountUtils.isLocationCheckEnabled();
  /**
   * Seconds between automatic shots; 0 selects single-shot mode. It is set by the mode radio group
   * and by readCustomInterval.
   */
  private float intervalSeconds = 0;
  /**
   * True while auto capture is scheduled; only startAutoCapture and stopAutoCapture change it.
   */
  private boolean autoCapturing = false;

  /**
   * Number of consecutive direction failures after which checkCaptureRules blocks a blocking
   * direction rule. It defaults to 2 and can be replaced from remote config in onCreate.
   */
  private int maxDirectionFailCount = 2;
  public static final String EXTRA_TASK_ID = "task_id";
  public static final String EXTRA_STREET_NAME = "street_name";

  public static final String EXTRA_FAST_MODEL = "fast_model";

  /**
   * Any child screen returning this result code makes onActivityResult finish this screen,
   * whatever the request code.
   */
  public static final int RESULT_FINISH = 300;

  public ScanStreetActivity() {

  }

  /**
   * Single-thread executor for auto capture. Its runnable runs off the main thread, which is why
   * checkCaptureRules posts its toasts through runOnUiThread.
   */
  private ScheduledExecutorService previewTimerExecutor =
      Jarvis.newSingleThreadScheduledExecutor("previewTimer");

  /**
   * Same as startScanWithPermission with fastModel false.
   */
  public static void startScan(final Context context, final int taskId, final String streetName) {
    startScanWithPermission(context, taskId, streetName, false);
  }

  /**
   * The context is cast to Activity, so it must be one. The screen starts only from onGranted;
   * this callback overrides no other outcome.
   */
  public static void startScanWithPermission(final Context context, final int taskId,
                                             final String streetName,
                                             final boolean fastModel) {
    PermissionHelper.requestPermission((Activity) context, "YOUR_PRIVACY_TOKEN",
        new PermissionHelper.PermissionCallback() {
          @Override
          public void onGranted() {
            Intent intent = new Intent();
            intent.setClass(context, ScanStreetActivity.class);
            intent.putExtra(EXTRA_TASK_ID, taskId);
            intent.putExtra(EXTRA_STREET_NAME, streetName);
            intent.putExtra(EXTRA_FAST_MODEL, fastModel);
            context.startActivity(intent);
          }
        });
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    orientationHelper = new OrientationHelper(this);

    setContentView(R.layout.activity_scan_street);

    // A URI launch takes taskId from the query parameter. A non-numeric value makes
    // Integer.parseInt throw NumberFormatException here.
    if (getIntent() != null && getIntent().getData() != null) {
      String task_id = getIntent().getData().getQueryParameter("taskId");
      if (!TextUtils.isEmpty(task_id)) {
        taskId = Integer.parseInt(task_id);
      }
    }

    // An id extra overrides the URI value; for example, a URI with taskId=5 and an extra of 7
    // leaves taskId at 7.
    if (getIntent() != null) {
      if (getIntent().hasExtra(EXTRA_TASK_ID)) {
        taskId = getIntent().getIntExtra(EXTRA_TASK_ID, -1);
      }

      // Becomes null when the extra is absent; a successful loadStreetTask later replaces it with
      // the task name.
      streetName = getIntent().getStringExtra(EXTRA_STREET_NAME);
    }

    // Views must be bound first, because refreshPreview writes to lookPictureView and
    // lookPictureText.
    bindViews();

    refreshPreview();

    if (taskId != -1) {
      loadStreetTask(taskId);
    }

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // Only the callback with init true is used; later changes are ignored. A missing key or bad
    // JSON is caught and leaves the default of 2.
    Horn.register("paidian_switch", new HornCallback() {

      @Override
      public void onChanged(boolean init, String result) {
        if (!init) {
          return;
        }
        try {
          JSONObject myJsonObject = new JSONObject(result);
          maxDirectionFailCount = myJsonObject.getInt("sweepStreetDirectionFailCount");
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    });
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Sets the page name that is also passed to the rule reports below.
    Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_lp78dpgi");
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The camera starts here and stops in onPause. Its exceptions are printed, not rethrown. The
    // gate is reopened afterwards so a shot that never finished before a pause cannot block
    // capture.
    try {
      if (cameraView != null) {
        cameraView.start();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    canTakePicture = true;
  }

  @Override
  protected void onPause() {
    try {
      if (cameraView != null) {
        cameraView.stop();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onPause();
  }

  @Override
  protected void onStop() {
    // Stops the timer when the screen is no longer visible, so no shot fires in the background.
    stopAutoCapture();
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (uiHandler != null) {
      uiHandler = null;
    }

    if (previewTimerExecutor != null) {
      previewTimerExecutor.shutdown();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // The three checks are independent; for example, REQUEST_EDIT_PICTURE returning RESULT_FINISH
    // both refreshes the preview and finishes.
    if (requestCode == REQUEST_REPORT_ERROR && resultCode == StreetErrorActivity.RESULT_SUBMITTED) {
      coverageRequired = false;
    }

    if (requestCode == REQUEST_EDIT_PICTURE) {
      refreshPreview();
    }

    if (resultCode == RESULT_FINISH) {
      finish();
    }

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // With no stored photos, back finishes at once. Otherwise the user must confirm, and
    // confirming deletes this task's stored photos through PhotoDao before finishing.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (hasNoPhotos()) {
        finish();
      } else {
        showConfirmDialog("", "退出将删掉已拍照信息！", "取消",
            "确定", new ConfirmCallback() {
              @Override
              public void onConfirm(Object object) {
                PhotoDao.deleteStreets(taskId);
                finish();
              }
            });
      }
      return false;
    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
      if (takePhotoButton != null) {
        takePhotoButton.performClick();
      }
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  /**
   * Dispatches on the clicked view id; ids not listed do nothing.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.camera_map_rl:
        Intent mapIntent = new Intent(this, SweepTaskMapActivity.class);
        mapIntent.putExtra(EXTRA_TASK_ID, taskId);
        startActivity(mapIntent);
        break;
      case R.id.camera_back_lt:
        // Routes the on-screen back control through onKeyDown so it gets the same confirm and
        // delete logic as the hardware key.
        onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        break;
      case R.id.camera_finish_tv:
        // Checked in order: no photos, then the end-of-street check, then the confirm dialog that
        // submits. isWithinStreetRange is called whenever coverageRequired is true, before
        // locationDisabled is tested, so its warning and report can happen even with location
        // checks off.
        if (hasNoPhotos()) {
          showToast("请先拍摄照片！");
        } else if (coverageRequired && !isWithinStreetRange() && !locationDisabled) {
          f.a(this, "检测到您还没有拍摄完成整条街道，请继续拍摄。", 0);
        } else {
          showConfirmDialog("提示", "完成的任务不可再次拍摄，确认拍摄完成？", "取消", "确定", new ConfirmCallback() {
            @Override
            public void onConfirm(Object object) {
              submitTask();
            }
          });
        }

        break;
      case R.id.camera_baocuo:
        Intent intent = new Intent(this, StreetErrorActivity.class);
        intent.putExtra(EXTRA_TASK_ID, taskId);
        startActivityForResult(intent, REQUEST_REPORT_ERROR);
        break;
      // Opens the editor for this task; it returns through REQUEST_EDIT_PICTURE, which refreshes
      // the preview.
      case R.id.lookPictureIv:
        if (hasNoPhotos()) {
          f.a(this, "请先拍摄照片", 0);
          return;
        }
        Intent editIntent = new Intent(this, SweetPicEditActivity.class);
        editIntent.putExtra("taskid", this.taskId);
        editIntent.putExtra("tag_comefrom", 2);
        startActivityForResult(editIntent, REQUEST_EDIT_PICTURE);
        break;
      case R.id.takePhoto:
        // A nonzero interval makes the shutter a start/stop toggle for auto capture; 0 means one
        // shot per tap.
        if (intervalSeconds != 0) {
          if (autoCapturing) {
            stopAutoCapture();
          } else {
            startAutoCapture();

          }
        } else {
          // This branch is reached only when intervalSeconds is 0. Custom mode here means no
          // usable interval was set.
          if (takePhotoModeGroup.getCheckedRadioButtonId() ==
              R.id.every_custom_seconds && intervalSeconds == 0) {
            f.a(this, "自定义秒数不能为0", 0);
            return;
          }

          // A single shot uses the strict checks, which include the tilt rule and block on the
          // first direction failure. The gate is cleared only when takePicture was actually
          // called.
          if (canTakePicture) {
            if (locationDisabled || checkCaptureRulesStrict()) {
              if (cameraView != null) {
                cameraView.takePicture();
                canTakePicture = false;
              }
            }

          }
        }
        break;
      case R.id.explain_iv_rl:
        if (BaseConfigCommon.useSecondaryGuide()) {
          loadStreetTask(FirstEnterGuideActivity.GUIDE_TYPE_SECONDARY);
        } else {
          loadStreetTask(FirstEnterGuideActivity.GUIDE_TYPE_DEFAULT);
        }
        break;
    }
  }

  /**
   * Parses the custom field and keeps values in (0, 2]. Unparsable text leaves -1, which fails the
   * range test. For example, "1.5" gives 1.5, while "3" or "" gives 0.5 plus a warning. It runs on
   * every edit and when the custom option is picked.
   */
  private void readCustomInterval() {
    float value = -1.0f;
    try {
      value = Float.parseFloat(customIntervalInput.getText().toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (value > 0 && value <= 2) {
      // The accepted value is kept as entered, including fractions such as 0.5 or 1.5.
      intervalSeconds = value;
    } else {
      intervalSeconds = 0.5f;
      f.a(this, "连拍仅支持设置2秒以内！",
          0);
    }
  }

  /**
   * Binds views, registers click, text and mode listeners and the camera callback. It ends by
   * checking every_two_seconds, whose listener branch sets intervalSeconds to 0.5, so the screen
   * opens in auto mode.
   */
  private void bindViews() {
    cameraView = (CameraView) findViewById(R.id.camera_view);

    finishText = (TextView) findViewById(R.id.camera_finish_tv);
    lookPictureText = (TextView) findViewById(R.id.look_picture_word_tv);

    RelativeLayout backIv = (RelativeLayout) findViewById(R.id.camera_back_lt);
    RelativeLayout mapRl = (RelativeLayout) findViewById(R.id.camera_map_rl);
    RelativeLayout explainIvRl = (RelativeLayout) findViewById(R.id.explain_iv_rl);

    lookPictureView = (ImageView) findViewById(R.id.lookPictureIv);
    takePhotoButton = (Button) findViewById(R.id.takePhoto);
    reportView = (ImageView) findViewById(R.id.camera_baocuo);
    autoPhotoContainer = (LinearLayout) findViewById(R.id.auto_photo_container);
    takePhotoModeGroup = (RadioGroup) findViewById(R.id.take_photo_modal);
    autoPhotoContainer.setVisibility(View.VISIBLE);
    customIntervalInput = (EditText) findViewById(R.id.custom_interval);
    customIntervalInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        readCustomInterval();
      }
    });

    reportView.setOnClickListener(this);
    mapRl.setOnClickListener(this);
    lookPictureView.setOnClickListener(this);
    takePhotoButton.setOnClickListener(this);
    finishText.setOnClickListener(this);
    backIv.setOnClickListener(this);
    explainIvRl.setOnClickListener(this);

    // Without this callback onPictureTaken would not reach saveCapturedPicture, and the gate would
    // stay closed after a shot.
    if (cameraView != null) {
      cameraView.addCallback(cameraCallback);
    }

    takePhotoModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
          // The custom option takes its interval from the text field at once and enables the field
          // for edits.
          case R.id.every_custom_seconds:
            readCustomInterval();
            takePhotoButton.setText(R.string.scan_street_start_auto_take_photo);
            customIntervalInput.setEnabled(true);
            break;
          case R.id.every_two_seconds:
            intervalSeconds = 0.5f;
            takePhotoButton.setText(R.string.scan_street_start_auto_take_photo);
            customIntervalInput.setEnabled(false);
            break;
          // Any other button selects single-shot mode: interval 0, any running auto capture
          // stopped, and the shutter label cleared.
          default:
            customIntervalInput.setEnabled(false);
            intervalSeconds = 0;
            stopAutoCapture();
            takePhotoButton.setText("");
            break;
        }
      }
    });

    takePhotoModeGroup.check(R.id.every_two_seconds);
  }

  /**
   * Does nothing if already running or if the interval is 0. Each tick fires only while the gate
   * is open. A tick with no camera or failing rules stops auto capture on the main thread. With an
   * interval of 0.5, the period is 500 ms and the first tick runs at once because the initial
   * delay is 0.
   */
  private void startAutoCapture() {
    if (autoCapturing || intervalSeconds == 0) {
      return;
    }
    wrongDirectionCount = 0;
    autoTakeTask = new Runnable() {
      @Override
      public void run() {
        // A tick that arrives while an earlier shot is still saving does nothing, so slow saves
        // drop ticks instead of queueing shots.
        if (canTakePicture) {
          if (cameraView != null && (locationDisabled || checkCaptureRules())) {
            canTakePicture = false;
            cameraView.takePicture();
          } else {
            // 相机不可用或拍摄规则未通过时停止连拍
            mainHandler.post(new Runnable() {
              @Override
              public void run() {
                stopAutoCapture();
              }
            });
          }
        }
      }
    };
    // Here the interval lies in (0, 2] s, which gives at most 2000 ms. A period of 0 would be
    // rejected by the executor, which is why startAutoCapture returns early when intervalSeconds
    // is 0 and the period is kept at least 1 ms.
    long timerInterval = Math.max(1L, (long) (intervalSeconds * 1000));
    if (autoTakeFuture == null) {
      autoTakeFuture = previewTimerExecutor
          .scheduleAtFixedRate(autoTakeTask, 0, timerInterval, TimeUnit.MILLISECONDS);
    }
    takePhotoButton.setText(R.string.scan_street_stop_auto_take_photo);
    takePhotoModeGroup.setEnabled(false);
    autoCapturing = true;
    f.a(this, "连拍已开始",
        0);
    return;
  }

  /**
   * Does nothing unless auto capture is running. cancel(true) may interrupt a running tick, and
   * the UI and flag are reset only when a future existed.
   */
  private void stopAutoCapture() {
    if (!autoCapturing) {
      return;
    }
    if (autoTakeFuture != null) {
      autoTakeFuture.cancel(true);
      autoTakeFuture = null;
      takePhotoButton.setText(R.string.scan_street_start_auto_take_photo);
      takePhotoModeGroup.setEnabled(true);
      autoCapturing = false;
      f.a(this, "连拍已停止",
          0);
    }
  }

  /**
   * Work is posted to the UI handler. The file is named after the current milliseconds in the
   * storage directory and saved with the current orientation. On success it is recorded through
   * saveStreetPhoto, shown as the preview, and the count label is updated. The gate reopens
   * whether the directory is missing, the save fails, it succeeds or it throws.
   */
  private void saveCapturedPicture(final byte[] imageBeans) {
    getUiHandler().post(new Runnable() {
      @Override
      public void run() {
        try {

          String SD_path = StorageUtil.getPhotoDir();

          if (TextUtils.isEmpty(SD_path)) {
            f.a(ScanStreetActivity.this,
                "打开相机失败.可能是存储卡不可用",
                0);
            canTakePicture = true;
            return;
          }

          String photoName = System.currentTimeMillis() + ".jpg";
          String photoPath = SD_path + photoName;
          boolean result = PhotoUtils
              .savePicture(imageBeans, photoPath, orientationHelper.getPictureOrientation());

          if (!TextUtils.isEmpty(photoPath) && result) {
            PhotoInfo info = PhotoUtils.getPhotoInfo(MapsInitializer
                .getContext(), photoPath);

            // Switches to the path from getPhotoInfo only when both its file path and original
            // path are non-empty; otherwise the saved path is kept.
            if (!TextUtils
                .isEmpty(info.getFilePath()) &&
                !TextUtils.isEmpty(info.getOriginalPath())) {
              photoPath = info.getFilePath();
            }

            saveStreetPhoto(photoPath);

            m.a(ScanStreetActivity.this).a(photoPath).e(R.mipmap
                .icon_holder_square).c(R.mipmap.icon_holder_square).a
                (lookPictureView);

            // Counts the rows after the insert, so the label includes the photo just saved.
            List<SweetStreet> thumbnails = PhotoDao.getStreets(taskId);

            if (thumbnails != null) {
              lookPictureText.setText("编辑(" + thumbnails.size() + ")");
              lookPictureText.setVisibility(View.VISIBLE);
            }
          } else {
            f.a(ScanStreetActivity.this,
                "拍照失败",
                0);
          }

          canTakePicture = true;
        } catch (Exception e) {
          e.printStackTrace();
          canTakePicture = true;
        }
      }
    });
  }

  /**
   * Returns true only if no photo is stored, the route is known, rule 101 exists, and the user is
   * beyond its threshold from both ends. As a side effect it picks the start and end: with
   * threshold 100, a first end 80 away keeps the route order, a last end 50 away reverses it, and
   * both ends 300 away sets nothing and returns true.
   */
  private boolean isNearStreetStart() {
    if (hasNoPhotos() && roadPoints != null && roadPoints.length > 0) {
      int startBefore = 100;
      RoadTaskRule rule = RuleUtils.getRule(this, "101");

      if (rule != null && rule.allowedMaxVal > 0) {
        startBefore = rule.allowedMaxVal;
      }
      if (rule != null) {
        Location location = RealTimeLocation.getInstance(this).getLocation();
        LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());

        RoadCoordinate roadStart = roadPoints[0];
        RoadCoordinate roadEnd = roadPoints[roadPoints.length - 1];

        double startDist = MapUtils
            .calculateLineDistance(myLocation, toLatLng(roadStart));
        double endDist = MapUtils.calculateLineDistance(myLocation, toLatLng(roadEnd));

        if (startDist <= startBefore) {
          startPoint = roadPoints[0];
          endPoint = roadPoints[roadPoints.length - 1];
        } else if (endDist <= startBefore) {
          startPoint = roadPoints[roadPoints.length - 1];
          endPoint = roadPoints[0];
        }

        if (startDist > startBefore && endDist > startBefore) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Measures against endPoint when it is set, otherwise against the nearer route end. Out of range
   * it still returns true unless rule 102 has action 2, and it warns and reports either way. With
   * a limit of 100 and endPoint 150 away, action 1 gives true and action 2 false. With no endPoint
   * and no route it returns false.
   */
  private boolean isWithinStreetRange() {
    Location location = RealTimeLocation.getInstance(this).getLocation();
    LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());

    RoadTaskRule rule = RuleUtils.getRule(this, "102");
    int maxEndRange = 100;

    if (rule != null && rule.allowedMaxVal > 0) {
      maxEndRange = rule.allowedMaxVal;
    }

    boolean inRange = false;
    if (endPoint != null) {
      double rangeDist = MapUtils.calculateLineDistance(myLocation, toLatLng(endPoint));
      if (rangeDist <= maxEndRange) {
        inRange = true;
      } else {
        if (rule == null || rule.action != 2) {
          inRange = true;
        }
        if (rule != null && !TextUtils.isEmpty(rule.warnMsg)) {
          showToast(rule.warnMsg);
        }

        if (rule != null) {
          // Reports the measured distance as the value.
          reportRuleViolation(rule.code, rule.allowedMinVal, rule.allowedMaxVal, rangeDist);
        }
      }
    } else if (roadPoints != null && roadPoints.length > 0) {
      RoadCoordinate roadStart = roadPoints[0];
      RoadCoordinate roadEnd = roadPoints[roadPoints.length - 1];

      double startDist = MapUtils
          .calculateLineDistance(myLocation, toLatLng(roadStart));
      double endDist = MapUtils.calculateLineDistance(myLocation, toLatLng(roadEnd));

      if (startDist <= maxEndRange || endDist <= maxEndRange) {
        inRange = true;
      } else {
        if (rule == null || rule.action != 2) {
          inRange = true;
        }
        if (rule != null && !TextUtils.isEmpty(rule.warnMsg)) {
          showToast(rule.warnMsg);
        }

        if (rule != null) {
          // Reports the smaller of the two end distances.
          reportRuleViolation(rule.code, rule.allowedMinVal, rule.allowedMaxVal, startDist > endDist
              ? endDist : startDist);
        }
      }
    }

    return inRange;
  }

  /**
   * Non-strict checks for auto capture, which runs on the executor thread, so toasts go through
   * runOnUiThread. The first photo is checked against the start threshold (rule 101); later photos
   * against the corridor (103) and spacing (201). Then comes direction (301), which blocks only
   * after repeated failures. A pass is reported only if no violation was reported.
   */
  private boolean checkCaptureRules() {
    Location location = RealTimeLocation.getInstance(this).getLocation();
    LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());

    boolean allowed = true;

    boolean needReport = true;
    if (hasNoPhotos()) {
      if (roadPoints != null && roadPoints.length > 0) {
        int startBefore = 100;
        final RoadTaskRule rule = RuleUtils.getRule(this, "101");

        if (rule != null && rule.allowedMaxVal > 0) {
          startBefore = rule.allowedMaxVal;
        }
        if (rule != null) {
          RoadCoordinate roadStart = roadPoints[0];
          RoadCoordinate roadEnd = roadPoints[roadPoints.length - 1];

          double startDist = MapUtils
              .calculateLineDistance(myLocation, toLatLng(roadStart));
          double endDist = MapUtils.calculateLineDistance(myLocation, toLatLng(roadEnd));

          if (startDist <= startBefore) {
            startPoint = roadPoints[0];
            endPoint = roadPoints[roadPoints.length - 1];
          } else if (endDist <= startBefore) {
            startPoint = roadPoints[roadPoints.length - 1];
            endPoint = roadPoints[0];
          }

          // Being far from both ends is a violation; the smaller end distance is reported, and the
          // shot is blocked only when the action is 2.
          if (startDist > startBefore && endDist > startBefore) {
            allowed = rule.action != 2;
            if (!TextUtils.isEmpty(rule.warnMsg)) {
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  showToast(rule.warnMsg);
                }
              });
            }
            reportRuleViolation(rule.code, rule.allowedMinVal, rule.allowedMaxVal,
                startDist > endDist ? endDist : startDist);
            needReport = false;
          }
        }
      }
    } else {
      final RoadTaskRule rule = RuleUtils.getRule(this, "103");
      int maxDist = 100;

      if (rule != null && rule.allowedMaxVal > 0) {
        maxDist = rule.allowedMaxVal;
      }

      // The 1E9 start lets the first segment set minDist. The loop stops at the first segment
      // closer than maxDist. A one-point route has no segments, so it always counts as out of the
      // corridor.
      double minDist = 1E9;
      boolean withinRange = false;
      if (roadPoints != null && roadPoints.length > 0) {
        for (int i = 0; i < roadPoints.length - 1; i++) {
          RoadCoordinate start = roadPoints[i];
          LatLng startPoint = new LatLng(CoordinateUtils.parseCoordinate(start.lat),
              CoordinateUtils.parseCoordinate(start.lng));
          RoadCoordinate end = roadPoints[i + 1];
          LatLng endPoint = new LatLng(CoordinateUtils.parseCoordinate(end.lat), CoordinateUtils
              .parseCoordinate(end.lng));
          double distance = GeoUtils.distanceToSegment(startPoint,
              endPoint, myLocation);

          if (distance < minDist) {
            minDist = distance;
          }
          if (distance < maxDist) {
            withinRange = true;
            break;
          }
        }
      }

      if (!withinRange) {
        // With no rule 103, the shot stays allowed but needReport is cleared, so neither a
        // violation nor a pass is logged.
        allowed = rule == null || rule.action != 2;
        if (rule != null && !TextUtils.isEmpty(rule.warnMsg)) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              showToast(rule.warnMsg);
            }
          });
        }

        if (rule != null) {
          reportRuleViolation(rule.code, rule.allowedMinVal, rule.allowedMaxVal, minDist);
        }
        needReport = false;
      }

      // Refreshes lastLocation from the latest stored photo before the spacing rule uses it.
      updateLocationFromStreet();

      if (allowed && lastLocation != null) { // 相邻两次拍摄的点位限制只在拍摄中的过程限制
        final RoadTaskRule rule2 = RuleUtils.getRule(this, "201");

        if (rule2 != null && rule2.allowedMaxVal > 0) {
          float pointDistance = MapUtils
              .calculateLineDistance(myLocation,
                  new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));

          // For example, with a limit of 20 and the last photo 35 away, the user is warned, 35 is
          // reported, and the shot is blocked only when the action is 2.
          if (pointDistance > rule2.allowedMaxVal) {
            if (!TextUtils.isEmpty(rule2.warnMsg)) {
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  showToast(rule2.warnMsg);
                }
              });
            }

            allowed = rule2.action != 2;
            reportRuleViolation(rule2.code, rule2.allowedMinVal, rule2.allowedMaxVal,
                pointDistance);

            needReport = false;
          }
        }
      }
    }

    if (allowed) {
      if (roadDirections != null && roadDirections.length > 0) {
        final RoadTaskRule directionRule = RuleUtils.getRule(this, "301");

        if (directionRule != null) {
          int index = 0;
          int min = directionRule.allowedMinVal;
          int max = directionRule.allowedMaxVal;

          // Equal min and max turn the direction check off.
          if (max == min) {
            allowed = true;
          } else {
            // Finds the direction sample nearest the user, looking only at indices 1 through
            // length-2; with fewer than three samples the index stays 0.
            double dist_fast = 100000000;

            for (int j = 1; j < roadDirections.length - 1; j++) {
              double dist = MapUtils.calculateLineDistance(myLocation, toLatLng
                  (roadDirections[j]));
              if (dist < dist_fast) {
                index = j;
                dist_fast = dist;
              }
            }

            if (!isDirectionInRange((int) roadDirections[index].angle, min, max)) {
              if (!TextUtils.isEmpty(directionRule.warnMsg)) {
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    showToast(directionRule.warnMsg);
                  }
                });
              }

              // A failure counts toward the limit; with the default of 2, the first miss only
              // warns and a second consecutive miss blocks when the action is 2.
              wrongDirectionCount += 1;
              if (directionRule.action == 2 && wrongDirectionCount >= maxDirectionFailCount) {
                allowed = false;
              }
              // The reported value is azimuth minus road angle, the opposite sign of the value
              // tested. For example, road 90 and azimuth 60 are tested as 30 but reported as -30.
              double angleDiff = orientationHelper.getAzimuth() - roadDirections[index].angle;
              reportRuleViolation(directionRule.code, directionRule.allowedMinVal, directionRule
                  .allowedMaxVal, angleDiff);

              needReport = false;
            } else {
              wrongDirectionCount = 0;
            }
          }
        }
      }
    }
    if (needReport) {
      reportRuleOk();
    }
    return allowed;
  }

  /**
   * Strict checks for a single shot, run on the UI thread, so toasts are shown directly. They
   * match checkCaptureRules, but add the tilt rule 302 before direction, and a failing blocking
   * direction rule blocks at once without counting.
   */
  private boolean checkCaptureRulesStrict() {
    Location location = RealTimeLocation.getInstance(this).getLocation();
    LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());

    boolean allowed = true;

    boolean needReport = true;
    if (hasNoPhotos()) {
      if (roadPoints != null && roadPoints.length > 0) {
        int startBefore = 100;
        RoadTaskRule rule = RuleUtils.getRule(this, "101");

        if (rule != null && rule.allowedMaxVal > 0) {
          startBefore = rule.allowedMaxVal;
        }
        if (rule != null) {
          RoadCoordinate roadStart = roadPoints[0];
          RoadCoordinate roadEnd = roadPoints[roadPoints.length - 1];

          double startDist = MapUtils
              .calculateLineDistance(myLocation, toLatLng(roadStart));
          double endDist = MapUtils.calculateLineDistance(myLocation, toLatLng(roadEnd));

          if (startDist <= startBefore) {
            startPoint = roadPoints[0];
            endPoint = roadPoints[roadPoints.length - 1];
          } else if (endDist <= startBefore) {
            startPoint = roadPoints[roadPoints.length - 1];
            endPoint = roadPoints[0];
          }

          if (startDist > startBefore && endDist > startBefore) {
            allowed = rule.action != 2;
            if (!TextUtils.isEmpty(rule.warnMsg)) {
              showToast(rule.warnMsg);
            }
            reportRuleViolation(rule.code, rule.allowedMinVal, rule.allowedMaxVal,
                startDist > endDist ? endDist : startDist);
            needReport = false;
          }
        }
      }
    } else {
      RoadTaskRule rule = RuleUtils.getRule(this, "103");
      int maxDist = 100;

      if (rule != null && rule.allowedMaxVal > 0) {
        maxDist = rule.allowedMaxVal;
      }

      double minDist = 1E9;
      boolean withinRange = false;
      if (roadPoints != null && roadPoints.length > 0) {
        for (int i = 0; i < roadPoints.length - 1; i++) {
          RoadCoordinate start = roadPoints[i];
          LatLng startPoint = new LatLng(CoordinateUtils.parseCoordinate(start.lat),
              CoordinateUtils.parseCoordinate(start.lng));
          RoadCoordinate end = roadPoints[i + 1];
          LatLng endPoint = new LatLng(CoordinateUtils.parseCoordinate(end.lat), CoordinateUtils
              .parseCoordinate(end.lng));
          double distance = GeoUtils.distanceToSegment(startPoint,
              endPoint, myLocation);

          if (distance < minDist) {
            minDist = distance;
          }
          if (distance < maxDist) {
            withinRange = true;
            break;
          }
        }
      }

      if (!withinRange) {
        allowed = rule == null || rule.action != 2;
        if (rule != null && !TextUtils.isEmpty(rule.warnMsg)) {
          showToast(rule.warnMsg);
        }

        if (rule != null) {
          reportRuleViolation(rule.code, rule.allowedMinVal, rule.allowedMaxVal, minDist);
        }
        needReport = false;
      }

      updateLocationFromStreet();

      if (allowed && lastLocation != null) { // 相邻两次拍摄的点位限制只在拍摄中的过程限制
        RoadTaskRule rule2 = RuleUtils.getRule(this, "201");

        if (rule2 != null && rule2.allowedMaxVal > 0) {
          float pointDistance = MapUtils
              .calculateLineDistance(myLocation,
                  new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));

          if (pointDistance > rule2.allowedMaxVal) {
            if (!TextUtils.isEmpty(rule2.warnMsg)) {
              showToast(rule2.warnMsg);
            }

            allowed = rule2.action != 2;
            reportRuleViolation(rule2.code, rule2.allowedMinVal, rule2.allowedMaxVal,
                pointDistance);

            needReport = false;
          }
        }
      }
    }

    if (allowed) {
      RoadTaskRule phoneRule = RuleUtils.getRule(this, "302");

      // Equal bounds turn the tilt check off; otherwise the tilt must lie strictly between them,
      // and its value is reported on failure.
      if (phoneRule != null && phoneRule.allowedMaxVal != phoneRule.allowedMinVal) {
        if (!isAngleInRange(phoneRule.allowedMinVal, (phoneRule.allowedMaxVal))) {
          if (!TextUtils.isEmpty(phoneRule.warnMsg)) {
            showToast(phoneRule.warnMsg);
          }

          if (phoneRule.action == 2) {
            allowed = false;
          }

          reportRuleViolation(phoneRule.code, phoneRule.allowedMinVal, phoneRule
              .allowedMaxVal, orientationHelper.getTiltAngle());
          needReport = false;
        }
      }
    }

    if (allowed) {
      if (roadDirections != null && roadDirections.length > 0) {
        RoadTaskRule directionRule = RuleUtils.getRule(this, "301");

        if (directionRule != null) {
          int index = 0;
          int min = directionRule.allowedMinVal;
          int max = directionRule.allowedMaxVal;

          if (max == min) {
            allowed = true;
          } else {
            double dist_fast = 100000000;

            for (int j = 1; j < roadDirections.length - 1; j++) {
              double dist = MapUtils.calculateLineDistance(myLocation, toLatLng
                  (roadDirections[j]));
              if (dist < dist_fast) {
                index = j;
                dist_fast = dist;
              }
            }

            // Unlike the auto-capture path, wrongDirectionCount is neither read nor updated here.
            if (!isDirectionInRange((int) roadDirections[index].angle, min, max)) {
              if (!TextUtils.isEmpty(directionRule.warnMsg)) {
                showToast(directionRule.warnMsg);
              }

              if (directionRule.action == 2) {
                allowed = false;
              }

              double angleDiff = orientationHelper.getAzimuth() - roadDirections[index].angle;
              reportRuleViolation(directionRule.code, directionRule.allowedMinVal, directionRule
                  .allowedMaxVal, angleDiff);

              needReport = false;
            }
          }
        }
      }
    }
    if (needReport) {
      reportRuleOk();
    }
    return allowed;
  }

  /**
   * Copies the latest stored photo's coordinates into lastLocation. On first use it starts from
   * RealTimeLocation's location and then overwrites the latitude and longitude. With no stored
   * photo, lastLocation is left as it was.
   */
  private void updateLocationFromStreet() {
    SweetStreet street = PhotoDao.getLatestStreet(taskId);
    if (street == null) {
      return;
    }
    if (lastLocation == null) {
      lastLocation = RealTimeLocation.getInstance(MapsInitializer.getContext()).getLocation();
    }
    lastLocation.setLatitude(street.getLatitude());
    lastLocation.setLongitude(street.getLongitude());
  }

  /**
   * Logs one click event with the rule code, user, task, allowed bounds and the measured value
   * under the gyroval key.
   */
  private void reportRuleViolation(String code, int min, int max, Object val) {
    Map<String, Object> val_LAB = new HashMap<>();
    Map<String, Object> custom = new HashMap<>();

    custom.put("rulecode", code);
    custom.put("user_id", LoginUtil.getInstance(MapsInitializer.getContext())
        .getUserId());

    custom.put("taskid", taskId);
    custom.put("allowedmaxval", max);
    custom.put("allowedminval", min);
    custom.put("gyroval", val);

    val_LAB.put("custom", custom);
    Statistics.getChannel("pdc").writeModelClick(AppUtil.generatePageInfoKey
            (this),
        "b_qxdpobqr", val_LAB, "c_lp78dpgi");
  }

  /**
   * Logs the same event with rule code "000" and no bounds to mark that every check passed.
   */
  private void reportRuleOk() {
    Map<String, Object> val_LAB = new HashMap<>();
    Map<String, Object> custom = new HashMap<>();
    custom.put("rulecode", "000");
    custom.put("user_id", LoginUtil.getInstance(MapsInitializer.getContext())
        .getUserId());

    custom.put("taskid", taskId);

    val_LAB.put("custom", custom);
    Statistics.getChannel("pdc").writeModelClick(AppUtil.generatePageInfoKey
            (this),
        "b_qxdpobqr", val_LAB, "c_lp78dpgi");
  }

  /**
   * Queries PhotoDao on each call and calls size() directly, so it relies on getStreets returning
   * a list rather than null.
   */
  private boolean hasNoPhotos() {
    List<SweetStreet> streets = PhotoDao.getStreets(taskId);
    return streets.size() <= 0;
  }

  /**
   * Builds a map point from the coordinate's lat and lng through CoordinateUtils.parseCoordinate.
   */
  private LatLng toLatLng(RoadCoordinate point) {
    RoadCoordinate car = point;
    return new LatLng(CoordinateUtils.parseCoordinate(car.lat), CoordinateUtils
        .parseCoordinate(car.lng));
  }

  /**
   * The progress dialog shown here is dismissed by taskDoneCallback on both of its paths.
   */
  private void submitTask() {
    showProgressDialog();
    TaskDoneRequest request = new TaskDoneRequest();
    request.taskId = taskId;
    MapiServiceHolder.getInstance(this).mapiService.exec(request.build(), taskDoneCallback);
  }

  /**
   * The first overload handles a response object and the second a SimpleMsg; when either argument
   * is null, a fixed network message is shown instead.
   */
  private o<TaskDoneRes> taskDoneCallback = new o<TaskDoneRes>() {
    @Override
    public void a(h<TaskDoneRes> request, final TaskDoneRes response) {
      dismissProgressDialog();
      if (response != null) {
        // A code of 0, or a message equal to the fixed text, counts as success. The status screen
        // opens, a TaskIdEvent with finished false is posted, the task is removed from
        // TaskDataHelper, and this screen closes.
        if (response.code == 0 || "任务已经保存成功".equals(response.msg)) {
          Intent taskIntent = new Intent(ScanStreetActivity.this,
              ShootingStatusActivity.class);
          taskIntent.putExtra("taskId", String.valueOf(taskId));
          taskIntent.putExtra("userTaskId", String.valueOf(response
              .userTaskId));
          startActivity(taskIntent);
          TaskIdEvent tie = new TaskIdEvent(taskId);
          tie.finished = false;
          tie.taskId = String.valueOf(taskId);
          tie.userTaskId = String.valueOf(response.userTaskId);
          EventBus.getDefault().post(tie);
          TaskDataHelper.removeTask(taskId);
          ScanStreetActivity.this.finish();
        } else {
          f.a(ScanStreetActivity.this,
              response.msg, 0);
        }
      } else {
        f.a(ScanStreetActivity.this,
            "网络不好，请稍后再试！", 0);
      }
    }

    @Override
    public void a(h<TaskDoneRes> request, SimpleMsg msg) {
      dismissProgressDialog();
      if (msg != null) {
        f.a(ScanStreetActivity.this, msg
            .d(), 0);
      } else {
        f.a(ScanStreetActivity.this,
            "网络不好，请稍后再试！", 0);
      }
    }
  };

  /**
   * Each new row's index is one more than the last row's, starting at 0; for example, a last index
   * of 4 gives 5. The row stores state -1, the current location, the time and the path, and is
   * then passed to SaveThumbnailIntentService.
   */
  private void saveStreetPhoto(String photoPath) {
    Location location = RealTimeLocation.getInstance(this).getLocation();
    List<SweetStreet> streetList = PhotoDao.getStreets(taskId);

    long index = 0;
    if (streetList != null && streetList.size() > 0) {
      SweetStreet last = streetList.get(streetList.size() - 1);
      index = last.getIndex() + 1;
    }

    final SweetStreet thumbnail;
    thumbnail = new SweetStreet();
    thumbnail.setTaskId(taskId);
    thumbnail.setState(-1);
    thumbnail.setLatitude(location.getLatitude());
    thumbnail.setLongitude(location.getLongitude());
    thumbnail.setTime(System.currentTimeMillis());
    thumbnail.setPath(photoPath);
    thumbnail.setIndex(index);
    thumbnail.setStreetName(streetName);
    thumbnail.setExtra("");
    PhotoDao.insert(thumbnail);

    Intent intent = new Intent(this,
        SaveThumbnailIntentService.class);
    intent.putExtra("thumbnail", thumbnail);
    startService(intent);
  }

  /**
   * Fetches the route with caching disabled. On code 0 with data it fills the route, the name and
   * the directions, then warns if the user is far from both ends. The failure callback does
   * nothing, which leaves the route null, so the route-based checks are skipped.
   */
  @SuppressWarnings("unchecked")
  private void loadStreetTask(int taskId) {
    StreetTaskRequest request = new StreetTaskRequest();
    request.taskId = taskId;
    request.cacheType = d.DISABLED;
    MapiServiceHolder.getInstance(this).mapiService.exec(request.build(), new o<StreetTaskRes>() {
      @Override
      public void a(h request, StreetTaskRes response) {
        if (response != null && response.code == 0 && response
            .data != null) {
          roadPoints = response.data.points;
          streetName = response.data.taskName;
          roadDirections = response.data.directions;

          if (isNearStreetStart()) {
            showToast("请前往扫街任务的任一起始点进行拍摄");
          }
        }
      }

      @Override
      public void a(h request, SimpleMsg msg) {

      }
    });
  }

  /**
   * Shows the latest photo and the count when photos exist; otherwise shows a placeholder colour
   * and a count of 0.
   */
  private void refreshPreview() {
    final List<SweetStreet> streets = PhotoDao.getStreets(taskId);
    if (streets != null && streets.size() > 0) {
      // Uses the last record in the list for the preview.
      SweetStreet lastStreet = streets.get(streets.size() - 1);
      String path = lastStreet.getPath();
      m.a(this).a(path).e(R.mipmap
          .icon_holder_square).c(R.mipmap.icon_holder_square).a(lookPictureView);
      lookPictureView.setVisibility(View.VISIBLE);

      lookPictureText.setText("编辑(" + streets.size() + ")");
      lookPictureText.setVisibility(View.VISIBLE);
    } else {
      lookPictureText.setText("编辑(0)");
      lookPictureView.setImageResource(R.color.color_55D8D8D8);
    }
  }

  /**
   * new Handler() binds to the looper of the thread that first calls this method.
   */
  private Handler getUiHandler() {
    if (uiHandler == null) {
      uiHandler = new Handler();
    }
    return uiHandler;
  }

  private CameraView.Callback cameraCallback = new CameraView.Callback() {
    @Override
    public void onCameraOpened(CameraView cameraView) {
      // Autofocus is turned on each time the camera opens, because onResume reopens it.
      cameraView.setAutoFocus(true);
    }

    @Override
    public void onCameraClosed(CameraView cameraView) {
    }

    @Override
    public void onCameraError(CameraView cameraView) {
    }

    @Override
    public void onPictureTaken(CameraView cameraView, final byte[] imageBeans) {
      saveCapturedPicture(imageBeans);
    }
  };

  private void showToast(String message) {
    f.a(this, message, 0);
  }

  /**
   * The camera angle is the road angle minus the azimuth, and it must lie strictly inside (min,
   * max); for example, 90 - 60 = 30 passes for (-45, 45).
   */
  private boolean isDirectionInRange(int roadAngle, int min, int max) {
    int cameraAngle = roadAngle - orientationHelper.getAzimuth();
    return (min < cameraAngle && cameraAngle < max);
  }

  /**
   * Reads the tilt twice and requires it to lie strictly inside (min, max).
   */
  private boolean isAngleInRange(int min, int max) {
    return (min < orientationHelper.getTiltAngle() && orientationHelper.getTiltAngle() < max);
  }
}
