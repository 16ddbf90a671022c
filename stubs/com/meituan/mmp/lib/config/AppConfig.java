// Stand-in for the mini-program engine's (MMP) per-app config: d(context) is the mini program's own file
// folder (with a trailing separator), under the host's files folder.
package com.meituan.mmp.lib.config;

import android.content.Context;

import java.io.File;

public class AppConfig {
    private final String appId;

    public AppConfig(String appId) {
        this.appId = appId;
    }

    public String d(Context context) {
        File dir = new File(context.getFilesDir(), "mmp/" + appId);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
