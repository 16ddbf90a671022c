/*
 * Runs a dialog step in which the user traces a path over an image that has been put back together
 * from shuffled strips. loadNineDiagram fetches captions, the shuffled image and a tip image, and
 * drawSplitImage reorders the strips into the TouchView. Touch events flow from TouchView into
 * onTouchAction, which uses the submitted flag to allow one submission per round. submitBehavior
 * packs the points, view geometry and timing into a builder, encrypts that with requestCode as the
 * key, and hands it to NineDiagramVerifyCallback together with this fragment, whose onYodaResponse
 * and onError then handle the outcome. Most recovery steps are delayed posts on one Handler:
 * clearing the trace, re-enabling touch, reloading the image or clearing submitted.
 */
package com.meituan.android.yoda.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.action.ConfirmFactory;
import com.meituan.android.yoda.bean.NineDiagramResult;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.callbacks.NineDiagramVerifyCallback;
import com.meituan.android.yoda.config.Strategy;
import com.meituan.android.yoda.config.launch.LaunchConfigEntrance;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.view.ImageTextView;
import com.meituan.android.yoda.widget.view.TouchView;
import com.meituan.android.yoda.xxtea.XXTEA;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class NineDiagramDialogFragment extends BaseDialogFragment implements IFragmentSwitchListener {

    /**
     * Inflated root, kept so that submitBehavior can send its screen position and size next to
     * those of the touch area.
     */
    private View rootView;

    /**
     * Shows the rebuilt image and records the finger trace; its motion list is what gets
     * submitted.
     */
    private TouchView touchView;

    private View dividerView;
    //验证成功时隐藏的标题
    private View titleView;
    //验证成功时显示的图文
    private ImageTextView verifySuccessImageView;

    private TextView captionPrefixView;

    private TextView captionPostfixView;

    private ImageView tipImageView;

    private View closeView;

    private NineDiagramResult result;

    private final int overtimeMillis = 3000;

    private final int defaultAngle = 90;

    /**
     * Traces with fewer points than this are rejected in submitBehavior before anything is sent.
     */
    private final int minMotionCount = 10;
    //抬起手指的次数
    private int moveCount = 0;

    //触摸区域在屏幕上的位置
    private int[] location = new int[2];

    /**
     * Created along with the fragment, so it runs on that thread's Looper; the retry, reset and
     * re-enable steps are posted here with delays of 1000 to 1500 ms.
     */
    private Handler handler = new Handler();

    /**
     * Start of the current press as recorded by touchView; at ACTION_UP, onTouchAction compares it
     * with the clock to enforce the 3000 ms limit.
     */
    private long downTime;

    /**
     * The request code travels in the arguments under "request_code", while the two listeners are
     * set straight on fields.
     */
    public static NineDiagramDialogFragment newInstance(String requestCode, IFragmentSwitchListener switchListener, IEventParamCallback<Integer> eventParamCallback) {
        NineDiagramDialogFragment fragment = new NineDiagramDialogFragment();
        fragment.switchListener = switchListener;
        fragment.eventParamCallback = eventParamCallback;
        Bundle args = new Bundle();
        args.putString("request_code", requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is created, for the theme to take effect.
        setStyle(STYLE_NORMAL, R.style.YodaAlertDialogStyle);
    }

    @Override
    public void onStart() {
        // Sizes the window to 300 by 400 dp before super.onStart shows the dialog; at density 2.0
        // that is 600 by 800 px. The decor background is made transparent so that only the
        // layout's content is drawn.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = (int) (dm.density * 300.0);
                layoutParams.height = (int) (dm.density * 400.0);
                window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
                window.setAttributes(layoutParams);
            }

        }
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.yoda_fragment_ninediagram, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View rootView) {
        this.rootView = rootView;
        touchView = rootView.findViewById(R.id.yoda_ninediagram_image);

        dividerView = rootView.findViewById(R.id.divider);
        titleView = rootView.findViewById(R.id.yoda_ninediagram_title);
        // The diagram request starts before the caption and tip views are looked up below, and its
        // success handler writes into those fields.
        loadNineDiagram();

        verifySuccessImageView = rootView.findViewById(R.id.verify_success_image_tv);
        BitmapDrawable verifySuccessDrawable = null;
        if (getContext() != null) {
            // setTint needs API 21, so on older versions the success icon keeps its own colours.
            verifySuccessDrawable = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.ninediagram_verify_success);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && verifySuccessDrawable != null) {
            verifySuccessDrawable.setTint(Utils.getColorSafe(R.color.yoda_img_tint_color));
        }

        // Drawables from the UI config replace the layout's defaults only when one is configured.
        Drawable dividerDrawable = UIConfigEntrance.getUiConfig().getDividerDrawable();
        if (dividerDrawable != null) {
            dividerView.setBackground(dividerDrawable);
        }

        if (getContext() != null && verifySuccessDrawable != null) {
            verifySuccessImageView.setContent(Utils.getStringSafe(R.string.yoda_ninediagram_verify_success), verifySuccessDrawable.getBitmap(), 0, 14);
        }
        // Every touch phase reported by the view is routed to onTouchAction.
        touchView.setListener(action -> onTouchAction(action));

        captionPrefixView = rootView.findViewById(R.id.yoda_ninediagram_caption_prefix);
        captionPostfixView = rootView.findViewById(R.id.yoda_ninediagram_caption_postfix);
        tipImageView = rootView.findViewById(R.id.yoda_ninediagram_tip_text);

        closeView = rootView.findViewById(R.id.yoda_ninediagram_close);
        Drawable closeDrawable = UIConfigEntrance.getUiConfig().getCloseDrawable();
        if (closeDrawable != null) {
            closeView.setBackground(closeDrawable);
        }

        closeView.setOnClickListener(v -> onCloseClick(v));

        // initTime is sent later through setTimes, paired with startTime, the moment of the first
        // touch.
        initTime = System.currentTimeMillis();
        touchView.setInitTime(initTime);

        int captionTextColor = UIConfigEntrance.getUiConfig().getTextColor();
        //未配置颜色时使用黑色
        if (captionTextColor == -1) {
            captionTextColor = Utils.getColorSafe(android.R.color.black);
        }
        captionPrefixView.setTextColor(captionTextColor);
        captionPostfixView.setTextColor(captionTextColor);
        verifySuccessImageView.setTextColor(captionTextColor);
    }
    //用于判断用户是否已经正常移动
    private boolean touchValid;

    /**
     * Once a trace has been submitted, every event is ignored until resetSubmitted clears the flag
     * after an error. DOWN records the press start; UP counts a lift, rejects presses longer than
     * 3000 ms and submits a valid trace; MOVE marks the trace valid unless the list holds 200
     * points.
     */
    private void onTouchAction(int action) {
        if (submitted) {
            return;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downTime = touchView.getmFirstDownTime();
                // startTime keeps its -1 sentinel until the first press and is never reset here,
                // so it records the first touch in the dialog, not the first touch of the current
                // round.
                if (startTime == -1) {
                    startTime = System.currentTimeMillis();
                }
                break;
            case MotionEvent.ACTION_UP:
                moveCount++;
                // Example: a press that starts at 10 000 ms and lifts at 13 500 ms gives 3500,
                // which is over the limit, so the trace is shown as failed and cleared after 1500
                // ms without being submitted.
                long pressedTime = System.currentTimeMillis() - downTime;
                if (pressedTime > 3000) {
                    Utils.showSnackbar(captionPrefixView, R.string.yoda_ninediagram_verify_overtime);
                    touchValid = false;
                    touchView.showFailure();
                    handler.postDelayed(() -> resetTouchOnTimeout(), 1500);
                }
                // Submission depends on touchValid as left by the latest MOVE or timeout; a lift
                // that exceeds the time limit never submits.
                if (touchValid) {
                    submitBehavior();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                List<TouchView.Point> motionList = touchView.getMotionList();
                // The check is for exactly 200 points; at that count the user is told to move
                // faster and the trace is marked invalid.
                if (motionList.size() == 200) {
                    Utils.showSnackbar(captionPrefixView, R.string.yoda_ninediagram_please_movefast);
                    touchValid = false;
                    break;
                }
                //越界的轨迹同样被视为有效
                touchValid = isOutOfBounds(motionList.get(motionList.size() - 1));
                touchValid = true;
                break;
            default:
                break;
        }
    }

    private void resetTouchOnTimeout() {
        touchView.reset();
    }

    private void onCloseClick(View v) {
        closeDialog();
    }

    /**
     * The bounds are inclusive: a point exactly at the width or height still counts as inside.
     */
    private boolean isOutOfBounds(TouchView.Point point) {
        return point.getX() < 0 || point.getX() > touchView.getWidth() || point.getY() < 0 || point.getY() > touchView.getHeight();
    }

    private long startTime = -1;

    private long initTime;

    //用于保证每一轮只提交一次
    private boolean submitted = false;

    /**
     * Touch is disabled before any check, so a second call while submitted leaves it disabled
     * until a response or error handler turns it back on. A short trace is rejected locally; the
     * view is reset and re-enabled after 1500 ms with submitted still false, so the user can try
     * again.
     */
    private void submitBehavior() {
        touchView.setTouchable(false);
        if (submitted) {
            return;
        }
        List<TouchView.Point> motionList = touchView.getMotionList();
        if (motionList.size() < minMotionCount) {
            Utils.showSnackbar(captionPrefixView, R.string.yoda_ninediagram_pease_moveslow);
            touchView.showFailure();
            handler.postDelayed(() -> resetTouchOnShortMotion(), 1500);
            handler.postDelayed(() -> enableTouch(), 1500);
            return;
        }
        // Set before the payload is built, so any later UP in this round is ignored by
        // onTouchAction.
        submitted = true;
        // Each row is one point: column 0 stays at 0.0 and columns 1 to 4 hold x, y, time and
        // pressure. A 12-point trace gives a 12 by 5 array.
        float[][] behavior = new float[motionList.size()][5];
        for (int i = 0; i < motionList.size(); i++) {
            TouchView.Point point = motionList.get(i);
            behavior[i][1] = point.getX();

            behavior[i][2] = point.getY();

            behavior[i][3] = point.getTime();

            behavior[i][4] = point.getPressure();

        }
        int[] rootLocation = new int[2];
        NineDiagramVerifyCallback.BehaviorBuilder builder = new NineDiagramVerifyCallback.BehaviorBuilder()
                .setMoveCount(moveCount).setTrace(behavior);
                // The screen position of touchView goes into the reused location array; the root's
                // position, both sizes and the two timestamps complete the payload.
                touchView.getLocationOnScreen(location);
        rootView.getLocationOnScreen(rootLocation);
        builder.setViewLocation(location[0], location[1]).setRootLocation(rootLocation[0], rootLocation[1])
                .setViewSize(touchView.getWidth(), touchView.getHeight())
                .setRootSize(rootView.getWidth(), rootView.getHeight())
                .setTimes(initTime, startTime);
        // The built behavior is encrypted with requestCode before it goes to the verify call.
        String encryptScene = XXTEA.encryptToBase64String(builder.build(), requestCode);
        // The encrypted string, the current action and this fragment go to the callback, which is
        // then run for requestCode.
        NineDiagramVerifyCallback callback = new NineDiagramVerifyCallback(getActivity(), NineDiagramDialogFragment.this, encryptScene,
                action);
        callback.execute(requestCode);
    }

    private void resetTouchOnShortMotion() {
        touchView.reset();
    }

    private void enableTouch() {
        touchView.setTouchable(true);
    }


    /**
     * Raw list from the last successful parse: index 0 is the Base64 puzzle image and index 1 the
     * Base64 tip image. It keeps its old value when a later parse returns null.
     */
    private List imageList = null;
    /**
     * 把图像切成条块，按给定顺序重新拼接后显示
     *
     * @param source 被打乱的图像
     * @param trace  切分方向、条块数量和各条块的目标位置
     */
    private void drawSplitImage(Bitmap source, int[] trace) {
        // Example for type 1 with height 300, count 3 and order 2, 3, 1: the strip at y 0 is drawn
        // at y 100, the strip at y 100 at y 200, and the strip at y 200 at y 0.
        int type = trace[0];
        int count = trace[1];
        int[] order = Arrays.copyOfRange(trace, 2, trace.length);
        int width = source.getWidth();
        int height = source.getHeight();
        // The target starts empty, so any type other than 1 or 2 shows a blank image. Because of
        // integer division, a height of 301 split into 3 strips leaves the last pixel row empty.
        Bitmap result = Bitmap.createBitmap(width, source.getHeight(), source.getConfig());
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        switch (type) {
            case 1:
                for (int i = 0; i < count; i++) {
                    Bitmap bitmap = Bitmap.createBitmap(source, 0, i * height / count, width, height / count);
                    canvas.drawBitmap(bitmap, 0, (order[i] - 1) * height / count, paint);
                    // Each slice can be recycled right after drawing because its pixels are
                    // already in the result bitmap.
                    bitmap.recycle();
                }
                break;
            case 2:
                for (int i = 0; i < count; i++) {
                    Bitmap bitmap = Bitmap.createBitmap(source, i * width / count, 0, width / count, height);
                    canvas.drawBitmap(bitmap, (order[i] - 1) * width / count, 0, paint);
                    bitmap.recycle();
                }
                break;
        }
        // Without a context the rebuilt bitmap is not shown.
        if (getContext() != null) {
            touchView.setImageDrawable(new BitmapDrawable(getContext().getResources(), result));
        }
    }

    @Override
    public void onYodaResponse(final String requestCode, final String result) {

        // On success the success text appears at once; after 1000 ms the trace is cleared and the
        // dialog dismissed. The dismiss listener attached below forwards the result to
        // switchListener and then removes itself. If there is no dialog at this point, this method
        // forwards nothing.
        showSuccessState();
        Handler h = new Handler(msg -> {
            touchView.reset();
            dismissDialog();
            return false;
        });
        h.sendEmptyMessageDelayed(0, 1000);
        DialogInterface.OnDismissListener dismissListener = dialog -> {
            if (switchListener != null) {
                switchListener.onYodaResponse(requestCode, result);
            }
            if (getDialog() != null) {
                getDialog().setOnDismissListener(null);
            }
        };
        if (getDialog() != null) {
            getDialog().setOnDismissListener(dismissListener);
        }
        // Touch comes back after 1500 ms, which is later than the 1000 ms dismissal.
        handler.postDelayed(() -> enableTouchAfterResponse(), 1500);
    }

    private void enableTouchAfterResponse() {
        touchView.setTouchable(true);
    }

    public void showSuccessState() {
        // Guards against a call made before initViews has found the views.
        if (null != titleView && null != verifySuccessImageView) {
            titleView.setVisibility(View.INVISIBLE);
            verifySuccessImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
        // handleError clears the trace after 1500 ms, and touch is re-enabled at the same delay;
        // submitted is cleared only in handleError's last branch.
        handleError(requestCode, error);
        handler.postDelayed(() -> enableTouchAfterError(), 1500);
    }

    private void enableTouchAfterError() {
        touchView.setTouchable(true);
    }

    private Bitmap decodeBase64Image(String imgSrc) {
        // Decodes with Base64.DEFAULT; BitmapFactory returns null when the bytes are not an image.
        byte[] image = Base64.decode(imgSrc, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    private void handleError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
        // Handles failures from both loading and verifying. The trace is cleared after 1500 ms in
        // every case; then the code either switches to another flow, ends the dialog for a
        // supported code, or retries locally.
        handler.postDelayed(() -> resetTouchAfterError(), 1500);
        // A requestCode on the error switches to another confirm flow after 300 ms. The current
        // requestCode is removed from Global, and the new code gets a CallerPackage with status 1
        // and the current action. If the activity is invalid, only the dialog closes.
        if (error.requestCode != null) {
            Handler h = new Handler(msg -> {
                if (!isActivityFinishing()) {
                    Global.remove(requestCode);
                    YodaResult yodaResult = new YodaResult();
                    yodaResult.status = 1;
                    yodaResult.data = new HashMap<>();
                    yodaResult.data.put("action", action);
                    CallerPackage callerPackage = new CallerPackage();
                    callerPackage.result = yodaResult;
                    Global.put(error.requestCode, callerPackage);
                    ConfirmFactory.createConfirm(1).show(LaunchConfigEntrance.getConfig().getMode(), error.requestCode, getActivity(), -1, switchListener, eventParamCallback);
                }
                dismissDialog();
                return false;
            });
            h.sendEmptyMessageDelayed(0, 300);
            return;
        }
        // Supported codes close the dialog after 200 ms, show the server's message and pass the
        // error on to switchListener.
        if (Strategy.isSupportedCode(error.code)) {
            handler.postDelayed(() -> {
                dismissDialog();
                Utils.showSnackbar(getActivity(), error.message);
                if (switchListener != null) {
                    switchListener.onError(requestCode, error);
                }
            }, 200);
        } else if (error.requestCode != null) {
            Handler h = new Handler(msg -> {
                if (!isActivityFinishing()) {
                    YodaResult yodaResult = new YodaResult();
                    yodaResult.status = 1;
                    yodaResult.data = new HashMap<>();
                    yodaResult.data.put("action", action);
                    CallerPackage callerPackage = new CallerPackage();
                    callerPackage.result = yodaResult;
                    Global.put(error.requestCode, callerPackage);
                    ConfirmFactory.createConfirm(1).show(LaunchConfigEntrance.getConfig().getMode(), error.requestCode, getActivity(), -1, switchListener, eventParamCallback);
                }
                dismissDialog();
                return false;
            });
            h.sendEmptyMessageDelayed(0, 300);
        } else {
            // Network-type errors only show a message and keep the current image. Other errors
            // mark the trace as failed and fetch a new diagram after 1000 ms. Because failures of
            // loadNineDiagram also land here, a load error in this branch schedules another load.
            if (Strategy.isSuccessError(error)) {
                Utils.showSnackbar(touchView, R.string.yoda_error_net);
            } else {
                touchView.showFailure();
                handler.postDelayed(() -> loadNineDiagram(), 1000);
                Utils.showSnackbar(touchView, error.message);
            }
            // Clearing submitted after 1000 ms is what lets onTouchAction and submitBehavior
            // accept a new trace.
            handler.postDelayed(() -> resetSubmitted(), 1000);
        }
    }

    /**
     * Closes the dialog without telling the caller of a cancel: the outcome goes on separately.
     */
    private void dismissDialog() {
        // dismissAllowingStateLoss still works after the state has been saved; while the activity
        // is finishing, nothing is dismissed.
        if (!isActivityFinishing()) {
            dismissAllowingStateLoss();
        }
    }

    private void resetTouchAfterError() {
        touchView.reset();
    }

    private void resetSubmitted() {
        submitted = false;
    }

    @Override
    int getVerifyType() {
        // Passed as the verify type argument of the diagram request in loadNineDiagram.
        return 103;
    }

    @Override
    void release() {
        // touchView stays null until onViewCreated has run.
        if (touchView != null) {
            touchView.release();
        }
    }

    @Override
    String getPageCid() {
        return "c_o5uz5nfk";
    }

    void loadNineDiagram() {
        // Requests a diagram for this action and requestCode, tagged with the class's simple name.
        // On success the captions come from the parsed result, and both Base64 images must be
        // non-empty before either one is shown. Failures go through handleError, just like verify
        // errors.
        NetworkHelper.getInstance().requestWithListener(getClass().getSimpleName(), getVerifyType(), action, requestCode, "0", null, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult response) {
                NineDiagramResult nineDiagramResult = NineDiagramResult.parse(response);
                if (nineDiagramResult != null) {
                    imageList = nineDiagramResult.images;
                    captionPrefixView.setText(nineDiagramResult.captions[0]);
                    captionPostfixView.setText(nineDiagramResult.captions[1]);
                }
                if (imageList != null) {
                    String src = (String) imageList.get(0);
                    String tip = (String) imageList.get(1);
                    // If parsing returns null but an earlier list exists, only the tip image from
                    // that list is shown again.
                    if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(tip)) {
                        if (nineDiagramResult != null) {
                            drawSplitImage(decodeBase64Image(src), nineDiagramResult.trace);
                        }
                        tipImageView.setImageBitmap(decodeBase64Image(tip));
                    }
                }

            }

            @Override
            public void onError(String requestCode, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                handleError(requestCode, error);
            }
        });
    }

}
