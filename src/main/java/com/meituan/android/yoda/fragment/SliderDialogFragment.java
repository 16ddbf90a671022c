/*
 * Runs a slider check in a dialog: the user drags a block along a track, and once the finger has
 * travelled slipLength past its press point the gesture data is packed, encrypted and sent for
 * verification. OnBlockTouthListener turns touch events into one trail of points per press, keeps
 * the three newest trails in a queue, moves the block and widens the progress bar as the finger
 * moves. On unlock it spins a loading icon and runs SliderVerifyCallback with this fragment as the
 * receiver. That callback returns through onYodaResponse or onError, which show success, hand off
 * to a confirm flow, forward to switchListener, or reset the slider for another try. The fragment
 * and the listener share unlocked, dragging, startTime, downTime and the block's first screen
 * position.
 */
package com.meituan.android.yoda.fragment;

import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.action.ConfirmFactory;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.callbacks.SliderVerifyCallback;
import com.meituan.android.yoda.config.Strategy;
import com.meituan.android.yoda.config.launch.LaunchConfigEntrance;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.util.BitmapUtil;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.xxtea.XXTEA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public final class SliderDialogFragment extends BaseDialogFragment implements IFragmentSwitchListener {

    //世界坐标x
    private float blockScreenX;
    //世界坐标y
    private float blockScreenY;
    /**
     * Read from dimension resources in initSliderParams and sent only as the zone size in the
     * behaviour payload.
     */
    private float sliderLength;
    private float sliderHeight;
    /**
     * Created in the constructor without a Looper, so it posts to the constructing thread's
     * looper; it runs the delayed error steps and the post-unlock submission.
     */
    private Handler handler;

    private ImageView blockView;
    private TextView greenBlockView;
    private ImageView loadingView;
    private TextView windowText;

    //是否滑动完成
    private boolean unlocked = false;
    /**
     * Set in initSliderParams; every trail point stores milliseconds elapsed since this value, and
     * it is sent as the start timestamp.
     */
    private long startTime;
    //拖动滑块总长度
    private float slipLength;
    private boolean dragging;
    /**
     * True only when the configured title splits into exactly two parts; the success and failure
     * texts are then also written onto the progress bar.
     */
    private boolean hasSplitText = false;
    private OnBlockTouthListener touchListener;

    //第一次按下滑块的时间
    private long downTime;

    public SliderDialogFragment() {
        dragging = false;
        handler = new Handler();
    }

    /**
     * requestCode goes into the arguments bundle under "request_code", while the two listeners are
     * assigned straight onto fields.
     */
    public static SliderDialogFragment newInstance(String requestCode, IFragmentSwitchListener switchListener,
            IEventParamCallback<Integer> callback) {
        SliderDialogFragment sliderDialogFragment = new SliderDialogFragment();
        sliderDialogFragment.switchListener = switchListener;
        sliderDialogFragment.eventParamCallback = callback;
        Bundle args = new Bundle();
        args.putString("request_code", requestCode);
        sliderDialogFragment.setArguments(args);
        return sliderDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, so only the theme is customized.
        setStyle(0, R.style.YodaAlertDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_slider, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        blockView = (ImageView) view.findViewById(R.id.yoda_slider_block);
        loadBlockDrawable();
        windowText = (TextView) view.findViewById(R.id.yoda_slider_window_text);
        // A title is split on "-": "A-B" puts "A" in the main text and "B" in the second text and
        // hides the arrow and lock, while "A-B-C" yields three parts, so only "A" is shown and the
        // arrow stays.
        if (UIConfigEntrance.getUiConfig().getSlideDialogTitle() != null) {
            String[] tips = UIConfigEntrance.getUiConfig().getSlideDialogTitle().split("-");
            windowText.setText(tips[0]);
            if (tips.length == 2) {
                TextView windowText1 = (TextView) view.findViewById(R.id.yoda_slider_window_text1);
                windowText1.setVisibility(View.VISIBLE);
                windowText1.setText(tips[1]);
                view.findViewById(R.id.yoda_slider_window_arrow).setVisibility(View.GONE);
                view.findViewById(R.id.yoda_slider_window_lock).setVisibility(View.GONE);
                hasSplitText = true;
            }
        }
        greenBlockView = (TextView) view.findViewById(R.id.yoda_slider_window_green_block);
        Drawable slideColorDrawable = UIConfigEntrance.getUiConfig().getSlideProgressDrawable();
        if (slideColorDrawable != null) {
            greenBlockView.setBackground(slideColorDrawable);
        }
        loadingView = (ImageView) view.findViewById(R.id.yoda_slider_loading);
        view.findViewById(R.id.yoda_slider_window_close).setOnClickListener(v -> onCloseClick(v));
        // Must come after blockView is looked up, because it attaches the touch listener to that
        // view.
        initSliderParams();
    }


    private void onCloseClick(View view) {
        closeDialog();
    }

    private void onVerifyError(com.meituan.android.yoda.retrofit.Error error, String requestCode) {
        hideProgress();
        Utils.showSnackbar(getActivity(), error.message);
        if (switchListener != null) {
            switchListener.onError(requestCode, error);
        }
    }

    /**
     * Returning false lets the Handler fall through to its own handleMessage, which does nothing
     * for a plain Handler.
     */
    private boolean onSuccessTimeout(Message msg) {
        hideProgress();
        return false;
    }

    /**
     * Two paths: an error carrying its own requestCode switches to a confirm flow after 300 ms;
     * otherwise the failure image and text are shown, then codes Strategy supports go to
     * onVerifyError after 200 ms, and any other code shows a snackbar and resets the slider after
     * 300 ms so the user can drag again.
     */
    @Override
    public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
        loadingView.setVisibility(View.GONE);
        if (error.requestCode != null) {
            // A fresh Handler whose callback handles the message, so the shared handler field is
            // not used for this delay.
            final Handler handler = new Handler(msg -> handleConfirmRequired(error, msg));
            handler.sendEmptyMessageDelayed(0, 300L);
        } else {
            Drawable errorDrawable = UIConfigEntrance.getUiConfig().getSlideFailedDrawable();
            if (errorDrawable != null) {
                blockView.setImageDrawable(errorDrawable);
            } else {
                blockView.setImageResource(R.drawable.yoda_slider_failed);
            }
            if (hasSplitText) {
                greenBlockView.setText(R.string.yoda_slider_failed);
            }
            windowText.setText(R.string.yoda_slider_failed);
            if (Strategy.isSupportedCode(error.code)) {
                handler.postDelayed(() -> {
                    onVerifyError(error, requestCode);
                }, 200L);
            } else {
                Utils.showSnackbar(windowText, error.message);
                handler.postDelayed(() -> {
                    restoreAfterFailure();
                }, 300L);
            }
        }
    }

    /**
     * Success is shown at once, the progress is hidden 500 ms later, and the token is passed on to
     * switchListener if one is set.
     */
    @Override
    public void onYodaResponse(String requestCode, String token) {
        showSuccessState();
        //延时隐藏loading
        final Handler handler = new Handler(msg -> onSuccessTimeout(msg));
        handler.sendEmptyMessageDelayed(0, 500L);
        if (switchListener != null) {
            switchListener.onYodaResponse(requestCode, token);
        }
    }

    @Override
    int getVerifyType() {
        return 71;
    }

    @Override
    String getPageCid() {
        return "c_o5uz5nfk";
    }

    /**
     * While the activity is alive, drops the Global entry for the current requestCode and stores,
     * under the error's requestCode, a result with status 1 and the current action before showing
     * confirm type 1. The progress is hidden in both cases, and returning false leaves the message
     * to the Handler's no-op default.
     */
    private boolean handleConfirmRequired(com.meituan.android.yoda.retrofit.Error error, Message msg) {
        if (!isActivityFinishing()) {
            Global.remove(requestCode);
            YodaResult yodaResult = new YodaResult();
            yodaResult.status = 1;
            yodaResult.data = new HashMap<>();
            yodaResult.data.put("action", action);
            CallerPackage callerPackage = new CallerPackage();
            callerPackage.result = yodaResult;
            Global.put(error.requestCode, callerPackage);
            ConfirmFactory.createConfirm(1)
                    .show(LaunchConfigEntrance.getConfig().getMode(), error.requestCode,
                            getActivity(), -1, switchListener, eventParamCallback);
        }
        hideProgress();
        return false;
    }

    /**
     * Cancels the view animations and the endlessly repeating loading animator, removing its
     * update listeners so no further rotation reaches loadingView, then drops the touch listener.
     */
    @Override
    void release() {
        if (blockView != null) {
            blockView.clearAnimation();
        }
        if (greenBlockView != null) {
            greenBlockView.clearAnimation();
        }
        if (loadingView != null) {
            loadingView.clearAnimation();
        }
        if (touchListener != null) {
            if (touchListener.loadingAnimator != null) {
                touchListener.loadingAnimator.cancel();
                touchListener.loadingAnimator.removeAllUpdateListeners();
                touchListener.loadingAnimator = null;
            }
            touchListener = null;
        }
    }

    /**
     * slipLength is the horizontal distance the finger must cover from its press point before
     * unlock fires.
     */
    private void initSliderParams() {
        //滑块拖动事件触发区域
        startTime = System.currentTimeMillis();
        slipLength = Utils.getDimension2(R.dimen.yoda_slip_length);
        sliderHeight = Utils.getDimension2(R.dimen.yoda_slider_height);
        sliderLength = Utils.getDimension2(R.dimen.yoda_slider_length);
        touchListener = new OnBlockTouthListener();
        blockView.setOnTouchListener(touchListener);
    }

    /**
     * Puts the block back at x 0 with the white background and the default key image, and shrinks
     * the progress bar to 40 dp.
     */
    private void resetSliderView() {
        //滑动失败
        blockView.setX(0);
        ViewGroup.LayoutParams params4 = greenBlockView.getLayoutParams();
        params4.width = (int) Utils.dpToPx(40);
        greenBlockView.setLayoutParams(params4);
        blockView.setBackgroundResource(R.drawable.yoda_slider_bg_white);
        blockView.setImageResource(R.drawable.yoda_slider_key);
        windowText.setText(R.string.yoda_slider_confirm);
    }

    /**
     * Precedence: a configured key drawable is used as is; otherwise, in customized UI, a copy of
     * the default key is tinted with the progress colour when that is a ColorDrawable, or else
     * with the primary colour; with no customization the default key is used untinted.
     */
    private void loadBlockDrawable() {
        Drawable keyDrawable = UIConfigEntrance.getUiConfig().getSlideKeyDrawable();
        if (keyDrawable != null) {
            blockView.setImageDrawable(keyDrawable);
        } else {
            keyDrawable = Utils.getDrawableSafe(R.drawable.yoda_slider_key);
            Drawable drawable = null;
            if (UIConfigEntrance.getUiConfig().isCustomized()) {
                drawable = UIConfigEntrance.getUiConfig().getSlideProgressDrawable();
                if (drawable instanceof ColorDrawable) {
                    ColorDrawable colorDrawable = (ColorDrawable) drawable;
                    drawable = BitmapUtil.tint(BitmapUtil.copyDrawable(keyDrawable), colorDrawable.getColor());
                } else if (UIConfigEntrance.getUiConfig().isCustomized()) {
                    drawable =
                            BitmapUtil.tint(BitmapUtil.copyDrawable(keyDrawable), UIConfigEntrance.getUiConfig().getPrimaryColor());
                }
            }
            if (drawable == null) {
                drawable = keyDrawable;
            }
            blockView.setImageDrawable(drawable);
        }
    }

    /**
     * Same precedence as loadBlockDrawable, applied to the success image.
     */
    private void showSuccessState() {
        loadingView.setVisibility(View.GONE);
        if (hasSplitText) {
            greenBlockView.setText("\u9a8c\u8bc1\u901a\u8fc7");
        }
        Drawable successDrawable = UIConfigEntrance.getUiConfig().getSlideSuccessDrawable();
        if (successDrawable != null) {
            blockView.setImageDrawable(successDrawable);
        } else {
            successDrawable = Utils.getDrawableSafe(R.drawable.yoda_slider_success);
            Drawable drawable = null;
            if (UIConfigEntrance.getUiConfig().isCustomized()) {
                drawable = UIConfigEntrance.getUiConfig().getSlideProgressDrawable();
                if (drawable instanceof ColorDrawable) {
                    ColorDrawable colorDrawable = (ColorDrawable) drawable;
                    drawable = BitmapUtil.tint(BitmapUtil.copyDrawable(successDrawable), colorDrawable.getColor());
                } else if (UIConfigEntrance.getUiConfig().isCustomized()) {
                    drawable =
                            BitmapUtil.tint(BitmapUtil.copyDrawable(successDrawable), UIConfigEntrance.getUiConfig().getPrimaryColor());
                }
            }
            if (drawable == null) {
                drawable = successDrawable;
            }
            blockView.setImageDrawable(drawable);
        }
    }

    /**
     * 滑动失败后恢复滑块初始状态
     */
    final void restoreAfterFailure() {
        // Clearing unlocked is what lets onTouch accept events again, since it drops every event
        // while unlocked is true.
        resetSliderView();
        unlocked = false;
    }

    /**
     * One sampled touch point; toFloatArray returns it as [0, rawX, rawY, elapsedTime], with the
     * first slot always 0.
     */
    private static class PointRow {
        float rawX;
        float rawY;
        long elapsedTime;

        public float[] toFloatArray() {
            float[] arr = new float[4];
            arr[0] = 0;
            arr[1] = rawX;
            arr[2] = rawY;
            arr[3] = elapsedTime;
            return arr;
        }
    }

    /**
     * One instance lives per fragment view, so its counters and trail queue persist across failed
     * attempts until release drops it.
     */
    class OnBlockTouthListener implements View.OnTouchListener {
        private long downTime;
        /**
         * Holds at most three trails: each add is followed by a poll once the size exceeds 3.
         */
        private Queue<List<float[]>> trajectory = new LinkedList<>();
        private boolean firstTime = true;
        /**
         * Counts every saved trail and is never capped; after five failed drags count is 5 while
         * trajectory holds only trails 3, 4 and 5.
         */
        private int count = 0;
        //按住超过三秒的次数
        private int timeout = 0;
        /**
         * Set when a press lasts over 3000 ms; later moves of that press are ignored until the
         * next down.
         */
        private boolean stay = false;
        private boolean moved = false;
        private List<float[]> trail;
        /**
         * width and downBlockX are offsets fixed at press time so that any position is just the
         * offset plus the current raw x.
         */
        private int width;
        private float downRawX;
        private float downBlockX;
        ValueAnimator loadingAnimator;

        private OnBlockTouthListener() {
        }

        /**
         * Calling updateViewXY(downRawX) gives downBlockX + downRawX, which is the block's x at
         * press time, so the block and bar snap back to where this press began.
         */
        private void saveTrail() {
            trajectory.add(trail);
            count++;
            if (trajectory.size() > 3) {
                trajectory.poll();
            }
            updateViewXY(downRawX);
        }

        /**
         * Example: block at x 10 pressed at raw x 100 gives downBlockX = -90; moving to raw x 150
         * puts the block at 60 and widens a bar of width W to W + 50.
         */
        private void updateViewXY(float rawX) {
            blockView.setX(downBlockX + rawX);
            ViewGroup.LayoutParams params4 = greenBlockView.getLayoutParams();
            params4.width = width + (int) rawX;
            greenBlockView.setLayoutParams(params4);
        }

        /**
         * The animated value is an Integer from 0 to 360, used directly as degrees.
         */
        private void onAnimationValueChange(ValueAnimator animation) {
            loadingView.setRotation((Integer) animation.getAnimatedValue());
        }

        /**
         * The block is placed exactly slipLength past its press position however far the finger
         * overshot, and submission is posted so it runs after the current touch event returns.
         */
        private void unlock() {
            dragging = false;
            unlocked = true;
            updateViewXY(slipLength + downRawX);
            trajectory.add(trail);
            count++;
            if (trajectory.size() > 3) {
                trajectory.poll();
            }
            //成功，显示loading和绿条
            blockView.setImageDrawable(null);
            loadingView.setVisibility(View.VISIBLE);
            handler.post(() -> {
                submitBehavior();//提交交互行为到业务后台
            });
        }

        /**
         * Any earlier animator is cancelled first so only one loop drives the rotation; the new
         * one turns 360 degrees every 600 ms without end.
         */
        final void submitBehavior() {
            if (loadingAnimator != null) {
                loadingAnimator.cancel();
                loadingAnimator.removeAllUpdateListeners();
            }
            loadingAnimator = ValueAnimator.ofInt(0, 360).setDuration(600L);
            loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            loadingAnimator.addUpdateListener(this::onAnimationValueChange);
            loadingAnimator.start();
            StatisticsModel.create(getStatisticsParams("b_d3agi34e")).report();
            String mbp = new SliderVerifyCallback.BehaviorBuilder()
                    .setZone(sliderLength, sliderHeight)
                    .setClient(blockScreenY, blockScreenX)
                    .setTimestamp(startTime, SliderDialogFragment.this.downTime)
                    .setCount(count)
                    .setTimeout(timeout)
                    .setTrajectory(trajectory)
                    .build();
            // The behaviour string is XXTEA-encrypted with requestCode as the key and
            // Base64-encoded before sending.
            mbp = XXTEA.encryptToBase64String(mbp, requestCode);
            if (!isActivityFinishing()) {
                new SliderVerifyCallback(getActivity(), SliderDialogFragment.this, mbp, action).execute(requestCode);
            }
        }

        /**
         * Events whose input source or first tool type is 0 (unknown) are dropped, as is
         * everything after unlock; every event is consumed by returning true.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getSource() == 0
                    || (event.getPointerCount() > 0 && event.getToolType(0) == 0)
                    || unlocked) {
                return true;
            }
            // getAction keeps pointer-index bits, so secondary pointer events match none of the
            // branches below.
            final int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                //第一次down的时候，记录按下时间和滑块的屏幕坐标
                if (firstTime) {
                    SliderDialogFragment.this.downTime = System.currentTimeMillis();
                    int[] location = new int[2];
                    blockView.getLocationOnScreen(location);
                    blockScreenX = location[0];
                    blockScreenY = location[1];
                    firstTime = false;
                }
                dragging = true;
                moved = false;
                stay = false;
                downTime = System.currentTimeMillis();
                trail = new ArrayList<>();
                downRawX = event.getRawX();
                downBlockX = blockView.getX() - downRawX;
                width = greenBlockView.getLayoutParams().width - (int) downRawX;
            } else if (action == MotionEvent.ACTION_MOVE) {
                moved = true;
                // The first move after holding over 3 s, e.g. press at t 0 and move at t 3200,
                // adds one to timeout, saves the trail and snaps the block back.
                if (System.currentTimeMillis() - downTime > 3000
                        && !unlocked
                        && !stay) {
                    timeout++;
                    stay = true;
                    saveTrail();
                } else {
                    if (stay) {
                        return true;
                    }
                    if (!dragging) {
                        return true;
                    }
                    float rawX = event.getRawX();
                    PointRow pointRow = new PointRow();
                    pointRow.rawX = rawX;
                    pointRow.rawY = event.getRawY();
                    pointRow.elapsedTime = System.currentTimeMillis() - startTime;
                    trail.add(pointRow.toFloatArray());
                    // Example: slipLength 200 and a press at raw x 100 unlock once a move reaches
                    // raw x 300.
                    if (rawX - downRawX >= slipLength) {
                        unlock();
                    } else {
                        updateViewXY(rawX);
                    }
                }
            } else if (action == MotionEvent.ACTION_UP) {
                // Only a press that produced a move is reported; the trail is saved here unless
                // unlock or the timeout already saved it, so each press adds at most one trail.
                if (moved) {
                    StatisticsModel.create(getStatisticsParams("b_4qonqfpf")).report();
                }
                if (!unlocked && !stay) {
                    saveTrail();
                }
            }
            return true;
        }


    }

}
