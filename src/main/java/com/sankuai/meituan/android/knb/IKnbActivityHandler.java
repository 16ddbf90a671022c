/*
 * Host Activity contract: its Activity and Intent, size setting, finishing, launching activities,
 * and an active-state check.
 */
package com.sankuai.meituan.android.knb;

import android.app.Activity;
import android.content.Intent;

public interface IKnbActivityHandler {
	Activity getActivity();
	
	Intent getIntent();
	
	void setSize(int width, int height);
	
	void finish();

	void startActivity(Intent intent);

	void startActivityForResult(Intent intent, int requestCode);

    boolean isActive();
}
