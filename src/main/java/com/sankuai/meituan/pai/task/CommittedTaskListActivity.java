/*
 * Two-tab screen of submitted tasks. Each tab is a CommittedPoiTaskListFragment, type 1 tagged "1"
 * and type 2 tagged "2". Checking a radio button sets taskType and the indicator bars. It then
 * adds whichever fragments are missing and shows the chosen one while hiding the other. The
 * selected tab survives recreation through "mType". The current location is reported once while
 * the views are set up.
 */
package com.sankuai.meituan.pai.task;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity3;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.report.LocationReporter;

// 已提交任务列表
public class CommittedTaskListActivity extends BaseActivity3 {

  /**
   * Selected tab: 1 or 2, defaulting to 1.
   */
  private int taskType = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_committed_task);
    setTitle("已提交任务");

    if (savedInstanceState != null) {
      taskType = savedInstanceState.getInt("mType", 1);
    }

    initViews();
  }

  private void initViews() {
    final RadioButton item1 = (RadioButton) findViewById(R.id.radio_item1);
    final RadioButton item2 = (RadioButton) findViewById(R.id.radio_item2);
    final View bar1 = findViewById(R.id.radio_bar1);
    final View bar2 = findViewById(R.id.radio_bar2);
    RadioGroup group = (RadioGroup) findViewById(R.id.radio_group);

    // The string array needs at least two entries, one per tab.
    String[] categoryTitle = getResources().getStringArray(R.array.category_title);

    item1.setText(categoryTitle[0]);
    item2.setText(categoryTitle[1]);
    group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id matching neither button leaves taskType unchanged, but the transaction below still
        // runs.
        if (checkedId == item1.getId()) {
          taskType = 1;
          bar1.setVisibility(View.VISIBLE);
          bar2.setVisibility(View.INVISIBLE);
        } else if (checkedId == item2.getId()) {
          taskType = 2;
          bar1.setVisibility(View.INVISIBLE);
          bar2.setVisibility(View.VISIBLE);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Tag lookup reuses fragments restored after recreation; on the first change both are
        // added in one transaction, so later changes only hide and show.
        Fragment mFragment1 = fragmentManager.findFragmentByTag("1");
        if (null == mFragment1) {
          mFragment1 = new CommittedPoiTaskListFragment();

          Bundle poiBundle = new Bundle();
          poiBundle.putInt("type", 1);
          mFragment1.setArguments(poiBundle);

          ft.add(R.id.task_list_content, mFragment1, "1");
        }

        Fragment mFragment2 = fragmentManager.findFragmentByTag("2");
        if (null == mFragment2) {
          mFragment2 = new CommittedPoiTaskListFragment();

          Bundle buildingBundle = new Bundle();
          buildingBundle.putInt("type", 2);
          mFragment2.setArguments(buildingBundle);

          ft.add(R.id.task_list_content, mFragment2, "2");
        }

        switch (taskType) {
          case 1: {
            ft.hide(mFragment2).show(mFragment1);
            break;
          }
          case 2: {
            ft.hide(mFragment1).show(mFragment2);
            break;
          }
          // Any other value falls back to the first tab.
          default: {
            ft.hide(mFragment2).show(mFragment1);
            break;
          }
        }

        ft.commit();
      }
    });

    // setChecked fires the listener registered above, which adds and shows the fragments, so the
    // listener must be set before this switch.
    switch (taskType) {
      case 1: {
        item1.setChecked(true);
        bar1.setVisibility(View.VISIBLE);
        bar2.setVisibility(View.INVISIBLE);
        break;
      }
      case 2: {
        item2.setChecked(true);
        bar1.setVisibility(View.INVISIBLE);
        bar2.setVisibility(View.VISIBLE);
        break;
      }
      default: {
        item1.setChecked(true);
        bar1.setVisibility(View.VISIBLE);
        bar2.setVisibility(View.INVISIBLE);
        break;
      }
    }

    Location location = RealTimeLocation.getInstance(this).getLocation();
    if (location != null) {
      // Degrees are scaled to millionths and truncated to int: a latitude of 39.9 becomes
      // 39900000.
      int latitude = (int) (location.getLatitude() * 1000000);
      int longitude = (int) (location.getLongitude() * 1000000);
      LocationReporter.report(this, getToken(), 3, latitude, longitude);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("mType", taskType);
  }
}
