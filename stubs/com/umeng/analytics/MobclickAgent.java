/*
 * Stand-in for the Umeng analytics SDK (MobclickAgent): the vendor's statistics service is not
 * rebuilt; the online configuration it would fetch is left empty.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void updateOnlineConfig(Context context) {
    }
}
