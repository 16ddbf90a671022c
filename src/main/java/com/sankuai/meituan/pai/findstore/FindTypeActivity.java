/*
 * Hosts the category picker: on a fresh start it reads the store name from the launching intent
 * and places a FourLevelFragment with that name into the main layout. A category picked on the
 * search screen comes back through onActivityResult and is passed on to the caller with
 * RESULT_CODE_TYPE before this screen closes.
 */
package com.sankuai.meituan.pai.findstore;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.model.PoiCategory;
import com.sankuai.meituan.pai.util.FragmentUtils;

/**
 * 选择类型页
 */
public class FindTypeActivity extends BaseActivity {

    private String storeName;

    public static final int REQUEST_CODE_SELECT = 2001;
    public static final int RESULT_CODE_TYPE = 2002;

    FourLevelFragment fourLevelFragment;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is tested, not the request code, so any child result with
        // RESULT_CODE_SEARCH is expected to carry a "mPoiCategory" extra.
        if (resultCode != 0 && resultCode == SearchTypeActivity.RESULT_CODE_SEARCH) {
            PoiCategory category = data.getParcelableExtra("mPoiCategory");
            returnSelectedCategory(category);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Skipped on recreate because the fragment manager restores the fragment added earlier.
        if (savedInstanceState == null) {
            storeName = getIntent().getStringExtra("mStoreName");
            addFourLevelFragment();
        }
    }

    private void addFourLevelFragment() {
        fourLevelFragment = new FourLevelFragment();
        Bundle args = new Bundle();
        args.putString("mStoreName", storeName);
        fourLevelFragment.setArguments(args);
        FragmentUtils.addFragment(getSupportFragmentManager(), fourLevelFragment, R.id.main_layout, false, false);

    }
    private void returnSelectedCategory(PoiCategory category) {

        Intent intent = new Intent();
        intent.putExtra("mPoiCategory", category);
        // These are the same extras FourLevelFragment returns for a recommended pick, so the
        // caller sees one format from either path.
        intent.putExtra("type", 1);
        setResult(RESULT_CODE_TYPE, intent);
        finish();
    }
}
