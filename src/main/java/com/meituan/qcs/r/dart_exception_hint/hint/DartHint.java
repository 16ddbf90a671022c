/*
 * Shows one Dart exception as a banner on the current top activity, and opens a detail dialog when
 * the banner is tapped. DartUIQueue creates each hint with the raw text and calls show2; the hint
 * tells the queue to move on by calling onHintDismissed. This happens when the 3-second timer
 * fires, when the banner cannot be added, when the activity is invalid at dialog time, and when
 * the dialog's cancel button is pressed. The activity reference and content view are stored on the
 * hint by findRootView and reused by the later steps.
 */
package com.meituan.qcs.r.dart_exception_hint.hint;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meituan.qcs.r.dart_exception_hint.DartExceptionUIManager;
import com.meituan.qcs.r.dart_exception_hint.R;
import com.meituan.qcs.r.dart_exception_hint.utils.ApplicationStatusHelper;
import com.meituan.qcs.r.dart_exception_hint.utils.CommonUtils;
import com.meituan.qcs.r.dart_exception_hint.utils.LogUtils;
import com.meituan.qcs.r.dart_exception_hint.widgets.DialogTextDetailView;
import com.meituan.qcs.r.dart_exception_hint.widgets.QcsDialog;

import java.lang.ref.WeakReference;

class  DartHint
{

    /** The constant TAG, 打印TAG */
    private static final String TAG = "DartHint";

    /** The Root view, 当前activity对应的content 布局 */
    private ViewGroup rootView;

    /** The Activity ref, 当前activity 引用 */
    private WeakReference<Activity> activityRef;

    /**
     * Fetched lazily on the first copy and then reused.
     */
    ClipboardManager clipboardManager;

    /**
     * Banner currently attached to the content view, or null when none is attached.
     */
    private View hintView;


    /** The Handler, 用来作为消失的定时器 */
    private Handler handler;

    private Dialog dialog;

    /** The Content, dart 原本信息 */
    private String content;

    DartHint(String content) {
        // Bound to the main looper, so the delayed dismiss runs on the UI thread, where views may
        // be changed.
        this.handler = new Handler(Looper.getMainLooper());
        this.content = content;
    }

    /**
     * Show.
     */
    void show2() {
        // Must come first: findRootView sets activityRef, which createHintView reads; without it,
        // activityRef would still be null.
        ViewGroup rootView = findRootView();

        this.hintView = createHintView();

        addHintView(rootView);
    }

    /**
     * 取消展示
     */
    void dismiss() {
        // Cancels the pending 3-second callback, so a tap does not also fire the timer's
        // onHintDismissed later.
        handler.removeCallbacksAndMessages(null);
        ViewGroup _rootView = findRootView();
        // Returns quietly when nothing was shown or no content view is found.
        if (_rootView == null || this.hintView == null) {
            return;
        }
        _rootView.removeView(this.hintView);
        this.hintView = null;
    }

