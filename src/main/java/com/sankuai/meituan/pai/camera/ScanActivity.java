/*
 * Lets the user adjust the four corners of a photo in a SquareEditView and saves the
 * perspective-corrected result. The image path arrives as Intent data and is loaded into the
 * editor once the main queue first goes idle. Scan and perspective callbacks may come from other
 * threads, so they post UI changes through runOnUiThread. A successful correction is written as a
 * JPEG into the app's external pictures directory and returned with RESULT_CODE and the file URI,
 * while failures only show a toast. A one-time hint about corner placement is tracked in shared
 * preferences.
 */
package com.sankuai.meituan.pai.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dianping.camscanner.OnPerspectiveListener;
import com.dianping.camscanner.OnScanListener;
import com.dianping.camscanner.SquareEditView;
import com.sankuai.meituan.pai.util.DipAndPxUtils;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.util.Util;

import java.util.List;

public class ScanActivity extends BaseActivity implements OnPerspectiveListener, OnScanListener {

    public static final String TAG = ScanActivity.class.getSimpleName();
    /**
     * Preference file and key that record whether the first-use corner hint has been shown. A
     * missing key reads as true.
     */
    public static final String PREFS_NAME = "scanactivity_state_file";
    public static final String KEY_IS_NEW = "scanactivity_isnew";
    /**
     * The result code OptimizationCameraActivity checks for. With it, the result Intent's data
     * holds the saved corrected image path.
     */
    public static final int RESULT_CODE = 123;

    private SquareEditView squareEditView;
    private ProgressBar progressBar;

    /**
     * Resolved from the launching Intent's data in setupEditView. It stays null when no data was
     * passed.
     */
    String imagePath;

    /**
     * The app-specific external pictures directory, set in onCreate. onSuccess writes corrected
     * images here.
     */
    private String saveDir;


    /**
     * Runs from the idle handler in onCreate, so squareEditView is null until then. The OK
     * button's only action is attaching this activity as perspective listener.
     */
    private void setupEditView() {
        squareEditView = (SquareEditView) findViewById(R.id.id_se);
        findViewById(R.id.id_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                squareEditView.attachPerspectiveListener(ScanActivity.this);
            }
        });

        squareEditView.setCustomMagnifier(SquareEditView.MagnifierType.MAGNIFIER_TYPE_RECT);

        // Every size is given in dp and converted with DipAndPxUtils.dip2px. For example, 2 dp
        // sets the guide-line and magnifier border widths and 4 dp the corner stroke and radius.
        squareEditView.setStyle(SquareEditView.Style.createFromContext(this)
                .setMaskColor(Color.TRANSPARENT)
                .setGuideLineColor(Color.parseColor("#FF6633"))
                .setGuideLineWidth(DipAndPxUtils.dip2px(this, 2))
                .setCornerStrokeWidth(DipAndPxUtils.dip2px(this, 4))
                .setPointColor(Color.parseColor("#FF6633"))
                .setLineColor(Color.WHITE)
                .setCornerRadius(DipAndPxUtils.dip2px(this, 4))
                .setMagnifierType(SquareEditView.MagnifierType.MAGNIFIER_TYPE_CIRCLE)
                .setMagnifierSize(DipAndPxUtils.dip2px(this, 40))
                .setMagnifierBorderColor(Color.WHITE)
                .setCornersEnabled(true)
                .setMagnifierBorderWidth(DipAndPxUtils.dip2px(this, 2))
                .setMaskEnabled(false)
                .setLinesType(SquareEditView.LinesType.GAP)
                .setOffsetX(DipAndPxUtils.dip2px(this, 10))
                .setOffsetY(DipAndPxUtils.dip2px(this, 10))
                .setZoomFactor(3f));

        // Only with Intent data is an image loaded and this activity attached as scan listener.
        // Without data, the editor stays empty.
        if (getIntent().getData() != null) {
            imagePath = Util.getRealFilePath(ScanActivity.this, getIntent().getData());
            squareEditView.setDetectImage(imagePath);
            squareEditView.attachScanListener(ScanActivity.this);
        }

    }

    /**
     * The perspective and scan callbacks toggle the same id_loading view, always through
     * runOnUiThread so they work from any delivering thread.
     */
    @Override
    public void onPerspectiveFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.id_loading).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onPerspectiveStart(String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.id_loading).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Saves the corrected bitmap on whatever thread delivers this callback, then switches to the
     * UI thread to finish. targetPath repeats the name built from t, so t = 1234 gives
     * saveDir/1234.jpg. saved is true when Util.saveBitmap returns non-null. On failure only a
     * toast appears and the editor stays open.
     */
    @Override
    public void onSuccess(final String path, final Bitmap image) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

        long t = System.currentTimeMillis();
        final String targetPath = saveDir + "/" + t + ".jpg";
        final boolean saved = (Util.saveBitmap(saveDir, String.valueOf(t), image)) != null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (saved) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(targetPath));
                    setResult(RESULT_CODE, intent);
                    finish();
                } else {
                    Toast.makeText(ScanActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A perspective failure shows a toast on the UI thread without finishing, leaving the corners
     * editable.
     */
    @Override
    public void onError(String path, String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ScanActivity.this, "透视变换失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSuccess(String path, List<Point> points) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * A rectangle-detection failure shows a toast on the UI thread. The activity stays open and
     * the loading view is left as it is.
     */
    @Override
    public void onError(String path, List<Point> points, String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ScanActivity.this, "矩形检测失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.id_loading).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onScanStart(final String path) {
        //通知界面显示loading
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.id_loading).setVisibility(View.VISIBLE);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect);
        progressBar = (ProgressBar) findViewById(R.id.id_loading);

        // Computed before setupEditView can run, so saveDir is set before any onSuccess callback
        // builds a target path from it.
        saveDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();

        findViewById(R.id.id_choose_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Defers setupEditView until the main message queue first has no pending messages.
        // Returning false removes the idle handler, so setup runs exactly once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                setupEditView();
                return false;
            }
        });

        // The first-launch hint shows only while KEY_IS_NEW is missing or true. The key is then
        // set to false, so later launches skip the hint.
        if (getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean(KEY_IS_NEW, true)) {

            Toast t = Toast.makeText(this, "请保证4个端点在菜单图片的四个角上", Toast.LENGTH_SHORT);
            t.setGravity(Gravity.TOP, 0, 150);
            t.show();
            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(KEY_IS_NEW, false).apply();
        }
    }

    @Override
    protected void onDestroy() {
        // squareEditView can still be null if the idle handler never ran, hence the check.
        // Listeners are removed before release so that no further callbacks reach this destroyed
        // activity.
        super.onDestroy();
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();

        if (squareEditView != null) {
            squareEditView.removePerspectiveListener(this);
            squareEditView.removeScanListener(this);
            squareEditView.release();
        }
    }
}
