/*
 * Lets code in this package reach PicassoBase's protected getRequestManager, which returns
 * Glide.with(context).
 */
package com.bumptech.glide.load.resource.gif;

import android.content.Context;

import com.bumptech.glide.PicassoBase;
import com.bumptech.glide.RequestManager;

class GifGlideUtil extends PicassoBase {

    GifGlideUtil(Context context) {
        super(context);
    }


    RequestManager requestManagerFor(Context context) {
        return getRequestManager(context);
    }

}
