package com.sankuai.meituan.pai.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.sankuai.meituan.pai.common.BaseConfigCommon;

/**
 * The about screen's hidden switch, "open": the app runs as a debug build (BaseConfigCommon)
 * until it is closed or the app starts again.
 */
public class OpenDebugListener implements DialogInterface.OnClickListener {

    private final Context context;

    public OpenDebugListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BaseConfigCommon.setBuildType("debug");
        Toast.makeText(context, "debug on", Toast.LENGTH_SHORT).show();
    }
}
