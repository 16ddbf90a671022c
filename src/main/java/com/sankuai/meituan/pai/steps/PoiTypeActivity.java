/*
 * First screen of the POI step flow, which hosts StepOne and acts as its CaptureHost and
 * StepListener. The POI comes from "extra_poi" or from the saved "mPoi". Both paths then build a
 * Task carrying the POI's prices, which StepOne reads through getTask. When StepOne reports a
 * choice, onStepChanged hands off to StepsActivity.
 */
package com.sankuai.meituan.pai.steps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.model.dao.Task;
import com.sankuai.meituan.pai.network.api.model.PriceItem;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;
import com.sankuai.meituan.pai.poi.ShowPoi;

/**
 * usage: 处理当前POI类型的Activity
 */

public class PoiTypeActivity extends BaseActivity implements CaptureHost, StepListener {

  private TaskPoi poi;
  private Task task;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_blank);
    // On recreation the fragment manager restores StepOne itself, so showFragment runs only on a
    // fresh start and no second copy is added.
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
    // The task is not saved; it is rebuilt from the restored POI so its prices match.
    task = createTask();
  }

  private void readPoi(Intent intent) {
    if (intent != null) {
      poi = intent.getParcelableExtra("extra_poi");
    } else {
      poi = null;
    }
    task = createTask();
  }

  private void updateTitle() {
    String name = null;
    if (poi != null) {
      name = poi.getPointName();
    }
    // With no POI name, the title falls back to the facade text.
    setTitle(TextUtils.isEmpty(name) ? getString(R.string.facade_text) : name);
  }

  private void showFragment() {
    Bundle args = new Bundle();
    // StepOne reads the POI under "arg_poi".
    args.putParcelable("arg_poi", poi);
    //显示 StepOne
    Fragment fragment = StepOne.newInstance();
    fragment.setArguments(args);
    getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
  }

  /** StepOne shows the POI's name and address and asks its host for them. */
  @Override public Object getPoi() {
    if (poi == null) {
      return null;
    }
    // Both prices are flattened through price(), so a missing price item counts as 0.
    ShowPoi showPoi = new ShowPoi(poi.getPointName(), poi.getAddress(), price(poi.getPriceItem()), price(poi.getNotFoundPriceItem()));
    showPoi.setId(poi.getId());
    return showPoi;
  }

  /** The chosen type: the step flow (StepsActivity) goes on from it with this POI, in place of this screen. */
  @Override public void onStepChanged(int stateId, int idx) {
    Intent intent = new Intent(this, StepsActivity.class);
    // getPoi returns null when poi is null, and the extra is then null.
    intent.putExtra("extra_poi", (ShowPoi) getPoi());
    intent.putExtra("extra_step", stateId);
    intent.putExtra("extra_type", idx);
    startActivity(intent);
    finish();
  }

  @Override public Task getTask() {
    return task;
  }

  /** The task StepOne prices the choice with: the POI's price, or its not-found price for type 4. */
  private Task createTask() {
    Task task = new Task();
    if (poi != null) {
      task.setPrice(price(poi.getPriceItem()));
      task.setNotfoundPrice(price(poi.getNotFoundPriceItem()));
    }
    return task;
  }

  private static int price(PriceItem item) {
    // A PriceItem priced 5 gives 5, and a null item gives 0.
    return item == null ? 0 : item.getPrice();
  }
}
