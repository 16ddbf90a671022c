/*
 * Forwards a deep link to MainActivity, turning the URI host into a tab index extra, then closes
 * itself.
 */
package com.sankuai.meituan.pai.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.sankuai.meituan.pai.home.MainActivity;

public class EmptyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with NEW_TASK clears the activities above an existing MainActivity instead of
        // stacking another on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent routeIntent = this.getIntent();
        Uri data = routeIntent.getData();
        // Host home or main gives tab 0, mytask gives 1 and wallet gives 2; any other host, or no
        // URI, adds no tab extra. For example, host mytask with query type=order gives tab 1 and
        // type "order".
        if (data != null) {
            String host = data.getHost();
            if (TextUtils.equals(host, "home") || TextUtils.equals(host, "main")) {
                intent.putExtra("NAME_TAB_INDEX", 0);
            } else if (TextUtils.equals(host, "mytask")) {
                intent.putExtra("NAME_TAB_INDEX", 1);
                String type = data.getQueryParameter("type");
                if (type != null) {
                    intent.putExtra("type", type);
                }
            } else if (TextUtils.equals(host, "wallet")) {
                intent.putExtra("NAME_TAB_INDEX", 2);
            }
        }
        startActivity(intent);
        this.finish();
    }

}
