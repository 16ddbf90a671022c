/*
 * Hosts one photo-taking step for a point of interest and picks the fragment to show from an
 * integer type, read from the launching intent or from saved state. On a fresh start with a point
 * present, types 1 and 2 first fetch a task configuration for the point's id. They then build
 * their fragment from its component list and take the help link from its tutorial. Other types,
 * and any restored start, set up help with the default tutorial URL and show the fragment at once.
 * The fragment is kept under one tag, so a recreated activity reuses it.
 */
package com.sankuai.meituan.pai.steps;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity2;
import com.sankuai.meituan.pai.base.BaseLoginFragment;
import com.sankuai.meituan.pai.base.CommonWebViewActivity;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.model.ApiConfig;
import com.sankuai.meituan.pai.network.api.model.TaskComponent;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;
import com.sankuai.meituan.pai.network.api.model.TaskType;
import com.sankuai.meituan.pai.network.api.model.TaskTypeConfig;
import com.sankuai.meituan.pai.steps.loader.TaskTypeConfigLoader;

import java.util.ArrayList;
import java.util.List;

public class TakePhotoActivity extends BaseActivity2 {

    private Fragment fragment;

    private int type = 0;
    private String tutorialUrl;
    private TaskPoi poi;
    private Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_poi_take_photo);

        // Default help link, used by types 3 and 4 and replaced for types 1 and 2.
        tutorialUrl = ApiConfig.getAppBaseUrl() + getString(R.string.help_check_poi);

        // Saved state wins over the intent, so type, point and location survive recreation even if
        // the intent differs.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            readIntent(getIntent());
        }

        updateTitle();

        // Types 1 and 2 need the task configuration from the server on first start
        if ((type == 1 || type == 2) && savedInstanceState == null) {
            // With no point for types 1 or 2, nothing loads, and neither a fragment nor a help
            // menu appears.
            if (poi != null) {
                // Clearing the default means the saved URL is the server's tutorial or empty, so a
                // restored type 1 or 2 shows no help unless the server sent one.
                tutorialUrl = "";
                loadTaskConfig();
            }
        } else {
            // On restore for types 1 or 2, components are null here, so only a fragment the
            // manager restored under the tag can appear; creating a new one yields null.
            setupHelpMenu(tutorialUrl);
            showFragment(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in restoreState.
        outState.putInt("mType", type);
        outState.putString("mTutorialUrl", tutorialUrl);
        outState.putParcelable("mPoi", poi);
        outState.putParcelable("mLocation", location);
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar's up arrow through the same back handling, including the fragment's
        // goBack.
        onBackPressed();
        return false;
    }

    @Override
    public void onBackPressed() {
        // The field is set only by showFragment, so back pressed while the configuration is still
        // loading finishes the activity.
        if (fragment instanceof BaseLoginFragment) {
            BaseLoginFragment f = (BaseLoginFragment) fragment;
            f.goBack();
        } else {
            finish();
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // An absent key reads as 0, which maps to no fragment.
            type = savedInstanceState.getInt("mType");
            tutorialUrl = savedInstanceState.getString("mTutorialUrl");
            poi = savedInstanceState.getParcelable("mPoi");
            location = savedInstanceState.getParcelable("mLocation");
        }
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            // Type 0, the default, matches no case in showFragment, so no fragment is shown.
            type = intent.getIntExtra("PARAM_TYPE", 0);
            poi = intent.getParcelableExtra("PARAM_POI");
            location = intent.getParcelableExtra("PARAM_LOCATION");
        } else {
            type = 0;
            poi = null;
            location = null;
        }
    }

    private void updateTitle() {
        // Without a point the toolbar keeps its existing title.
        if (poi != null) {
            String title = poi.getPointName();
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.app_name);
            }
            getToolbar().setTitle(title);
        }
    }

    private void setupHelpMenu(final String url) {
        // A null or empty URL leaves the toolbar without a menu item.
        if (!TextUtils.isEmpty(url)) {
            getToolbar().inflateMenu(R.menu.menu_single_item);
            MenuItem item = getToolbar().getMenu().findItem(R.id.action_item);
            item.setTitle("攻略");
            getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    boolean result = false;
                    switch (item.getItemId()) {
                        case R.id.action_item:
                            Intent intent = new Intent(TakePhotoActivity.this, CommonWebViewActivity.class);
                            // Uses the URL passed to this call, captured by the listener, not the
                            // later value of the field.
                            intent.putExtra("url", url);
                            startActivity(intent);
                            result = true;
                            break;
                    }
                    return result;
                }
            });
        }
    }

    private void loadTaskConfig() {
        // The dialog is hidden on both success and failure.
        showProgressDialog(R.string.data_loading);
        TaskTypeConfigLoader.load(this, poi.getId(),
                new ResultCallback<TaskTypeConfig>() {
                    @Override
                    public void onSuccess(TaskTypeConfig taskTypeConfig) {
                        hideProgressDialog();

                        if (taskTypeConfig != null) {
                            TaskType taskType = taskTypeConfig.getTaskType();
                            // The help menu is added only when the server supplies a non-empty
                            // tutorial link.
                            if (taskType != null && !TextUtils.isEmpty(taskType.getTutorial())) {
                                tutorialUrl = taskType.getTutorial();
                                setupHelpMenu(tutorialUrl);
                            }

                            List<TaskComponent> components = taskTypeConfig.getComponents();
                            // With no components the dialog is gone and help may be set, but no
                            // fragment is shown.
                            if (components == null || components.size() <= 0) {
                                return;
                            }

                            showFragment(components);
                        }
                    }

                    @Override
                    public void onFailure() {
                        hideProgressDialog();
                    }
                });
    }

    private void showFragment(List<TaskComponent> components) {
        // The fragment manager re-adds a tagged fragment after recreation, so looking it up first
        // avoids adding a second copy.
        fragment = getSupportFragmentManager().findFragmentByTag("mFragment");

        if (fragment == null) {
            switch (type) {
                case 1:
                    fragment = createInFragment(components);
                    break;
                case 2:
                    fragment = createOutFragment(components);
                    break;
                case 3:
                    fragment = createNotFoundFragment();
                    break;
                case 4:
                    fragment = createNotFoundInFragment();
                    break;
                default:
                    fragment = null;
                    break;
            }

            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().add(R.id.content, fragment, "mFragment").commit();
            }
        } else if (fragment.isAdded()) {
            // Shows an existing fragment in case it was left hidden.
            getSupportFragmentManager().beginTransaction().show(fragment).commit();
        }
    }

    private Fragment createInFragment(List<TaskComponent> components) {
        Fragment fragment = null;

        if (components != null) {
            Bundle args = new Bundle();
            args.putParcelable("ARG_POI", poi);
            // The cast requires the list to be an ArrayList; any other List type throws
            // ClassCastException.
            args.putParcelableArrayList("ARG_COMPONENTS", (ArrayList<TaskComponent>) components);
            fragment = new TakePhotoIn();
            fragment.setArguments(args);
        }

        return fragment;
    }

    private Fragment createOutFragment(List<TaskComponent> components) {
        Fragment fragment = null;

        if (components != null) {
            Bundle args = new Bundle();
            args.putParcelable("ARG_POI", poi);
            args.putParcelableArrayList("ARG_COMPONENTS", (ArrayList<TaskComponent>) components);
            fragment = new TakePhotoOut();
            fragment.setArguments(args);
        }

        return fragment;
    }

    private Fragment createNotFoundFragment() {
        // Needs no components; a null point is passed on as a null argument.
        Bundle args = new Bundle();
        args.putParcelable("ARG_POI", poi);
        Fragment fragment = new TakePhotoNotFound();
        fragment.setArguments(args);
        return fragment;
    }

    private Fragment createNotFoundInFragment() {
        Bundle args = new Bundle();
        args.putParcelable("ARG_POI", poi);
        Fragment fragment = new TakePhotoNotFoundIn();
        fragment.setArguments(args);
        return fragment;
    }
}
