package com.sankuai.meituan.pai.mmp.apis.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.taskinfo.camera.CameraExampleLauncher;

/**
 * The web page that a mini-program page shows over itself (its "url"), under its "title" when
 * "show_title_bar" is "true"; the close button takes it away.
 */
public class PaiDianHuaDialog extends CameraExampleLauncher.ExampleFragment {

    public static PaiDianHuaDialog newInstance() {
        return new PaiDianHuaDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        getArguments().putBoolean("isWebPage", true);
        View root = super.onCreateView(inflater, container, savedInstanceState);
        root.findViewById(R.id.camera_example_title).setVisibility(
                "true".equals(getArguments().getString("show_title_bar")) ? View.VISIBLE : View.GONE);
        return root;
    }
}
