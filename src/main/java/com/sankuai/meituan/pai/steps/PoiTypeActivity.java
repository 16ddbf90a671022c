package com.sankuai.meituan.pai.steps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity3;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;

/**
 * usage: 处理当前POI类型的Activity
 */

public class PoiTypeActivity extends BaseActivity3 {

  private TaskPoi poi;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_blank);
    // Only a fresh launch calls showFragment. After recreation StepOne is not added again.
    if (savedInstanceState != null) {
      restorePoi(savedInstanceState);
    } else {
      readPoi(getIntent());
      showFragment();
    }
    updateTitle();
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("mPoi", poi);
  }

  private void restorePoi(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      poi = savedInstanceState.getParcelable("mPoi");
    }
  }

  private void readPoi(Intent intent) {
    if (intent != null) {
      poi = intent.getParcelableExtra("extra_poi");
    } else {
      poi = null;
    }
  }

  private void updateTitle() {
    String name = null;
    if (poi != null) {
      name = poi.getPointName();
    }
    // Falls back to facade_text when there is no POI or its name is empty.
    setTitle(TextUtils.isEmpty(name) ? getString(R.string.facade_text) : name);
  }

  private void showFragment() {
    Bundle args = new Bundle();
    // StepOne receives the POI under "arg_poi". It is null when the intent lacked "extra_poi".
    args.putParcelable("arg_poi", poi);
    //显示 StepOne
    Fragment fragment = StepOne.newInstance();
    fragment.setArguments(args);
    getSupportFragmentManager().beginTransaction().b(R.id.content, fragment).c();
  }
}
