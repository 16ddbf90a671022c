/*
 * Shows the mall guide layout in a non-cancelable dialog with a transparent, untitled window. Its
 * confirm button is how the user closes it: the dialog dismisses itself and then calls the
 * listener, if one was set.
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
import android.widget.Button;

import com.sankuai.meituan.pai.R;

public class MallGuide extends DialogFragment implements View.OnClickListener {

    private GuideListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guide_mall, container, false);
        // Dropping the title and clearing the window background makes the dialog look like the
        // layout alone.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Turning off cancel means back presses and outside taps do nothing, so closing goes
        // through the confirm button.
        setCancelable(false);

        Button button = (Button) view.findViewById(R.id.mall_confirm);
        button.setOnClickListener(this);

        return view;
    }

    public void setListener(GuideListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Dismissal comes before the callback; a null listener means the dialog only closes.
        dismiss();

        if (listener != null) {
            listener.onGuideDismissed();
        }
    }

}
