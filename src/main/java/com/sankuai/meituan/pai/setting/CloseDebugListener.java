package com.sankuai.meituan.pai.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.sankuai.meituan.pai.common.BaseConfigCommon;

/**
 * The about screen's hidden switch, "close": the app runs as a release build again.
 */
public class CloseDebugListener implements DialogInterface.OnClickListener {

    private final Context context;

    public CloseDebugListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BaseConfigCommon.setBuildType("release");
        Toast.makeText(context, "debug off", Toast.LENGTH_SHORT).show();
    }
}
