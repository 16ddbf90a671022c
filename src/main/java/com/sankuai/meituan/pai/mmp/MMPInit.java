/*
 * Implements the MMP host initializer callback by delegating to MMPConfig.Initializer.init.
 */
package com.sankuai.meituan.pai.mmp;

import android.content.Context;

import com.meituan.mmp.main.MMPHostInitializer;

public class MMPInit implements MMPHostInitializer {
    @Override
    public void a(Context context) {
        MMPConfig.Initializer.init();
    }
}
