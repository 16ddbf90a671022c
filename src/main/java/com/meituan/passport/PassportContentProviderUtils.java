/*
 * Notifies other processes by updating a content-provider URI built from the given process name.
 * The update runs on a separately started named thread, so the caller is not blocked. Any
 * throwable in that thread is swallowed, and a null context skips the update.
 */
package com.meituan.passport;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.sankuai.android.jarvis.Jarvis;

public class PassportContentProviderUtils {

    public static void notifyMultiProcess(final Context context, @NonNull final String processName){
        Jarvis.newThread("multi_process_notify", new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = PassportContentProvider.buildUri(processName, 1);
                    if(context != null) {
                        context.getContentResolver().update(uri, null,null,null);
                    }
                    System.out.println("multi_process_notify");
                }catch (Throwable t){

                }
            }
        }).start();
    }
}
