package com.meituan.android.yoda;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.yoda.callbacks.PageDataCallback;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.util.Utils;

/**
 * Starts the verification that a request code asks for: its page data is fetched from the
 * verification server, its first method is shown, and the outcome reaches the listener.
 */
public final class YodaConfirm {
    private final FragmentActivity activity;
    private final YodaResponseListener listener;
    private YodaUIConfig uiConfig = YodaUIConfig.getInstance();

    private YodaConfirm(FragmentActivity activity, YodaResponseListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static YodaConfirm getInstance(FragmentActivity activity, YodaResponseListener listener) {
        return new YodaConfirm(activity, listener);
    }

    /**
     * The title and theme set before or after this call are kept.
     */
    public YodaConfirm setUIConfig(YodaUIConfig config) {
        if (config != null) {
            if (config.getTitle() == null) {
                config.setTitle(uiConfig.getTitle());
            }
            if (config.getThemeId() == -1) {
                config.setThemeId(uiConfig.getThemeId());
            }
            uiConfig = config;
        }
        return this;
    }

    public YodaConfirm setTitle(String title) {
        uiConfig.setTitle(title);
        return this;
    }

    public YodaConfirm setTheme(int themeId) {
        uiConfig.setThemeId(themeId);
        return this;
    }

    /**
     * @throws IllegalArgumentException without a request code or an activity
     */
    public void startConfirm(String requestCode) {
        if (TextUtils.isEmpty(requestCode) || activity == null) {
            throw new IllegalArgumentException("a request code and an activity are needed");
        }
        Utils.init(activity);
        NetworkHelper.getInstance().initWithContext(activity.getApplicationContext());
        UIConfigEntrance.setBusinessConfig(activity, uiConfig);
        PageDataCallback.create(activity, listener).execute(requestCode);
    }
}
