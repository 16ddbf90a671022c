/*
 * Runs a face-verification screen. It opens the shared camera into the layout's container, adds a
 * FAQ link styled from UI config, and arms a 30-second timeout that offers retry or cancel, while
 * handleUnsupported shows a loading state and then reports an error to the host. When the camera
 * layer calls onBitmapReady, each frame is uploaded on a four-thread pool. The file names and face
 * geometry are then XXTEA-encrypted and sent through verify, whose outcome reaches the switch
 * listener through dialogs and snackbars. Lifecycle methods pair camera open and close, screen
 * brightness and statistics page events, coordinated by the flags cameraOpened, dialogShowing and
 * webViewShowing.
 */
package com.meituan.android.yoda.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.facedetection.algo.FaceLivenessDet;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.S3Parameter;
import com.meituan.android.yoda.callbacks.IActivityLifecycleController;
import com.meituan.android.yoda.config.Strategy;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.fragment.face.FaceDetectorWrapperSingleTon;
import com.meituan.android.yoda.interfaces.IActivityLifecycleCallback;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.model.FaceDetectionInfo;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.CatMonitorUtil;
import com.meituan.android.yoda.util.FaceDetUtils;
import com.meituan.android.yoda.util.OpenDetailPageUtil;
import com.meituan.android.yoda.util.PerformanceUtil;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.tool.CameraManager;
import com.meituan.android.yoda.widget.view.CommonDialog;
import com.meituan.android.yoda.xxtea.XXTEA;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸扫描子界面
 */
public class FaceDetectionLoginFragment extends BaseFragment implements IActivityLifecycleCallback, CameraManager.IDetection {
    /**
     * Builder for the verify error, retry and handleError dialogs; it is created in onCreate, so
     * it is null only before then.
     */
    CommonDialog.Builder dialogBuilder;
    CameraManager cameraManager;
    /**
     * Statistics payloads: customParams gets its base fields in onCreate and is nested under key
     * custom in pageParams; report paths copy both maps before adding duration, so the shared maps
     * keep only the base fields.
     */
    Map<String, Object> pageParams = new HashMap<>();
    Map<String, Object> customParams = new HashMap<>();
    /**
     * Counts frames whose upload succeeded, after at most one retry, in the current onBitmapReady
     * batch; it is read into the upload report and then reset to 0.
     */
    AtomicInteger successCount = new AtomicInteger(0);
    /**
     * Upload target and form credentials; while null, onBitmapReady and uploadVideo do nothing.
     */
    private S3Parameter s3Parameter;
    private int cameraWidth;
    /**
     * Preview height derived from screenWidth in initCamera.
     */
    private int previewHeight;
    private ViewGroup container;
    /**
     * Delay before the timeout dialog, and also the base of the upload wait: 30000 + 71000 =
     * 101000 ms.
     */
    private static final long TIMEOUT_MILLIS = 30000;
    /**
     * Four-thread pool shared by frame and video uploads; it is shut down in onDestroy.
     */
    private ExecutorService uploadExecutor;
    /**
     * Main-looper handler created in onViewCreated; handleUnsupported, cancelTimeout and the
     * delayed success callback all use it, so they need the view to have been created.
     */
    Handler mainHandler;
    View loadingMask = null;
    SnackbarBuilder loadingSnackbar = null;
    @Nullable
    private NegativeListener negativeListener;
    @Nullable
    private ConfirmListener confirmListener;
    /**
     * Pending timeout; cancelTimeout and releaseCamera set it to null, so the next
     * handleUnsupported builds a fresh one.
     */
    @Nullable
    private DialogRunnable timeoutRunnable;
    private CommonDialog dialog;
    private IActivityLifecycleController lifecycleController;
    private TextView faqView;
    private JSONObject uiConfig;
    long startTime;
    private int screenWidth;
    /**
     * True from a successful openCamera in onResume until releaseCamera; it lets releaseCamera run
     * twice harmlessly and lets onResume close a camera left open.
     */
    private boolean cameraOpened = false;
    private CountDownLatch uploadLatch;
    /**
     * Brightness saved by setScreenBrightness just before it overwrites the window value.
     */
    private float originalBrightness;
    /**
     * Middle part of video upload file names.
     */
    private int fileIndex;