    /**
     * 展示警告框
     */
    void showDetailDialog() {
        // Uses the activityRef refreshed by the dismiss call just before; if that activity is
        // gone, the queue moves on without a dialog.
        if (isActivityInvalid(activityRef.get())) {
            DartUIQueue.getInstance().onHintDismissed();
            return;
        }
        Activity activity = activityRef.get();

        DialogTextDetailView textDetailView = new DialogTextDetailView(activity);
        textDetailView.setContentDetail(content);

        dialog = new QcsDialog.Builder(activity, "flutter 异常日志")
                .setContentView2(textDetailView)
                .setConfirmText("复制异常日志")
                .setCancelText("我知道了")
                .setClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Copying does not notify the queue; only the cancel button does.
                        if (which == DialogInterface.BUTTON_POSITIVE){
                            copyToClipboard(DartExceptionUIManager.getContext(), content);
                        }

                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            DartUIQueue.getInstance().onHintDismissed();
                        }
                    }
                }).create();
        dialog.show();
    }

    /**
     * Copy to clipboard.
     *
     * @param context the context
     * @param content the content
     */
    private void copyToClipboard(Context context, String content){
        if (clipboardManager == null) {
            // Taken from the application context stored by DartExceptionUIManager.init.
            clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        ClipData textCd = ClipData.newPlainText("simple text", content);
        clipboardManager.setPrimaryClip(textCd);
        Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * 添加到root布局
     *
     * @param rootViewRef the root view, 某activity的content 布局
     */
    private void addHintView(ViewGroup rootViewRef) {
        // Both a content view and an inflated banner are needed; createHintView returns null for
        // an invalid activity.
        if (rootViewRef != null && this.hintView != null) {
            FrameLayout.LayoutParams params = buildLayoutParams();
            rootViewRef.addView(this.hintView, params);

            // Fades in from 20% to full opacity over 500 ms.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1);
            alphaAnimation.setDuration(500);
            this.hintView.startAnimation(alphaAnimation);

            this.hintView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the banner and the pending timer before the dialog opens.
                    dismiss();
                    showDetailDialog();
                }
            });

            // 延时3秒
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 3000 ms the banner is removed and the queue moves on to the next hint.
                    dismiss();
                    DartUIQueue.getInstance().onHintDismissed();
                }
            }, 3000);
        } else {
            // Nothing could be shown, so the queue is notified right away; otherwise it would stay
            // blocked with this hint as current.
            LogUtils.logError(TAG, "view");
            DartUIQueue.getInstance().onHintDismissed();
        }
    }

    /**
     * 构建界面参数，用来定义界面大小等等
     *
     * @return the frame layout . layout params, 界面参数
     */
    private FrameLayout.LayoutParams buildLayoutParams() {
        // Full width with 15dp side and top margins; the 180dp height passed here is replaced on
        // the next line, so the banner ends up 80dp tall.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                CommonUtils.dp2px(DartExceptionUIManager.getContext(), 180) );
        params.height = CommonUtils.dp2px(DartExceptionUIManager.getContext(),80);
        params.leftMargin = CommonUtils.dp2px(DartExceptionUIManager.getContext(), 15);
        params.rightMargin = CommonUtils.dp2px(DartExceptionUIManager.getContext(), 15);
        params.topMargin = CommonUtils.dp2px(DartExceptionUIManager.getContext(), 15);

        return params;
    }

    /**
     * 创建警告view
     *
     * @return the view
     */
    private View createHintView() {
        Activity activity = this.activityRef.get();
        if (isActivityInvalid(activity)) {
            return null;
        }
        // Inflated without a parent; addHintView attaches it with its own layout params.
        View hintView = LayoutInflater.from(activity).inflate(R.layout.layout_banner_hint, null);
        TextView textView = (TextView) hintView.findViewById(R.id.tv_error);
        textView.setText("发现一个dart异常,点击查看详情");
        return hintView;
    }

    /**
     * 找到页面的 content 布局
     *
     * @return the view group
     */
    private ViewGroup findRootView() {
        // The top activity is read again on every call, but once rootView is set it is returned as
        // is, so a hint keeps the first content view it found.
        this.activityRef = new WeakReference<>(ApplicationStatusHelper.getInstance().getTopActivity());
        if (isActivityInvalid(activityRef.get())|| this.rootView != null) {
            // For an invalid activity this returns the cached view, which is null if none was
            // found yet.
            return this.rootView;
        }

        Activity activity = activityRef.get();
        if (activity == null) {
            return this.rootView;
        }
        View decorView = activity.getWindow().getDecorView();
        // android.R.id.content is the window's content container, where the banner is added above
        // the page.
        ViewGroup contentView = (ViewGroup) decorView.getRootView().findViewById(android.R.id.content);
        this.rootView = contentView;
        return this.rootView;
    }

    /**
     * 检查activity 是否有效
     *
     * @param activity the activity. activity 实例
     * @return the boolean
     */
    private boolean isActivityInvalid(Activity activity) {
        // Validity is decided entirely by CommonUtils.isActivityInvalid.
        return CommonUtils.isActivityInvalid(activity);
    }

}
