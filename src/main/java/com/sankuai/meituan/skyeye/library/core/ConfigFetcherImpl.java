package com.sankuai.meituan.skyeye.library.core;

import com.meituan.android.common.horn.Horn;

/**
 * Reads the report rules from the app's remote config (Horn, type "skyeye_rules") and hears of
 * their changes.
 */
final class ConfigFetcherImpl implements IConfigFetcher {
    static final String TYPE = "skyeye_rules";

    interface OnChangeListener {
        void onChange(String newRuleConfig);
    }

    private final OnChangeListener listener;

    ConfigFetcherImpl(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public String fetchConfig() {
        Horn.register(TYPE, (enable, result) -> {
            if (enable && listener != null) {
                listener.onChange(result);
            }
        });
        return Horn.accessCache(TYPE);
    }
}
