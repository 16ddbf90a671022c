// Stand-in for the third-party login screen, a sign-in service: no platform's login is available here,
// so the screen says so and closes at once, cancelled.
package com.sankuai.meituan.oauth;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class OauthLoginActivity extends Activity {
    public static final String NOT_AVAILABLE = "Login of %s is not available";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, String.format(NOT_AVAILABLE, getIntent().getStringExtra("type")),
                Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
