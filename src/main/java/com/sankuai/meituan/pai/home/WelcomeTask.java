package com.sankuai.meituan.pai.home;

import android.app.Activity;
import android.content.Intent;

import com.sankuai.meituan.pai.util.SpUtils;

/**
 * Posted by WelcomeActivity a second after it opens: until the agreement is agreed
 * (agree_protocol) it opens ProtocolActivity; then the guide until first_open is recorded; else
 * the main screen. The welcome screen is closed.
 */
public class WelcomeTask implements Runnable {

    private final Activity activity;

    public WelcomeTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Class<? extends Activity> next;
        if (!SpUtils.getBoolean(activity, "agree_protocol", false)) {
            next = ProtocolActivity.class;
        } else if (!SpUtils.getBoolean(activity, SpUtils.FIRST_OPEN, false)) {
            next = WelcomeGuideActivity.class;
        } else {
            next = MainActivity.class;
        }
        activity.startActivity(new Intent(activity, next));
        activity.finish();
    }
}
