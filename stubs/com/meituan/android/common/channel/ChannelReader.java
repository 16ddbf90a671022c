// Stand-in for the channel-reading SDK: the packaging tool writes the distribution channel into
// the APK's zip comment as JSON ({"channel": "..."}); this reads it back from the installed APK,
// or gives null when the APK carries none.
package com.meituan.android.common.channel;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class ChannelReader {
    private static volatile String channel;

    private ChannelReader() {
    }

    public static String getChannel(Context context) {
        if (channel == null && context != null) {
            channel = read(context.getApplicationInfo().sourceDir);
        }
        return channel;
    }

    private static String read(String apkPath) {
        if (apkPath == null || !new File(apkPath).isFile()) {
            return null;
        }
        try (ZipFile apk = new ZipFile(apkPath)) {
            String comment = apk.getComment();
            return comment == null ? null : new JSONObject(comment).optString("channel", null);
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
