/*
 * Listens for push messages of type user_device_logout. When one names the signed-in user, it logs
 * that user out and shows the message text as a centered long toast. The constructor registers the
 * instance for foreground and background events. While the app is in the background, the text is
 * stored and shown on the next onForeground instead.
 */
package com.meituan.passport;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.dianping.sharkpush.SharkPushRequest;
import com.google.gson.Gson;
import com.meituan.passport.pojo.UserDeviceLogoutMessage;
import com.meituan.passport.utils.PassportLifeCycleCallbacks;

import java.nio.charset.Charset;

public class LogoutSharkPushCallback implements SharkPushRequest.PushCallback,
        PassportLifeCycleCallbacks.IPassportLifeCycleListener {

    public static final String userDeviceLogoutType = "user_device_logout";

    private boolean hasPendingMessage;
    private boolean isPaused;

    private String pendingMessage;
    private Context context;

    public LogoutSharkPushCallback(Context context){
        this.context = context;
        PassportLifeCycleCallbacks.getInstance().registerListener(this);
    }

    @Override
    public void onReceive(String type, byte[] message) {
        // Ignored unless the type matches and a user is logged in; the payload bytes are decoded
        // as UTF-8 and parsed as JSON.
        if(TextUtils.equals(type,userDeviceLogoutType) && UserCenter.getInstance(context).isLogin()){
            String jsonData = new String(message, Charset.forName("UTF-8"));
            UserDeviceLogoutMessage userDeviceLogoutMessage = new Gson().fromJson(jsonData,
                    UserDeviceLogoutMessage.class);
            if(userDeviceLogoutMessage != null && userDeviceLogoutMessage.data != null){
                long uid = UserCenter.getInstance(context).getUserId();
                // Only a message whose userid equals the current user id takes effect; others
                // cause neither a toast nor a logout.
                if(userDeviceLogoutMessage.data.userid == uid){
                    if(!isPaused){
                        showToast(context, userDeviceLogoutMessage.data.message);
                        hasPendingMessage = false;
                    } else {
                        // Only the latest text is kept, so a second message while paused
                        // overwrites the first.
                        hasPendingMessage = true;
                        pendingMessage = userDeviceLogoutMessage.data.message;
                    }
                    UserCenter.getInstance(context).logout(20000);
                }
            }
        }
    }

    private void showToast(Context context, String message){
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onError(String method, int code, String message) {

    }

    @Override
    public void onBackground() {
        isPaused = true;
    }

    @Override
    public void onForeground() {
        isPaused = false;
        if(hasPendingMessage){
            showToast(context, pendingMessage);
            hasPendingMessage = false;
        }
    }
}
