/*
 * Hosts one of three photo fragments chosen by an integer type, with a help item in the toolbar.
 * The type, task point, nearby point and location come from the launching intent on first creation
 * and from the saved bundle after recreation. initFragment then builds the matching fragment with
 * the points as arguments, or reuses the one already attached under "mFragment". Back presses are
 * handed to that fragment instead of closing the activity here.
 */
package com.sankuai.meituan.pai.steps;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity2;
import com.sankuai.meituan.pai.base.BaseLoginFragment;
import com.sankuai.meituan.pai.base.CommonWebViewActivity;
import com.sankuai.meituan.pai.model.ApiConfig;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;

public class TakePhotoNeighborActivity extends BaseActivity2 {

    /**
     * 1 selects TakePhotoIn, 2 TakePhotoOut and 3 TakePhotoNeighbor; any other value adds no
     * fragment.
     */
    private int type = 0;
    private TaskPoi poi;
    private TaskPoi neighborPoi;
    private Location location;
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_poi_take_photo);

        // After recreation the saved bundle wins and the intent is not read again.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            Intent intent = getIntent();
            readIntent(intent);
        }
        initToolbar();
        initFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match those read back in restoreState.
        outState.putInt("mType", type);
        outState.putParcelable("mPoi", poi);
        outState.putParcelable("mNeighborPoi", neighborPoi);
        outState.putParcelable("mLocation", location);
    }

    @Override
    public void onBackPressed() {
        // No super call is made, so back never closes the activity by itself; only a fragment of
        // that type handles it, and with any other fragment or none the press does nothing.
        if (fragment instanceof BaseLoginFragment) {
            ((BaseLoginFragment) fragment).onBackPressed();
        }
    }

    @Override
    public boolean onNavigateBack() {
        onBackPressed();
        return false;
    }

    private void restoreState(Bundle state) {
        if (state != null) {
            this.type = state.getInt("mType");
            this.poi = state.getParcelable("mPoi");
            this.neighborPoi = state.getParcelable("mNeighborPoi");
            this.location = state.getParcelable("mLocation");
        }
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            // A missing type gives 0, which later adds no fragment.
            this.type = intent.getIntExtra("PARAM_TYPE", 0);
            this.poi = intent.getParcelableExtra("PARAM_POI");
            this.neighborPoi = intent.getParcelableExtra("PARAM_NEIGHBOR_POI");
            this.location = intent.getParcelableExtra("PARAM_LOCATION");
        } else {
            this.type = 0;
            this.poi = null;
            this.neighborPoi = null;
            this.location = null;
        }
    }

    private void initToolbar() {
        getToolbar().inflateMenu(R.menu.menu_single_item);
        getToolbar().setTitle("拍照纠错");
        getToolbar().getMenu().findItem(R.id.action_item).setIcon(R.drawable.btn_help);
        getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_item) {
                    Intent intent = new Intent(TakePhotoNeighborActivity.this, CommonWebViewActivity.class);
                    // The help page address joins the app's base URL with a path kept in a string
                    // resource.
                    intent.putExtra("url", ApiConfig.getAppBaseUrl() + getString(R.string.help_check_poi));
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
    }

    private void initFragment() {
        // A fragment restored under this tag after recreation is reused, so a second copy is not
        // added to the container.
        fragment = getSupportFragmentManager().findFragmentByTag("mFragment");
        if (fragment == null) {
            switch (type) {
                case 1:
                    fragment = createTakePhotoIn();
                    break;
                case 2:
                    fragment = createTakePhotoOut();
                    break;
                case 3:
                    fragment = createTakePhotoNeighbor();
                    break;
                default:
                    fragment = null;
                    break;
            }
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.content, fragment, "mFragment").commit();
            }
        } else if (fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .show(fragment).commit();
        }
    }

    private Fragment createTakePhotoIn() {
        Bundle args = new Bundle();
        args.putParcelable("ARG_POI", poi);
        TakePhotoIn fragment = new TakePhotoIn();
        fragment.setArguments(args);
        return fragment;
    }

    private Fragment createTakePhotoOut() {
        Bundle args = new Bundle();
        args.putParcelable("ARG_POI", poi);
        TakePhotoOut fragment = new TakePhotoOut();
        fragment.setArguments(args);
        return fragment;
    }

    private Fragment createTakePhotoNeighbor() {
        Bundle args = new Bundle();
        // The intent's "PARAM_POI" is passed on under "ARG_POI", which TakePhotoNeighbor reads,
        // while the nearby point keeps the key "PARAM_NEIGHBOR_POI".
        args.putParcelable("ARG_POI", poi);
        args.putParcelable("PARAM_NEIGHBOR_POI", neighborPoi);
        TakePhotoNeighbor fragment = new TakePhotoNeighbor();
        fragment.setArguments(args);
        return fragment;
    }

}
