/*
 * Shows a subclass's content view as a panel at the bottom of a full-screen dialog over a
 * translucent mask. onCreateView wraps the content in a shared layout and starts a slide-up and
 * fade-in. Each way of closing, a tap on the mask, a cancel such as the back key through the inner
 * Dialog, or a direct call to dismissWithAnimation, first runs a slide-down and fade-out. Only
 * when that animation ends does onExitAnimationEnd call DialogFragment.dismiss, and the dismissing
 * flag keeps a second exit from starting meanwhile.
 */
package com.meituan.passport.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.meituan.passport.R;

public abstract class BottomDialogFragment extends DialogFragment {
    /**
     * Set in onCreateView; both animations slide this panel, so neither may run before the view
     * exists.
     */
    private ViewGroup contentLayout;
    private View rootView;
    /**
     * True from the start of the exit animation until the fragment is actually dismissed.
     */
    private boolean dismissing = false;

    @NonNull
    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(savedInstanceState);
    }

    @NonNull
    public Dialog createDialog(Bundle savedInstanceState) {
        // The nested Dialog class is meant here, which is why onCreateDialog names the platform
        // type in full; getTheme returns the style set in onCreate.
        return new Dialog(getContext(), getTheme(), this::onDialogDismissed);
    }

    @ColorInt
    protected int getMaskColor() {
        // Semi-transparent black drawn behind the panel; subclasses may override it.
        return Color.parseColor("#66000000");
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Same fallback as in AlertDialogFragment: if the normal show throws after the state
            // was saved, the fragment is added with a commit that allows state loss.
            super.show(manager, tag);
        } catch (Exception e) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the dialog is created, so createDialog's getTheme sees this style.
        setStyle(STYLE_NORMAL, R.style.PassportDialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.passport_fragment_dialog_bottom, container, false);
        contentLayout = (ViewGroup) rootView.findViewById(R.id.passport_more_other_layout);
        // The content is created with contentLayout as its container and then added to it, so
        // contentLayout must be looked up first.
        contentLayout.addView(createContentView(inflater, contentLayout));

        // Started before the view is returned, so the panel is animated from its first frame.
        startEnterAnimation();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView.setBackgroundColor(getMaskColor());
        // This background view acts as the outside area: tapping it closes the dialog through the
        // exit animation.
        view.findViewById(R.id.passport_more_other_bg).setOnClickListener(this::onOutsideClick);
    }

    void onOutsideClick(View view) {
        dismissWithAnimation();
    }

    void onDialogDismissed(DialogInterface dialog) {
        dismissWithAnimation();
    }

    private void startEnterAnimation() {
        // Values are fractions of the panel's own height: it starts one full height lower and ends
        // in place, sliding up from the bottom edge over 200 ms.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(200);
        // Fill-after keeps the end position once the animation has finished.
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        animation.setInterpolator(getContext(), android.R.anim.decelerate_interpolator);
        contentLayout.startAnimation(animation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(200);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setFillEnabled(true);
        rootView.findViewById(R.id.passport_more_other_bg).startAnimation(alphaAnimation);
    }

    @CallSuper
    protected void onPreDismiss() {
    }

    /**
     * Overrides must call super, otherwise the fragment is never dismissed and dismissing stays
     * true.
     */
    @CallSuper
    protected void onExitAnimationEnd() {
        super.dismiss();
        dismissing = false;
    }

    public void dismissWithAnimation() {
        // onPreDismiss runs on every call, even one that is ignored because an exit is already
        // under way.
        onPreDismiss();
        if (!dismissing) {
            dismissing = true;
            // The reverse of the enter slide: from in place down by one panel height.
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
            animation.setDuration(200);
            animation.setFillAfter(true);
            animation.setFillEnabled(true);
            contentLayout.startAnimation(animation);

            // onAnimationEnd is what finally dismisses the fragment, through onExitAnimationEnd.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    onExitAnimationEnd();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(200);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setFillEnabled(true);
            rootView.findViewById(R.id.passport_more_other_bg).startAnimation(alphaAnimation);

        }
    }

    /**
     * The back key on a cancelable dialog calls cancel, so overriding cancel here makes it reach
     * the listener as well.
     */
    private static class Dialog extends android.app.Dialog {
        private DialogInterface.OnDismissListener dismissListener;

        Dialog(@NonNull Context context, @StyleRes int themeResId, DialogInterface.OnDismissListener dismissListener) {
            super(context, themeResId);
            this.dismissListener = dismissListener;
        }

        @Override
        public void cancel() {
            // let the listener run the exit animation instead of cancelling at once
            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            } else {
                super.cancel();
            }
        }
    }
}
