/*
 * Covers the Picasso view with full-screen loading or error views by adding them to the view's
 * parent. A swappable static factory builds the views, and errorView and loadingView tag each one
 * with TAG_MASK. showError and showLoading run on the UI thread, remove the tagged view found in
 * the parent, then add the new one, so a new mask replaces the old. Afterwards the nav bar, if it
 * is a View, is brought to the front so it draws above the mask.
 */
package com.dianping.picassobox;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.picasso.PicassoUtils;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.picassocontroller.widget.INavBar;

import org.jetbrains.annotations.NotNull;

@PCSBModule
@Keep
public class VCMaskModule {
    /**
     * Shared tag used both to mark mask views and to find them again for removal.
     */
    public static final String TAG_MASK = "PicassoBoxMask";
    /**
     * Default factory; setMaskViewFactory replaces it for every mask created later, since the
     * field is static.
     */
    private static MaskViewFactory maskViewFactory = new MaskViewFactory() {
        @NotNull
        @Override
        public View createLoadingView(final Context context) {
            // The view is inflated with no root, so it stays unattached until showLoading adds it
            // to the parent.
            View view = LayoutInflater.from(context).inflate(R.layout.loading_item_fullscreen, null);
            return view;
        }

        @NotNull
        @Override
        public View createErrorView(Context context) {
            LinearLayout errorView = new LinearLayout(context);
            // An opaque grey background hides the content underneath while the error is shown.
            errorView.setBackgroundColor(0xfff0f0f0);
            errorView.setOrientation(LinearLayout.VERTICAL);
            errorView.setGravity(Gravity.CENTER);

            ImageView icon = new ImageView(context);
            icon.setImageResource(R.drawable.picassobox_loading_big);
            // A bottom padding of 40dp keeps the icon apart from the message below it.
            icon.setPadding(0, 0, 0, PicassoUtils.dip2px(context, 40));
            errorView.addView(icon);

            TextView text = new TextView(context);
            text.setText("网络出错啦，请点击按钮重新加载");
            text.setTextColor(0xff878787);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            errorView.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            return errorView;
        }
    };

    /**
     * The click listener is set on the whole error view, so a tap anywhere on the mask triggers
     * it.
     */
    public static View errorView(Context context, View.OnClickListener listener) {
        View view = maskViewFactory.createErrorView(context);
        view.setOnClickListener(listener);
        view.setTag(TAG_MASK);

        return view;
    }

    public static View loadingView(Context context) {
        View view = maskViewFactory.createLoadingView(context);
        view.setTag(TAG_MASK);
        return view;
    }

    /**
     * This setter is package-private, so only code in this package can change how masks look.
     */
    static void setMaskViewFactory(@NotNull MaskViewFactory factory) {
        maskViewFactory = factory;
    }

    /**
     * Script argument for showLoading; "show" false just clears the current mask.
     */
    @Keep
    @PCSModel
    public static class LoadingArgument {
        public boolean show;
    }

    /**
     * The callback does not fire when the error is shown, only when the user taps it, which lets
     * the script reload. Hosts that are not PicassoVCHost are ignored with no callback.
     */
    @Keep
    @PCSBMethod(name = "showError")
    public void showError(final PCSHost host, LoadingArgument param, final PCSCallback callback) {
        if (host instanceof PicassoVCHost) {
            ((PicassoVCHost) host).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If the Picasso view is missing or its parent is not a ViewGroup, nothing is
                    // shown and the callback never fires.
                    if (((PicassoVCHost) host).getPicassoView() != null && ((PicassoVCHost) host).getPicassoView().getParent() instanceof ViewGroup) {
                        final ViewGroup parent = (ViewGroup) ((PicassoVCHost) host).getPicassoView().getParent();

                        // Any loading or error mask already shown is removed first.
                        View mask = parent.findViewWithTag(TAG_MASK);
                        if (mask != null) {
                            parent.removeView(mask);
                        }

                        parent.addView(errorView(host.getContext(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The mask is looked up by tag again at tap time, so whichever
                                // mask is current is removed before the script is told to retry.
                                View mask = parent.findViewWithTag(TAG_MASK);
                                if (mask != null) {
                                    parent.removeView(mask);
                                }
                                callback.onSuccess(null);
                            }
                        }));

                        // Without this, a mask added last would draw over the nav bar and hide it.
                        INavBar nav = ((PicassoVCHost) host).getNavBar();
                        if (nav instanceof View) {
                            ((View) nav).bringToFront();
                        }
                    }
                }
            });
        }
    }


    /**
     * This method takes no callback, so the script gets no confirmation either way.
     */
    @Keep
    @PCSBMethod(name = "showLoading")
    public void showLoading(final PCSHost host, final LoadingArgument param) {
        if (host instanceof PicassoVCHost) {
            ((PicassoVCHost) host).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (((PicassoVCHost) host).getPicassoView() != null && ((PicassoVCHost) host).getPicassoView().getParent() instanceof ViewGroup) {
                        final ViewGroup parent = (ViewGroup) ((PicassoVCHost) host).getPicassoView().getParent();

                        View mask = parent.findViewWithTag(TAG_MASK);
                        if (mask != null) {
                            parent.removeView(mask);
                        }

                        // The old mask was removed above, so show=true swaps in a fresh loading
                        // view and show=false leaves no mask at all.
                        if (param.show) {
                            parent.addView(loadingView(host.getContext()));
                        }

                        INavBar nav = ((PicassoVCHost) host).getNavBar();
                        if (nav instanceof View) {
                            ((View) nav).bringToFront();
                        }
                    }
                }
            });
        }
    }
}
