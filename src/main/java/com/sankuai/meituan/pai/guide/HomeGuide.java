/*
 * A non-cancelable guide dialog that shows a caller-chosen background image in a transparent,
 * untitled window. The image is set through the chained setter before the view is created, and
 * tapping the image closes the dialog and notifies the listener when one is present.
 */
package com.sankuai.meituan.pai.guide;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.sankuai.meituan.pai.R;

public class HomeGuide extends DialogFragment implements View.OnClickListener {

    /**
     * Applied in onCreateView, so it must be set before the dialog is shown; it stays 0 when the
     * setter is never called.
     */
    private int backgroundResId;

    private GuideListener listener;

    /**
     * Returns this so the call can be chained right after construction.
     */
    public HomeGuide setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guide_home, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        // With a value of 0, Android clears the background, so the image shows nothing.
        imageView.setBackgroundResource(backgroundResId);
        // The whole image is the tap target that closes the guide, rather than a separate button.
        imageView.setOnClickListener(this);

        setCancelable(false);

        return view;
    }

    @Override
    public void onClick(View view) {
        dismiss();

        if (listener != null) {
            listener.onGuideDismissed();
        }
    }

}