    /**
     * Posted on the main handler TIMEOUT_MILLIS after handleUnsupported. If a builder dialog such
     * as a verify error is already up, it only drops the timeout. Otherwise it stops the preview,
     * shows a retry or cancel dialog and logs a timeout event with the camera parameters.
     */
    private class DialogRunnable implements Runnable {
        @Override
        public void run() {
            if (dialogBuilder != null && dialogBuilder.getDialog() != null && dialogBuilder.isShowing()) {
                cancelTimeout();
                return;
            }
            if (cameraManager != null) {
                cameraManager.stopPreview();
            }
            if (getActivity() != null) {
                View view = View.inflate(getActivity(), R.layout.yoda_common_dialog_layout, null);
                // The layout view is inflated on each run; an existing dialog is dismissed and
                // reused, otherwise a new 200 by 200 dialog is built around the new view.
                if (dialog != null) {
                    dialog.dismiss();
                } else {
                    dialog = new CommonDialog(getActivity(), 200, 200, view, R.style.dialog);
                }

                // Outside taps can't close it, so the user has to choose retry or cancel.
                dialog.setCanceledOnTouchOutside(false);
                ((TextView) view.findViewById(R.id.title)).setText(R.string.yoda_face_verify_over_time_title);
                ((TextView) view.findViewById(R.id.message)).setText(R.string.yoda_face_verify_over_time_message);

                confirmListener = new ConfirmListener(dialog);
                negativeListener = new NegativeListener(dialog);
                TextView confirmBtn = view.findViewById(R.id.confirm);
                confirmBtn.setText(R.string.yoda_face_verify_retry);
                confirmBtn.setTextSize(17);
                confirmBtn.setOnClickListener(confirmListener);

                TextView cancelBtn = view.findViewById(R.id.cancel);
                // cancelTitle comes from UI config or the default set in onViewCreated.
                cancelBtn.setText(cancelTitle);
                cancelBtn.setTextSize(17);
                cancelBtn.setOnClickListener(negativeListener);
                dialog.show();
                // Marks a dialog as waiting so onResume won't restart the flow behind it.
                dialogShowing = true;

                long duration = System.currentTimeMillis() - startTime;
                // Copies keep duration and paraList out of the shared statistics maps.
                Map<String, Object> _customParams = new HashMap<>(customParams);
                Map<String, Object> _pageParams = new HashMap<>(pageParams);
                _pageParams.put("custom", _customParams);
                try {
                    // paraList goes through JSONObject's map constructor; any failure just leaves
                    // the key out.
                    _customParams.put("paraList", new JSONObject(cameraManager.paraList));
                } catch (Exception e) {

                }
                _customParams.put("duration", duration);

                Statistics.getChannel("techportal").writeModelView(AppUtil.generatePageInfoKey(FaceDetectionLoginFragment.this), "b_k9lvxzrc", _pageParams, "c_qbkemhd7");
                // Cleared after reporting so the next report carries only new entries.
                cameraManager.paraList.clear();
            }
        }

    }

    /**
     * Retry button on the timeout dialog: closes it and restarts through handleUnsupported, which
     * arms a new timeout.
     */
    private class ConfirmListener implements View.OnClickListener {
        private Dialog dialog;

