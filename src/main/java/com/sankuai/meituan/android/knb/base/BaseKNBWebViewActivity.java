/*
 * Hosts a web page in an activity by handing every lifecycle, result, permission and back-press
 * callback to one KNBWebCompat object. Launch arguments are built from the intent's extras plus
 * the query of its data URI, then given to the compat object before its view is created and
 * installed as the content view.
 */
package com.sankuai.meituan.android.knb.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.sankuai.meituan.android.knb.KNBWebCompactFactory;
import com.sankuai.meituan.android.knb.KNBWebCompat;
import com.sankuai.meituan.android.knb.util.UriUtil;

public class BaseKNBWebViewActivity extends AppCompatActivity {
    /**
     * One compat instance per activity, created with the activity and used by every callback
     * below.
     */
    private final KNBWebCompat webCompat = KNBWebCompactFactory.create(0);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webCompat.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back handling is left entirely to webCompat; the activity's default back behavior is not
        // run here.
        webCompat.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: webCompat gets the arguments first, then builds its view (with no
        // parent container), which becomes the content view, and only after that is
        // onActivityCreated called with the saved state.
        webCompat.onCreate(this, buildLaunchArguments());
        setContentView(webCompat.onCreateView(getLayoutInflater(), null));
        webCompat.onActivityCreated(savedInstanceState);
    }

    protected Bundle buildLaunchArguments() {
        Bundle bundle = new Bundle();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Any exception while copying the extras is swallowed, so the bundle may lack them but
            // the launch continues.
            try {
                bundle.putAll(extras);
            } catch (Exception e) {
                // safe guard
            }
        }
        Uri uri = getIntent().getData();
        if (uri != null) {
            // The data URI's query is parsed into the same bundle after the extras are copied in.
            UriUtil.parseQueryInto(uri, bundle);
        }
        return bundle;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webCompat.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        webCompat.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        webCompat.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        webCompat.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webCompat.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        webCompat.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        webCompat.onStop();
    }
}
