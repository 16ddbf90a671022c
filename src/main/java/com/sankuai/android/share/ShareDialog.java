/*
 * Bottom share panel as a DialogFragment: a four-column grid of share targets from an adapter the
 * caller supplies, with either a preview image or a title above it. Closing through dismiss,
 * dismissAllowingStateLoss, the inner Dialog's cancel, or taps on the background or cancel button
 * runs animateOut. animateOut slides the panel down and fades the background over 200 ms, and only
 * then calls dismissImmediately to remove the fragment; onShareFinished skips the animation. The
 * adapter may be set before or after the view exists, but the image is read only once, when the
 * view is created.
 */
package com.sankuai.android.share;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.meituan.android.nom.lyingkit.LyingkitKernelImpl;

public class ShareDialog extends DialogFragment {
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Called from onDismiss once the dialog is really gone, not when the close animation starts.
     */
    private DialogInterface.OnDismissListener dismissListener;
    private Bitmap shareImage;
    /**
     * Held so that an adapter set before onViewCreated can be attached there.
     */
    private RecyclerView.Adapter adapter;

    @Override
    @NonNull
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(savedInstanceState);
    }

    /**
     * Like dismiss, this only starts the close animation; the fragment is removed when the
     * animation ends.
     */
    @Override
    public void dismissAllowingStateLoss() {
        animateOut();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
    }

    public void setShareImage(Bitmap shareImage) {
        this.shareImage = shareImage;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }

    }

    /**
     * Passes a listener that turns the dialog's cancel (back key, outside touch) into animateOut,
     * so those closes animate too.
     */
    @NonNull
    public com.sankuai.android.share.ShareDialog.Dialog createDialog(Bundle savedInstanceState) {
        DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                animateOut();
            }
        };
        return new com.sankuai.android.share.ShareDialog.Dialog(getContext(), getTheme(), listener);
    }

    @Override
    public void dismiss() {
        animateOut();
    }

    /** Starts the share kernel with the host's context (ShareOuterInvoker.initContext). */
    public static void open(Context context) {
        LyingkitKernelImpl.init(context);
    }

    /** The share that the panel started has ended: the panel goes at once. */
    public void onShareFinished() {
        // Only an attached fragment is dismissed; a later call does nothing.
        if (isAdded()) {
            dismissImmediately();
        }
    }

    /**
     * Removes the fragment at once through the DialogFragment dismissal, with no animation;
     * animateOut also ends here.
     */
    public void dismissImmediately() {
        super.dismiss();
    }

    // 展现动画效果
    public void animateIn() {
        // Slides share_layout up from one of its own heights below into place (Y from 1 to 0,
        // relative to itself) while share_bg fades in, both over 200 ms; fill-after keeps the end
        // state.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        animation.setInterpolator(getContext(), android.R.anim.decelerate_interpolator);
        rootView.findViewById(R.id.share_layout).startAnimation(animation);

        animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        rootView.findViewById(R.id.share_bg).startAnimation(animation);
    }

    // 关闭动画效果
    public void animateOut() {
        // Needs rootView, so it only works after onCreateView. The panel slides from its place to
        // one of its own heights below. The listener on this slide, not the fade, triggers
        // removal, and both last 200 ms, so they end together.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        rootView.findViewById(R.id.share_layout).startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismissImmediately();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        rootView.findViewById(R.id.share_bg).startAnimation(animation);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the panel theme before onCreateDialog builds the dialog with getTheme.
        setStyle(STYLE_NORMAL, R.style.share_ShareDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.share_dialog_fragment, container, false);
        // Starts the entry animation on the newly inflated views before they are attached.
        animateIn();
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Forwards the final dismissal to the caller's listener, if one is set.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.share_recycle);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.share_image);
        View titleView = view.findViewById(R.id.share_title);

        // When an image is given it replaces the title. setShareImage after this point has no
        // effect until the view is created again.
        if (shareImage == null) {
            imageView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(shareImage);
            titleView.setVisibility(View.GONE);
        }

        // The empty listener makes the image clickable, so taps on it are consumed and do not
        // reach views behind it.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        view.findViewById(R.id.share_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Sends cancel to the given listener instead of cancelling, so back-key and outside-touch
     * closes take the same animated path; with no listener it cancels normally.
     */
    private static class Dialog extends android.app.Dialog {

        private DialogInterface.OnDismissListener dismissListener;
        Dialog(@NonNull Context context, @StyleRes int themeResId, DialogInterface.OnDismissListener listener) {
            super(context, themeResId);
            this.dismissListener = listener;
        }

        @Override
        public void cancel() {
            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            } else {
                super.cancel();
            }
        }

    }
}
