// Stand-in for the Picasso controller's script host contract (an engine host): the context a
// script runs in, and where its callbacks go.
package com.dianping.picassocontroller.vc;

import android.content.Context;

import org.json.JSONObject;

public interface PCSHost {
    Context getContext();

    void invokeCallback(String callbackId, JSONObject info, JSONObject result);
}
