/*
 * Stand-in for React Native's native-backed bridge array (its storage is native code that no
 * served package runs off a device): a JSON array, so that it goes into a JSON answer as an array.
 */
package com.facebook.react.bridge;

import org.json.JSONArray;

public class WritableNativeArray extends JSONArray implements WritableArray {
    @Override
    public void pushString(String value) {
        put(value);
    }
}
