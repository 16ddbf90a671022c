/*
 * showExampleView packs the url, title and page flag into a Bundle and shows an ExampleFragment
 * under TAG. The fragment reads them back in onCreateView and loads the url into a WebView, or
 * through Glide into an ImageView, added to the content frame. It dismisses itself from the close
 * button. The keys used to write the arguments and to read them must match.
 */
package com.sankuai.meituan.pai.taskinfo.camera;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sankuai.meituan.pai.R;

/**
 * Shows how a shot should look, over the camera page: the example's web page, or its picture, under
 * its title; the close button takes it away.
 */
public final class CameraExampleLauncher {
    /**
     * Fragment tag the dialog is shown under in the given FragmentManager.
     */
    static final String TAG = "camera_example";

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private CameraExampleLauncher() {
    }

    /** Nothing is shown over an activity that is already closing. */
    public static void showExampleView(FragmentActivity activity, FragmentManager fm, String url, String title,
                                       boolean isWebPage) {
        if (activity.isFinishing()) {
            return;
        }
        ExampleFragment fragment = new ExampleFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        args.putBoolean("isWebPage", isWebPage);
        // The values travel as fragment arguments, so the fragment finds them again when Android
        // recreates it.
        fragment.setArguments(args);
        fragment.show(fm, TAG);
    }

    public static class ExampleFragment extends DialogFragment {

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.dialog_camera_example, container, false);
            Bundle args = getArguments();
            String url = args.getString("url");
            ((TextView) root.findViewById(R.id.camera_example_title)).setText(args.getString("title"));
            FrameLayout content = root.findViewById(R.id.camera_example_content);
            if (args.getBoolean("isWebPage")) {
                WebView page = new WebView(inflater.getContext());
                content.addView(page);
                page.loadUrl(url);
            } else {
                ImageView picture = new ImageView(inflater.getContext());
                picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
                content.addView(picture);
                // Glide.with(this) ties the picture load to this fragment's lifecycle. FIT_CENTER
                // keeps the whole picture visible inside the frame.
                Glide.with(this).load(url).into(picture);
            }
            root.findViewById(R.id.camera_example_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Allowing state loss lets the close button dismiss the dialog even after the
                    // activity has saved its state.
                    dismissAllowingStateLoss();
                }
            });
            return root;
        }
    }
}
