/*
 * Developer screen that lists the A/B tests passed in the intent, with an override value for each
 * and a toggle for the override mode. onCreate sets up the toggle, then loads the stored
 * overrides. When nothing is stored, it seeds them from the service's current values and binds the
 * tests and the shared override map to an adapter. The map is saved back to preferences on every
 * onStop. Without the intent extra, the activity finishes at once.
 */
package com.meituan.android.base.abtestsupport;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sankuai.android.abtest.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ABTestDevConfigActivity extends android.support.v7.a.e_2 {

    private ListView listView;

    /**
     * Maps test key to value; the same map is given to the adapter and saved in onStop.
     */
    private Map<String, String> overrides;

    private ABTestService abTestService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abtest_config_layout);
        listView = (ListView) findViewById(R.id.list);
        abTestService = ABTestHelper.getService(this);
        initToggleButton();
        this.loadAbTests();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // loadAbTests assigns overrides before any finish(), so a non-null map is saved here.
        ABTestDevPrefs.saveOverrides(this, overrides);
    }

    private void loadAbTests() {
        overrides = ABTestDevPrefs.getOverrides(this);
        boolean needSave = false;
        // A missing or empty stored map counts as first use, so each listed test is seeded with
        // the service's current value; otherwise the stored entries are kept unchanged.
        if (null == overrides) {
            overrides = new HashMap<String, String>();
            needSave = true;
        } else if (overrides.isEmpty()) {
            needSave = true;
        }
        if (getIntent().hasExtra("client_abtest_pref")) {
            List<ABTestBean> abtestList = (List<ABTestBean>) getIntent().getSerializableExtra("client_abtest_pref");
            if (null != abtestList && abtestList.size() > 0) {
                Iterator<ABTestBean> ite = abtestList.iterator();
                while (ite.hasNext()) {
                    ABTestBean bean = ite.next();
                    if (null != bean && null != bean.getValues()
                            && bean.getValues().length > 0) {
                        if (needSave) {
                            overrides.put(
                                    bean.getKey(),
                                    abTestService.getValue(bean.getKey()));
                        }
                    } else {
                        // Tests that are null or have no values are removed from the list itself,
                        // so the adapter never receives them.
                        ite.remove();
                    }
                }
            }
            ABTestConfigAdapter abAdapter = new ABTestConfigAdapter(this, abtestList, overrides);
            listView.setAdapter(abAdapter);
        } else {
            finish();
        }
    }

    private void initToggleButton() {
        ToggleButton toggleButton = (ToggleButton) findViewById(R.id.toggle_button);
        // Stored mode 1 shows the toggle as on; any other value shows it as off, and toggling
        // writes 1 or 0.
        toggleButton.setChecked(ABTestDevPrefs.getMode(this) == 1);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ABTestDevPrefs.setMode(ABTestDevConfigActivity.this, 1);
                    Toast.makeText(ABTestDevConfigActivity.this, "已经打开abtest", Toast.LENGTH_SHORT).show();
                } else {
                    ABTestDevPrefs.setMode(ABTestDevConfigActivity.this, 0);
                    Toast.makeText(ABTestDevConfigActivity.this, "已经关闭abtest", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = false;
        switch (item.getItemId()) {
            // The action bar's up button acts like back unless the activity is already finishing;
            // either way the item counts as handled.
            case android.R.id.home:
                if (!isFinishing()) {
                    onBackPressed();
                }
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }
}
