// Stand-in for the OPPO push SDK's registration callback.
package com.coloros.mcssdk.callback;

public interface PushCallback {
    void onRegister(int responseCode, String registerId);
}
