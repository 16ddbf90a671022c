/*
 * Shows a message with a left and a right button whose texts and click handlers are passed to
 * newInstance. The texts are stored in the fragment's arguments under three keys and read back in
 * onViewCreated through getBundleText. The listeners are kept only in fields, so a button gets a
 * handler only when this instance was given one.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meituan.android.yoda.R;

public class InfoErrorDialogFragment extends DialogFragment {

    private static final String MAIN_CONTENT_KEY = "main_content";
    private static final String LEFT_CONTENT_KEY = "left_content";
    private static final String RIGHT_CONTENT_KEY = "right_content";

    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;

    /**
     * Texts go into the arguments Bundle, but the listeners are set directly on the new instance;
     * any of them may be null.
     */
    static InfoErrorDialogFragment newInstance(String mainContent, String leftContent, View.OnClickListener
            leftClickListener, String rightContent, View.OnClickListener rightClickListener) {
        InfoErrorDialogFragment infoErrorDialogFragment = new InfoErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString(MAIN_CONTENT_KEY, mainContent);
        args.putString(LEFT_CONTENT_KEY, leftContent);
        args.putString(RIGHT_CONTENT_KEY, rightContent);
        infoErrorDialogFragment.leftClickListener = leftClickListener;
        infoErrorDialogFragment.rightClickListener = rightClickListener;
        infoErrorDialogFragment.setArguments(args);
        return infoErrorDialogFragment;
    }

    /**
     * Returns the stored text, or an empty string when there are no arguments or the key holds no
     * value, so setText never receives null.
     */
    private String getBundleText(String key) {
        if (getArguments() != null) {
            String content = getArguments().getString(key);
            if (content != null) {
                return content;
            }
        }
        return "";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is created, so the custom dialog style applies.
        setStyle(STYLE_NORMAL, R.style.YodaAlertDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_infoerrordialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView mainContent = (TextView) view.findViewById(R.id.yoda_infoerror_content);
        mainContent.setText(getBundleText(MAIN_CONTENT_KEY));

        Button leftButton = (Button) view.findViewById(R.id.yoda_infoerror_button_left);
        leftButton.setText(getBundleText(LEFT_CONTENT_KEY));
        // A button without a supplied listener still shows its text but has no click handler set.
        if (leftClickListener != null) {
            leftButton.setOnClickListener(leftClickListener);
        }

        Button rightButton = (Button) view.findViewById(R.id.yoda_infoerror_button_right);
        rightButton.setText(getBundleText(RIGHT_CONTENT_KEY));
        if (rightClickListener != null) {
            rightButton.setOnClickListener(rightClickListener);
        }
    }
}
