/*
 * Shows a shop name and a failure reason received as intent extras, with a back control that
 * finishes the screen. Both values are kept in fields so that onSaveInstanceState can write them
 * under the same keys used for the extras. On recreation, onCreate reads them back from the saved
 * bundle.
 */
package com.sankuai.meituan.pai.pkgtaskinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.findstore.StoreSearcher;

public class TaskFailActivity extends BaseActivity {
    public static final int REQUEST_CODE = 1001;
    public static final int RESULT_CODE = 1002;

    /**
     * These non-final keys serve both as intent extra names and as saved-state keys, so changing
     * one changes both lookups.
     */
    public static String EXTRA_SHOP_NAME = "shop_name";
    public static String EXTRA_FAIL_REASON = "fail_reason";

    private String shopName = "";
    private String failReason = "";

    StoreSearcher storeFinder;

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_task_fail);
        TextView twFailReason = findViewById(R.id.reason_text_content);
        TextView twName = findViewById(R.id.title_tv);

        // Extras are read only on first creation. After recreation, both texts are restored
        // from the saved state.
        if(savedInstanceState == null) {
            Intent intent = getIntent();
            // getStringExtra yields null when an extra is missing, which replaces the empty
            // default. setText then shows empty text.
            shopName = intent.getStringExtra(EXTRA_SHOP_NAME);
            failReason = intent.getStringExtra(EXTRA_FAIL_REASON);
        } else {
            shopName = savedInstanceState.getString(EXTRA_SHOP_NAME);
            failReason = savedInstanceState.getString(EXTRA_FAIL_REASON);
        }
        twFailReason.setText(failReason);
        twName.setText(shopName);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These must be written here for the restore branch in onCreate to find them. Otherwise
        // recreation would show empty texts.
        outState.putString(EXTRA_SHOP_NAME, shopName);
        outState.putString(EXTRA_FAIL_REASON, failReason);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