        public ConfirmListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            dialogShowing = false;
            handleUnsupported();
        }
    }

    /**
     * Cancel button on the timeout dialog: closes it and reports cancellation for this requestCode
     * to the host.
     */
    private class NegativeListener implements View.OnClickListener {
        private Dialog dialog;

        public NegativeListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            dialogShowing = false;
            switchListener.onCancel(requestCode);
        }
    }

    /**
     * Button labels that onViewCreated replaces from the UI config keys cancelActionTitle and
     * errorActionTitle, falling back to these defaults when a key is missing or unreadable.
     */
    String cancelTitle = "返回";
    String errorTitle = "退出";

    /**
     * Hook called from onDetach; empty here.
     */
    void onDetached() {

    }

    /**
     * Face type hook for subclasses; 0 here.
     */
    protected int getFaceType() {
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests the camera with code 100, the code onRequestPermissionsResult checks; until it
        // is granted, onResume skips opening the camera.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 100);
        }
        // Base fields that every statistics event here inherits through pageParams.
        customParams.put("requestCode", requestCode);
        customParams.put("action", getAction());
        customParams.put("yodaVersion", Utils.getVersion());
        customParams.put("method", getVerifyType());
        pageParams.put("custom", customParams);
        uploadExecutor = Jarvis.newFixedThreadPool("det_upload_thread",4);
        dialogBuilder = new CommonDialog.Builder(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_face_detection_sub_fragment2, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainHandler = new Handler(Looper.getMainLooper());
        container = view.findViewById(R.id.container);
        uiConfig = UIConfigEntrance.getUiConfig().getUIConfig();
        // A config color may leave out the hash, so FE8C00 becomes #FE8C00; an unparsable value
        // throws IllegalArgumentException and the background falls back to white. Without the key,
        // the layout's own background stays.
        if (uiConfig != null && uiConfig.has("backgroundColor")) {
            try {
                String colorStr = uiConfig.getString("backgroundColor");
                if (!colorStr.startsWith("#")) {
                    colorStr = "#" + colorStr;
                }
                int color = Color.parseColor(colorStr);
                container.setBackgroundColor(color);
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
                container.setBackgroundColor(Color.WHITE);
            }
        }
        // Read failures fall back to the same default as a missing key.
        if (uiConfig != null && uiConfig.has("cancelActionTitle")) {
            try {
                cancelTitle = uiConfig.getString("cancelActionTitle");
            } catch (Exception e) {
                cancelTitle = "返回";
            }
        } else {
            cancelTitle = "返回";
        }
        if (uiConfig != null && uiConfig.has("errorActionTitle")) {
            try {
                errorTitle = uiConfig.getString("errorActionTitle");
            } catch (Exception e) {
                errorTitle = "退出";
            }
        } else {
            errorTitle = "退出";

        }
        // initCamera reads the screen width from the attached activity, so it runs once the view
        // exists.
        initCamera();
    }

    /**
     * dialogShowing is true while a timeout, retry or error dialog waits for the user, and
     * onResume checks it before restarting the flow; webViewShowing tracks the FAQ page pushed by
     * showFaqPage.
     */
    boolean dialogShowing = false;
    boolean webViewShowing = false;

    @Override
    public boolean onBackPressed() {
        // Pops the FAQ page and consumes the back press; returning false lets the host handle it.
        if (webViewShowing) {
            getActivity().getSupportFragmentManager().popBackStack();
            webViewShowing = false;
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 100 from onCreate is handled, and only a denial of the first requested
        // permission. Both rationale branches show the same dialog leading the user to the app's
        // detail page; if building it throws, a snackbar with the request message appears instead.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                    try {
                        String title = Utils.getStringSafe(R.string.yoda_face_verify_permission_request_title);
                        String message = Utils.getStringSafe(R.string.yoda_face_verify_permission_request_message);
                        String confirm = Utils.getStringSafe(R.string.yoda_face_verify_permission_request_positive_text);
                        String cancel = Utils.getStringSafe(R.string.yoda_face_verify_permission_request_negative_text);
                        OpenDetailPageUtil.showOpenDetailPageDialog(getActivity(), title, message, confirm, cancel);
                    } catch (Exception ignored) {
                        Utils.showSnackbar(getActivity(), getActivity().getString(R.string.yoda_face_verify_permission_request_message));
                    }
                } else {
                    try {
                        String title = Utils.getStringSafe(R.string.yoda_face_verify_permission_request_title);
                        String message = Utils.getStringSafe(R.string.yoda_face_verify_permission_request_message);
                        String confirm = Utils.getStringSafe(R.string.yoda_face_verify_permission_request_positive_text);
                        String cancel = Utils.getStringSafe(R.string.yoda_face_verify_permission_request_negative_text);
                        OpenDetailPageUtil.showOpenDetailPageDialog(getActivity(), title, message, confirm, cancel);
                    } catch (Exception ignored) {
                        Utils.showSnackbar(getActivity(), getActivity().getString(R.string.yoda_face_verify_permission_request_message));
                    }
                }
            }
        }
    }

    /**
     * Takes the shared CameraManager, sizes the preview at 16:9 from the screen width and hands
     * the manager the shared detector after initializing it with this context. Example: a width of
     * 1080 gives 1080 * 16 / 9 = 1920.
     */
    private void initCamera() {
        cameraManager = CameraManager.getInstance();
        screenWidth = getActivity ().getWindowManager().getDefaultDisplay().getWidth();
        previewHeight = (int) (screenWidth * 16 / 9f);//按 16:9 计算预览高度
        FaceLivenessDet det = FaceDetectorWrapperSingleTon.getInstance().getDetector();
        // A null detector skips init and is passed on as null.
        if(det != null)
            det.init(getContext());
        cameraManager.setFaceLivenessDet(det);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FaceLivenessDet det = FaceDetectorWrapperSingleTon.getInstance().getDetector();
        if(det != null)
            det.release();
        uploadExecutor.shutdown();
        if (dialog != null) {
            dialog.dismiss();
        }
        mainHandler.removeCallbacks(timeoutRunnable);
        if (loadingSnackbar != null) {
            loadingSnackbar.dismiss();
        }
    }

    String getFragmentName() {
        return getClass().getSimpleName();
    }


    @Override
    int getVerifyType() {
        return 108;
    }

    @Override
    String getPageCid() {
        return "c_qbkemhd7";
    }

    @Override
    protected void onVisibilityChanged(boolean isVisibleToUser) {
        // Checks isVisible() rather than the argument; while hidden, the pending timeout is
        // dropped so no dialog appears off screen.
        if (!isVisible()) {
            cancelTimeout();
        }
    }

    /**
     * Parses a comma-separated list, so "1,2,3" gives {1, 2, 3}; null or empty input gives null,
     * and a part that isn't a plain integer, such as " 2", throws NumberFormatException.
     */
    private int[] parseIntArray(String tmp) {
        if (TextUtils.isEmpty(tmp)) {
            return null;
        }
        String[] split = tmp.split(",");
        int[] result = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            result[i] = Integer.parseInt(split[i]);
        }
        return result;
    }

    /**
     * Clears the content root's background, stacks a full-size blank view above every other child
     * and shows an indefinite snackbar with a rotating icon. The color #CD111111 is near-black at
     * alpha 0xCD, about 80 percent opaque. Any exception is swallowed, leaving whatever was
     * already added.
     */
    protected void showLoading() {
        try {
            ViewGroup rootView = (ViewGroup) container.getRootView().findViewById(android.R.id.content);
            rootView.setBackground(null);
            loadingMask = new View(getActivity());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.addView(loadingMask, rootView.getChildCount(), lp);
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageDrawable(com.meituan.android.yoda.util.Utils.getDrawableSafe(R.drawable.yoda_dialog_ios_anim_rotation));
            imageView.setLayoutParams(new ViewGroup.LayoutParams((int) Utils.dpToPx(40), (int) Utils.dpToPx(40)));
            loadingSnackbar = new SnackbarBuilder(container, "数据加载中", SnackbarBuilder.LENGTH_INDEFINITE);
            loadingSnackbar.setTextSize(20).addIconAbove(imageView).setBackgroundColor(Color.parseColor("#CD111111")).show();
        } catch (Exception e) {

        }
    }

    /**
     * Undoes showLoading: removes the mask from the content root and dismisses the snackbar,
     * guarding each step against nulls or exceptions.
     */
    protected void hideLoading() {
        if (container != null) {
            if (container.getRootView() != null) {
                ViewGroup rootView = (ViewGroup) container.getRootView().findViewById(android.R.id.content);
                if (rootView != null) {
                    rootView.removeView(loadingMask);
                }
            }
        }

        if (loadingSnackbar != null) {
            try {
                loadingSnackbar.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Indefinite success snackbar with a check icon; it is skipped when the fragment is detached.
     */
    final void showSuccessSnackbar(String msg) {
        if (getActivity() != null) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageDrawable(com.meituan.android.yoda.util.Utils.getDrawableSafe(R.drawable.yoda_face_login_verify_success));
            imageView.setLayoutParams(new ViewGroup.LayoutParams((int) Utils.dpToPx(40), (int) Utils.dpToPx(40)));
            new SnackbarBuilder(container, msg, SnackbarBuilder.LENGTH_INDEFINITE)
                    .setTextSize(20).addIconAbove(imageView).setBackgroundColor(Color.parseColor("#CD111111")).show();
        }
    }

    /**
     * Restarts the flow. It replaces any pending timeout with a new one due in 30000 ms and shows
     * the loading overlay. It then shows a snackbar saying the simplified build doesn't support
     * face operations and, 500 ms later, reports error -1 to the host.
     */
    final void handleUnsupported() {
        cancelTimeout();
        if (timeoutRunnable == null) {
            timeoutRunnable = new DialogRunnable();
        }
        mainHandler.postDelayed(timeoutRunnable, TIMEOUT_MILLIS);
        showLoading();
        CallerPackage responseInfoPackage = Global.get(requestCode);
        boolean needReadLegal = false;
        try {
            if (responseInfoPackage.result.data.containsKey("needReadLegalProvision")) {
                needReadLegal = (Boolean) responseInfoPackage.result.data.get("needReadLegalProvision");
            }
        } catch (Exception e) {
        }
        final HashMap<String, Object> params = new HashMap<>();
        boolean showFaceGuide = true;
        JSONObject jsonObject = UIConfigEntrance.getUiConfig().getUIConfig();
        if (jsonObject != null && jsonObject.has("ignoreFaceGuide")) {
            try {
                showFaceGuide = !jsonObject.getBoolean("ignoreFaceGuide");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (showFaceGuide) {
            params.put("readLegalProvision", needReadLegal ? "1" : "0");

        }
        Utils.showSnackbar(getActivity(), "简化版不支持人脸操作");

        // Deferred so the snackbar is on screen before the host receives the error.
        runDelayed(() ->{

            reportUnsupportedError();
        }, 500);

    }

    /**
     * Sends error code -1 with the unsupported message for this requestCode; nothing happens when
     * no listener is set.
     */
    final void reportUnsupportedError(){
        if(switchListener != null){
            switchListener.onError(requestCode, new Error(-1,"简化版不支持人脸操作"));
        }
    }

    @Override
    public void onResume() {
        // Logs the page view, raises brightness to full and registers this fragment as the
        // camera's detection callback; every other step runs only when camera permission is
        // granted.
        String bid = AppUtil.generatePageInfoKey(this);
        Statistics.getChannel("techportal").writePageView(bid, "c_qbkemhd7", pageParams);
        super.onResume();
        setScreenBrightness(1.0f);
        cameraManager.setIDetection(FaceDetectionLoginFragment.this);
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                // A camera still open from an earlier resume is closed before it is reopened at
                // screenWidth by previewHeight.
                if (cameraOpened) {
                    releaseCamera();
                }
                cameraManager.openCamera(getContext(), container, screenWidth, previewHeight);

                // A new FAQ link view is built on each resume.
                faqView = new TextView(getContext());
                try {
                    // Each config key is optional and an unreadable value keeps its default: text
                    // 人脸验证遇到问题, color #FE8C00 and 14 sp. Any other failure, such as a bad color
                    // string, resets all three.
                    if (uiConfig != null && uiConfig.has("faceFaqShowFaqEntry")) {
                        faqView.setVisibility(uiConfig.getBoolean("faceFaqShowFaqEntry") ? View.VISIBLE : View.GONE);
                    }
                    if (uiConfig != null && uiConfig.has("faceFaqActionTitle")) {
                        String btnTitle = "人脸验证遇到问题";
                        try {
                            btnTitle = uiConfig.getString("faceFaqActionTitle");
                        } catch (JSONException e) {
                        }
                        faqView.setText(btnTitle);
                    } else {
                        faqView.setText("人脸验证遇到问题");
                    }
                    if (uiConfig != null && uiConfig.has("faceFaqActionTitleColor")) {
                        String colorStr = "#FE8C00";
                        try {
                            colorStr = uiConfig.getString("faceFaqActionTitleColor");
                        } catch (JSONException e) {
                        }
                        if (!colorStr.startsWith("#")) {
                            colorStr = "#" + colorStr;
                        }
                        faqView.setTextColor(Color.parseColor(colorStr));
                    } else {
                        faqView.setTextColor(Color.parseColor("#FE8C00"));
                    }
                    if (uiConfig != null && uiConfig.has("faceFaqActionTitleFontSize")) {
                        int fontSize = 14;
                        try {
                            fontSize = uiConfig.getInt("faceFaqActionTitleFontSize");
                        } catch (Exception e) {
                        }
                        faqView.setTextSize(fontSize);
                    } else {
                        faqView.setTextSize(14);
                    }
                } catch (Exception e) {
                    faqView.setText("人脸验证遇到问题");
                    faqView.setTextSize(14);
                    faqView.setTextColor(Color.parseColor("#FE8C00"));
                }
                // Anchored bottom-center, 60 dp above the container's bottom edge.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
                lp.bottomMargin = Utils.dpToPxCeil(60);
                lp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
                faqView.setLayoutParams(lp);
                faqView.setOnClickListener(FaceDetectionLoginFragment.this::onFaqClick);
                // Adding the view is deferred to a later main-loop pass.
                container.post(()-> addFaqView());
                // Reached only when openCamera and the FAQ setup didn't throw; otherwise
                // cameraOpened stays false and releaseCamera skips closing.
                cameraOpened = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When a dialog is already waiting for the user, the flow isn't restarted behind it.
            if (dialogShowing) {
                return;
            }
            handleUnsupported();

        }
    }

    private void onFaqClick(View v) {
        showFaqPage();
    }

    final void addFaqView(){
        container.addView(faqView);
    }

    /**
     * Saves the current window brightness, then applies the given one; onResume passes 1.0, and
     * onPause passes the saved value back, which restores it.
     */
    private void setScreenBrightness(float value) {

        Activity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            originalBrightness = params.screenBrightness;
            params.screenBrightness = value;
            window.setAttributes(params);
        }
    }

    @Override
    public void onPause() {
        String bid = AppUtil.generatePageInfoKey(this);
        Statistics.getChannel("techportal").writePageDisappear(bid, "c_qbkemhd7", pageParams);
        releaseCamera();
        super.onPause();
        setScreenBrightness(originalBrightness);

    }

    /**
     * Closes the camera once per open, guarded by cameraOpened; it also drops the pending timeout
     * and the dialog listeners, so the next handleUnsupported builds a new runnable.
     */
    private void releaseCamera() {
        if (!cameraOpened) {
            return;
        }
        cameraOpened = false;
        try {
            mainHandler.removeCallbacks(timeoutRunnable);
            confirmListener = null;
            negativeListener = null;
            timeoutRunnable = null;
            cameraManager.closeCamera(container);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IActivityLifecycleController) {
            lifecycleController = (IActivityLifecycleController) context;
            lifecycleController.setLifecycleCallback(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onDetached();
    }

    @Override
    public void onFileReady(File outputFile) {
        uploadVideo(outputFile);
    }

    private void uploadVideo(File outputFile) {
        // Nothing is uploaded unless video recording is enabled, upload parameters are set and the
        // file exists.
        if (!cameraManager.videoRecord) {
            return;
        }
        if (s3Parameter == null || outputFile == null || !outputFile.exists()) {
            return;
        }
        // Name is requestCode, fileIndex and the current millis, so requestCode "abc" with
        // fileIndex 0 gives abc_0_<millis>.mp4, stored under dir plus videorecord/.
        String filename = requestCode + "_" + fileIndex + "_" + System.currentTimeMillis() + ".mp4";
        final HashMap<String, String> authParams = new HashMap<>();
        // Each form field is sent only when its parameter is non-empty.
        if (!TextUtils.isEmpty(s3Parameter.dir)) {
            authParams.put("key", s3Parameter.dir + "videorecord/" + filename);
        }

        if (!TextUtils.isEmpty(s3Parameter.accessid)) {
            authParams.put("AWSAccessKeyId", s3Parameter.accessid);
        }

        if (!TextUtils.isEmpty(s3Parameter.policy)) {
            authParams.put("policy", s3Parameter.policy);
        }

        if (!TextUtils.isEmpty(s3Parameter.signature)) {
            authParams.put("signature", s3Parameter.signature);
        }
        final File finalFile = outputFile;
        // The upload runs on the pool, off the calling thread.
        uploadExecutor.submit(() -> {
            FaceDetectionLoginFragment.this.uploadFile(authParams, filename, finalFile);
        });
    }

    /**
     * Posts the file to the upload URL and then deletes it, whether the post returned true or
     * false; if post throws, the delete is skipped and only the stack trace is printed.
     */
    private void uploadFile(HashMap<String, String> authParams, String filename, File finalFile) {
        try {
            boolean post = FaceDetUtils.post(s3Parameter.url, null, authParams, filename, finalFile);
            finalFile.delete();

            Log.d("yoda","isSuccess :"+post);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated2(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onSuccess() {
        cancelTimeout();
        long duration = System.currentTimeMillis() - startTime;
        Map<String, Object> _customParams = new HashMap<>(customParams);


        try {
            _customParams.put("paralist", new JSONObject(cameraManager.paraList));
        } catch (Exception e) {

        }

        Map<String, Object> _pageParams = new HashMap<>(pageParams);

        _customParams.put("duration", duration);
        _pageParams.put("custom", _customParams);
        String bid = AppUtil.generatePageInfoKey(this);
        Statistics.getChannel("techportal").writeModelView(bid, "b_ok3mff22", _pageParams, "c_qbkemhd7");
        showLoading();
        if (cameraManager != null && cameraManager.paraList != null) {
            cameraManager.paraList.clear();
        }
    }

    private void cancelTimeout() {
        // Removes the pending timeout and forgets it, so the next handleUnsupported builds a new
        // runnable.
        mainHandler.removeCallbacks(timeoutRunnable);
        timeoutRunnable = null;
    }

    @Override
    public void onBitmapReady(Bitmap[] frames, FaceDetectionInfo[] infos) {
        Log.d("jdoe_yoda","onBitmapReady: processing end, start upload s3,time = "+System.currentTimeMillis()+",thread="+Thread.currentThread().getName());
        // The latch counts 3, one per expected frame upload.
        uploadLatch = new CountDownLatch(3);
        final String bid = AppUtil.generatePageInfoKey(this);
        final String[] filenames = new String[frames.length];
        if (s3Parameter != null) {
            try {
                Statistics.getChannel("techportal").writeModelClick(bid, "b_36l7haza", pageParams, "c_qbkemhd7");

                final JsonArray events = new JsonArray();
                long uploadStartMillis = System.currentTimeMillis();
                for (int i = 0; i < filenames.length; i++) {
                    // Example name: v0-<millis>-0.jpeg for the first frame.
                    filenames[i] = "v0-" + System.currentTimeMillis() + "-" + i+".jpeg";
                    UploadTask task = new UploadTask(filenames[i], i, frames[i], s3Parameter, uploadLatch, events);
                    uploadExecutor.submit(task);
                }
                Gson gson = new Gson();
                HashMap<String, String> requestData = new HashMap<>();
                // File names go out as a JSON array, XXTEA-encrypted with requestCode as the key
                // and Base64-encoded under key face.
                String filenames_encrypted = gson.toJson(filenames);
                filenames_encrypted = XXTEA.encryptToBase64String(filenames_encrypted,requestCode);
                requestData.put("face",filenames_encrypted);

                JsonArray infoJson = new JsonArray();
                // Geometry for the first three frames: name, face rect and landmarks scaled by
                // 0.6, so infos needs at least three entries. Example: a rect with left 100, top
                // 200, right 400, bottom 600 gives x 100, y 200, w 300, h 400.
                for(int i =0;i<3;i++){
                    JsonObject infoItem = new JsonObject();
                    JsonObject rectItem = new JsonObject();
                    JsonArray keyPoints = new JsonArray();
                    infoItem.addProperty("name",filenames[i]);
                    Rect rect = infos[i].rect;
                    rectItem.addProperty("x",rect.left);
                    rectItem.addProperty("y",rect.top);
                    rectItem.addProperty("w",rect.width());
                    rectItem.addProperty("h",rect.height());
                    infoItem.add("rect",rectItem);
                    Point[] scaledLandmarks = infos[i].getScaledLandmarks(0.6f);
                    for(int j = 0;j<scaledLandmarks.length;j++){
                        JsonObject pointItem = new JsonObject();
                        pointItem.addProperty("x",scaledLandmarks[j].x);
                        pointItem.addProperty("y",scaledLandmarks[j].y);
                        keyPoints.add(pointItem);
                    }
                    infoItem.add("key_points",keyPoints);
                    infoJson.add(infoItem);
                }
                String json =  gson.toJson(infoJson);
                Log.d("extraInfo",json);
                json = XXTEA.encryptToBase64String(json,requestCode);
                requestData.put("extraInfo",json);
                // Waits until three tasks count down or 101000 ms pass; the await result isn't
                // checked, so verify proceeds either way.
                uploadLatch.await(TIMEOUT_MILLIS + 71000, TimeUnit.MILLISECONDS);
                long uploadEndMillis = System.currentTimeMillis();
                JsonObject object = new JsonObject();
                object.addProperty("duration",uploadEndMillis-uploadStartMillis);
                // statues carries successCount; details is the per-frame list, copied under the
                // same lock the tasks use, or the text none success when no task has recorded yet.
                object.addProperty("statues",successCount.get());
                JsonArray eventsCopy = new JsonArray();
                synchronized (events) {
                    eventsCopy.addAll(events);
                }
                if(eventsCopy.size() == 0){
                    object.addProperty("details","none success");
                }else{
                    object.add("details",eventsCopy);
                }
                Log.d("jdoe_yoda","uploadCost = "+eventsCopy.toString());
                object.addProperty("action",getAction());
                object.addProperty("type",getVerifyType());
                CatMonitorUtil.report("yoda_image_upload",object);
                // Reset so the next batch counts from zero.
                successCount.set(0);

                final long currentTimeMillis = System.currentTimeMillis();
                // Each callback hides the loading overlay before it acts.
                verify(requestData, new IFragmentSwitchListener() {
                    @Override
                    public void onFragmentSwitch(String fragmentTag, int fragmentId, @Nullable Bundle arg) {
                        hideLoading();
                        if (switchListener != null) {
                            switchListener.onFragmentSwitch(fragmentTag, fragmentId, arg);
                        }
                    }

                    @Override
                    public void onNextVerifyMethod(String fragmentTag, int fragmentId, @Nullable Bundle arg) {
                        hideLoading();
                        if (switchListener != null) {
                            switchListener.onNextVerifyMethod(fragmentTag, fragmentId, arg);
                        }
                    }

                    @Override
                    public void onYodaResponse(String action, String response) {
                        Log.d("jdoe_yoda","onYodaResponse: verify success, cost = "+(System.currentTimeMillis() - currentTimeMillis));
                        Statistics.getChannel("techportal").writeModelView(bid, "b_usqw4ety", pageParams, "c_qbkemhd7");
                        long _duration = PerformanceUtil.getElapsedTime();
                        Map<String, Object> _pageParams = new HashMap<>(pageParams);
                        Map<String, Object> _customParams = new HashMap<>(customParams);
                        _customParams.put("duration", _duration);
                        _customParams.put("requestCode", requestCode);
                        _customParams.put("action", getAction());
                        _customParams.put("yodaVersion", Utils.getVersion());
                        _customParams.put("method", getVerifyType());
                        _pageParams.put("custom", _customParams);
                        Statistics.getChannel("techportal").writeSystemCheck(bid, "b_ht1sxyz4", _pageParams, "c_qbkemhd7");
                        hideLoading();
                        showSuccessSnackbar("核验成功");
                        mainHandler.postDelayed(() -> notifyYodaResponse(action, response), 2000);

                    }

                    private void notifyYodaResponse(String action, String response) {
                        if (switchListener != null) {
                            switchListener.onYodaResponse(action, response);
                        }
                    }

                    @Override
                    public void onCancel(String action) {
                        hideLoading();
                        switchListener.onCancel(action);
                    }


                    @Override
                    public void onError(String action, Error error) {
                        long _duration = PerformanceUtil.getElapsedTime();
                        Map<String, Object> _pageParams = new HashMap<>(pageParams);
                        Map<String, Object> _customParams = new HashMap<>(customParams);
                        _customParams.put("duration", _duration);
                        _customParams.put("requestCode", requestCode);
                        _customParams.put("action", getAction());
                        _customParams.put("yodaVersion", Utils.getVersion());
                        _customParams.put("method", getVerifyType());
                        _pageParams.put("custom", _customParams);
                        Statistics.getChannel("techportal").writeSystemCheck(bid, "b_ht1sxyz4", _pageParams, "c_qbkemhd7");
                        hideLoading();
                        if (isRetryableError(action, error)) {
                            dialogShowing = true;
                            if (dialogBuilder != null) {
                                if (dialogBuilder.isShowing()) {
                                    dialogBuilder.dismiss();
                                }
                                dialogBuilder
                                        .setMessage(error.message, 17).setTitleVisibility(View.GONE)
                                        .setPositiveButton("再试一次", 17, v -> onRetryClick(v))
                                        .setNegativeButton(cancelTitle, 17, v -> onCancelClick(action, v))
                                        .show();
                            }
                        } else if (handleError(action, error, true)) {
                            return;
                        } else {
                            dialogShowing = true;
                            if (dialogBuilder != null) {
                                if (dialogBuilder.isShowing()) {
                                    dialogBuilder.dismiss();
                                }
                                error.YODErrorUserInteractionKey = 1;//标记为用户交互错误
                                dialogBuilder
                                        .setMessage(error.message, 17).setTitleVisibility(View.GONE)
                                        .setNegativeButton(errorTitle, 17, v -> onErrorCancelClick(action, error, v))
                                        .setSingleButton()
                                        .show();
                            }
                        }

                    }

                    void onRetryClick(View view) {
                        // Retry runs as a posted main-thread task.
                        mainHandler.post(() -> retryDetection());
                    }

                    // Closes the dialog, stops the preview and restarts the flow through
                    // handleUnsupported.
                    void retryDetection() {
                        dialogBuilder.dismiss();
                        dialogShowing = false;
                        cameraManager.stopPreview();
                        handleUnsupported();
                    }

                    // Cancel from the retry dialog reports cancellation with the verify action.
                    private void onCancelClick(String action, View view) {
                        dialogBuilder.dismiss();
                        dialogShowing = false;
                        switchListener.onCancel(action);
                    }

                    private void onErrorCancelClick(String action, Error error, View view) {
                        dialogBuilder.dismiss();
                        dialogShowing = false;
                        if (switchListener != null) {
                            switchListener.onError(action, error);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads one frame under fileName, retrying once when the first post returns false. Its
     * finally block adds index, status and duration to the shared array under that array's lock
     * and counts the latch down, so a failed or throwing task still releases the waiter.
     */
    private class UploadTask implements Runnable{
        String fileName;
        Bitmap bitmap;
        CountDownLatch latch;
        ByteArrayOutputStream outputStream = null;
        S3Parameter s3Param;
        final JsonArray resultArray;
        int index = 0;

        public UploadTask(String fileName, int index, Bitmap bitmap, S3Parameter s3Parameter, CountDownLatch latch, JsonArray array) {
            this.fileName = fileName;
            this.bitmap = bitmap;
            this.latch = latch;
            this.outputStream = new ByteArrayOutputStream();
            this.s3Param = s3Parameter;
            resultArray = array;
            this.index = index;

        }

        @Override
        public void run() {
            long start = 0;
            long end = 0;
            boolean file_upload_status = false;

            try {
                if (s3Param != null) {
                        final HashMap<String, String> authParams = new HashMap<>();
                        // Form fields match uploadVideo's, except that the key is dir plus
                        // fileName with no subfolder.
                        if (!TextUtils.isEmpty(s3Param.dir)) {
                            authParams.put("key", s3Param.dir + fileName);
                        }

                        if (!TextUtils.isEmpty(s3Param.accessid)) {
                            authParams.put("AWSAccessKeyId", s3Param.accessid);
                        }

                        if (!TextUtils.isEmpty(s3Param.policy)) {
                            authParams.put("policy", s3Param.policy);
                        }

                        if (!TextUtils.isEmpty(s3Param.signature)) {
                            authParams.put("signature", s3Param.signature);
                        }

                        start = System.currentTimeMillis();
                        boolean success = FaceDetUtils.post(s3Param.url, null, authParams, fileName, bitmap);
                        // 首次上传失败时重试一次
                        if(!success){
                            file_upload_status = FaceDetUtils.post(s3Param.url, null, authParams, fileName, bitmap);
                        }else{
                            file_upload_status = true;
                        }
                        if(file_upload_status){
                            successCount.incrementAndGet();
                        }
                        end = System.currentTimeMillis();


                }
            } catch (Exception e) {
                // After an exception both times are zeroed so the recorded duration is 0, and a
                // failure event is logged.
                start = 0;
                end = 0;
                Statistics.getChannel("techportal").writeModelView(AppUtil.generatePageInfoKey(FaceDetectionLoginFragment.this), "b_techportal_sftain21_mv", pageParams, "c_qbkemhd7");
            } finally {
                // Example: start 1000, end 1350 gives 350 ms.
                int duration = (int)(end - start);
                JsonObject object = new JsonObject();
                object.addProperty("index",index);
                if(file_upload_status){
                    object.addProperty("status",1);
                }else{
                    object.addProperty("status",0);
                }
                object.addProperty("duration",duration);
                synchronized (resultArray) {
                    resultArray.add(object);
                }
                latch.countDown();
            }
        }
    }

    @Override
    protected boolean handleError(final String actionType, @Nullable Error error, final boolean newPage) {
        if (error != null && switchListener != null) {
            if (Strategy.isSupportedCodeForCategory(error.code, requestCode)) {
                error.YODErrorUserInteractionKey = 1;//标记为用户交互错误
                dialogShowing = true;
                if (dialogBuilder != null) {
                    if (dialogBuilder.isShowing()) {
                        dialogBuilder.dismiss();
                    }
                    dialogBuilder
                            .setMessage(error.message, 17).setTitleVisibility(View.GONE)
                            .setNegativeButton(errorTitle, 17, v -> onErrorDialogConfirm(actionType, error, v))
                            .setSingleButton()
                            .show();
                }
                return true;
            } else {
                if (!newPage) {
                    super.handleError(actionType, error, newPage);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Closes the error dialog, clears dialogShowing and forwards the error to the host.
     */
    private void onErrorDialogConfirm(String actionType, Error error, View v) {
        dialogBuilder.dismiss();
        dialogShowing = false;
        if (switchListener != null) {
            switchListener.onError(actionType, error);
        }
    }

    /**
     * Retryable only for a non-null error that Strategy.isSuccessError accepts.
     */
    protected boolean isRetryableError(String actionType, @Nullable Error error) {
        return error != null && Strategy.isSuccessError(error);
    }


    /**
     * Hook for subclasses; empty here.
     */
    protected void onErrorHandled(Error error) {

    }

    /**
     * Drops the timeout so no dialog fires over the FAQ page, takes the URL from the config key
     * faceFaqActionRef when present, and sets webViewShowing for onBackPressed. Any exception is
     * swallowed.
     */
    private void showFaqPage() {
        try {
            cancelTimeout();
            Bundle bundle = new Bundle();
            String faqURL = "https://static.example/v1/bucket/yoda-resources/face/faceHelp.html";
            if (uiConfig != null && uiConfig.has("faceFaqActionRef")) {
                try {
                    faqURL = uiConfig.getString("faceFaqActionRef");
                } catch (JSONException e) {
                }
            }
            bundle.putString("wenview_url", faqURL);
            YodaWebViewFragment fragment = new YodaWebViewFragment();
            fragment.setArguments(bundle);
            webViewShowing = true;
            // Replaces the activity root with the web page and adds it to the back stack, which
            // onBackPressed pops.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.yoda_activity_rootView, fragment).addToBackStack(null).commit();
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityAttached(Activity activity) {
    }

    @Override
    public void onRequestPermissionsResult2(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Routes the controller's permission result into the same handling as the fragment's own.
        onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {

    }


}
