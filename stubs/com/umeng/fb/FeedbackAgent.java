/*
 * Stand-in for the Umeng feedback SDK (FeedbackAgent): the vendor's feedback server can't be had. The
 * agent keeps the user's details that the app sets (on the device, as the SDK does before it syncs them)
 * and opens the SDK's conversation screen, a plain one of the stand-in's own (ConversationActivity),
 * which keeps each message sent with those details and shows the conversation back.
 */
package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.umeng.fb.model.UserInfo;

import org.json.JSONObject;

public class FeedbackAgent {

    static final String STORE = "umeng_feedback";
    static final String KEY_USER_INFO = "user_info";

    private final Context context;
    private UserInfo userInfo;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        store(context).edit().putString(KEY_USER_INFO, new JSONObject(userInfo.getContact()).toString()).apply();
    }

    public void startFeedbackActivity() {
        Intent intent = new Intent(context, ConversationActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }
}
