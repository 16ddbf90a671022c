package com.sankuai.meituan.android.knb.listener;

import org.json.JSONObject;

/**
 * Receives the page's messages (KNBInterface.sendMessage with a JSON object) whose "type" is
 * this listener's name.
 */
public interface OnMessageReceiveListener {
    void onMessageReceive(JSONObject message);

    String getName();
}
