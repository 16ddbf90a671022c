/*
 * Stand-in for the Umeng feedback SDK (FeedbackAgent): the SDK's conversation screen and the
 * vendor's feedback server can't be had. The agent keeps the user's details; opening the
 * conversation shows nothing.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {

    private final Context context;
    private UserInfo userInfo;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void startFeedbackActivity() {
    }
}
