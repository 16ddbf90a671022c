/*
 * Checks whether any network is connected and, when none is, offers a dialog that sends the user
 * to the system settings screen. The two static helpers are independent of each other, and a null
 * context makes the check return false and the dialog not appear.
 */
package com.sankuai.meituan.pai.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.sankuai.meituan.pai.R;

public class NetWorkHelper {

    public static boolean isNetworkAvailable(final Context context) {
        if (context == null) {
            return false;
        }
        // Uses the application context for the lookup; a missing service leaves the result false.
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo[] infos = manager.getAllNetworkInfo();
            if (infos != null && infos.length > 0) {
                for (int i = 0; i < infos.length; i++) {
                    // One entry in the CONNECTED state is enough; a null or empty list falls
                    // through to false.
                    if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void showNetworkUnavailableDialog(final Context context) {
        if (context == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.network_unavailable);
        builder.setPositiveButton(R.string.goto_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                // Starts the settings screen from the context captured when the dialog was built.
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

}
