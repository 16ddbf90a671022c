package com.sankuai.meituan.pai.mmp.apis.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;

/**
 * The web page that a mini-program page shows over itself (its "url"), under its "title" when
 * "show_title_bar" is "true"; the close button takes it away.
 */
public class PaiDianHuaDialog extends DialogFragment {

    public static PaiDianHuaDialog newInstance() {
        return new PaiDianHuaDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_camera_example, container, false);
        Bundle args = getArguments();
        TextView title = root.findViewById(R.id.camera_example_title);
        title.setText(args.getString("title"));
        title.setVisibility("true".equals(args.getString("show_title_bar")) ? View.VISIBLE : View.GONE);
        WebView page = new WebView(inflater.getContext());
        ((FrameLayout) root.findViewById(R.id.camera_example_content)).addView(page);
        page.loadUrl(args.getString("url"));
        root.findViewById(R.id.camera_example_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return root;
    }
}
