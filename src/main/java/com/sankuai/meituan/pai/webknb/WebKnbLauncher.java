package com.sankuai.meituan.pai.webknb;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the web page of the tasks not submitted yet in the app's web page screen.
 */
public class WebKnbLauncher {

    public static void launch(Context context) {
        Intent intent = new Intent(context, PaiKNBActivity.class);
        intent.putExtra(PaiKNBConstants.URL_KEY, H5List.nonSubmitListUrl);
        context.startActivity(intent);
    }
}
