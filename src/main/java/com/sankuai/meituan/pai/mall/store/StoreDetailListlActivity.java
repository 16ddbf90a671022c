/*
 * Hosts StoreDetailListFragment and passes the "poiId" intent extra on to it as an argument.
 */
package com.sankuai.meituan.pai.mall.store;

import android.os.Bundle;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;

public class StoreDetailListlActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_detail_list);
		setTitle("门店拍摄情况");

		StoreDetailListFragment storeDetailListFragment = new StoreDetailListFragment();

		// A missing or 0 poiId leaves the fragment without arguments, so it loads nothing.
		if (getIntent() != null) {
			int poiId = getIntent().getIntExtra("poiId", 0);
			if (poiId != 0) {
				Bundle bundle = new Bundle();
				bundle.putInt("poiId", poiId);
				storeDetailListFragment.setArguments(bundle);
			}
		}

		// On recreation the fragment manager restores the earlier fragment, and the new one built
		// above is not added.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(
					R.id.container, storeDetailListFragment,
					"StoreDetailListFragment").commit();
		}

	}

}
