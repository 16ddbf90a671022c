/*
 * Picks the process-wide UI config: the transformer built from the last business config when one
 * is set, otherwise a shared default. setBusinessConfig releases any previous transformer before
 * building a new one. resetUiConfig releases it and drops it, so getUiConfig returns the default
 * again.
 */
package com.meituan.android.yoda.config.ui;

import android.content.Context;
import android.support.annotation.NonNull;

public final class UIConfigEntrance {

    private static ISDKUIConfig defaultUiConfig = new ISDKUIConfig.DefaultSDKUIConfig();

    private static UIConfigTransformer transformer = null;


    private UIConfigEntrance() {
    }

    public static ISDKUIConfig getUiConfig() {
        return transformer != null ? transformer : defaultUiConfig;
    }

    public static void setBusinessConfig(@NonNull Context context, IBusinessUIConfig businessUIConfig) {
        resetUiConfig();
        // The context is used only while the constructor reads theme attributes. The transformer
        // keeps no reference to it.
        transformer = new UIConfigTransformer(context, businessUIConfig);
    }

    public static void resetUiConfig() {
        if (transformer != null) {
            transformer.release();
            transformer = null;
        }
    }
}
