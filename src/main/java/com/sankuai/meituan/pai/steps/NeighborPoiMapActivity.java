/*
 * Hosts NeighborPoiMapFragment in a blank layout to show a task POI, a reference POI and a
 * location on one map. createIntent packs both POIs and a snapshot of the current location.
 * onCreate fills the fields from the intent or from saved state, then attaches the fragment under
 * the tag "mFragment". After recreation it reuses the existing fragment, so no second copy is
 * added.
 */
package com.sankuai.meituan.pai.steps;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;

/**
 * usage: 显示当前POI位置的ACTIVITY
 */

public class NeighborPoiMapActivity extends BaseActivity {

  //地图 Fragment
  private Fragment mapFragment;
  //当前任务POI信息
  private TaskPoi poi;
  //参考点POI信息
  private TaskPoi neighborPoi;
  //当前位置信息
  private Location location;

  /**
   * 构造Intent
   *
   * @param context     context
   * @param poi         当前任务 POI 信息
   * @param neighborPoi 参照 POI 信息
   * @return 启动该Activity的Intent
   */
  public static Intent createIntent(Context context, final TaskPoi poi, final TaskPoi neighborPoi) {
    Intent intent = new Intent(context, NeighborPoiMapActivity.class);
    intent.putExtra("PARAM_POI", poi);
    intent.putExtra("PARAM_NEIGHBOR_POI", neighborPoi);
    // The location is read when the intent is built. It is kept in a field and in saved state, but
    // the fragment is built from a new read.
    intent.putExtra("PARAM_LOCATION", RealTimeLocation.getInstance(context).getLocation());
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_blank);
    // The fields must be filled before attachMapFragment runs, because a new fragment is built
    // from poi and neighborPoi.
    if (savedInstanceState != null) {
      restoreState(savedInstanceState);
    } else {
      readIntent(getIntent());
    }
    setupToolbar();
    attachMapFragment();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("mPoi", poi);
    outState.putParcelable("mNeighborPoi", neighborPoi);
    outState.putParcelable("mLocation", location);
  }

  @Override
  public boolean onNavigateUp() {
    onBackPressed();
    // Up navigation goes through onBackPressed, and the method returns false.
    return false;
  }

  private void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      poi = savedInstanceState.getParcelable("mPoi");
      neighborPoi = savedInstanceState.getParcelable("mNeighborPoi");
      location = savedInstanceState.getParcelable("mLocation");
    }
  }

  private void readIntent(Intent intent) {
    if (intent != null) {
      poi = intent.getParcelableExtra("PARAM_POI");
      neighborPoi = intent.getParcelableExtra("PARAM_NEIGHBOR_POI");
      location = intent.getParcelableExtra("PARAM_LOCATION");
    } else {
      // A null intent clears all three fields.
      poi = null;
      neighborPoi = null;
      location = null;
    }
  }

  private void setupToolbar() {
    setTitle("指定门店位置");
  }

  private void attachMapFragment() {
    // After recreation the fragment manager has already restored the fragment under this tag. It
    // is found here and reused instead of being built again.
    mapFragment = getSupportFragmentManager().findFragmentByTag("mFragment");
    if (mapFragment == null) {
      // This uses a fresh read of the current location, not the location field.
      mapFragment = NeighborPoiMapFragment.newInstance(poi, neighborPoi, RealTimeLocation.getInstance(this).getLocation());
      if (mapFragment != null) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content, mapFragment, "mFragment")
                .commit();
      }
    } else if (mapFragment.isAdded()) {
      // A fragment that is already added is shown, in case it was hidden.
      getSupportFragmentManager().beginTransaction().show(mapFragment).commit();
    }
  }
}
