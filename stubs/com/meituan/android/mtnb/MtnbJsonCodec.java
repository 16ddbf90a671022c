// Stand-in for the mtnb JS-bridge SDK's JSON codec: decodes the JSON text that a bridge call hands
// to a native page into org.json values (object, array, string, number, boolean), or null.
package com.meituan.android.mtnb;

import org.json.JSONException;
import org.json.JSONTokener;

public class MtnbJsonCodec {

    private MtnbJsonCodec() {
    }

    public static Object decode(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONTokener(json).nextValue();
        } catch (JSONException e) {
            return null;
        }
    }
}
