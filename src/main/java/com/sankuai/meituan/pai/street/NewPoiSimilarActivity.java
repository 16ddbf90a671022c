/*
 * Hosts a StreetFragmentSaveSimilar in a blank content layout and hands it the similar POIs, a
 * commit flag, the POI info and the photos. start puts these into the intent. onCreate takes them
 * from the saved bundle after recreation, or from the intent with missing lists turned into empty
 * ones, and then adds or reuses the fragment. Back presses are passed to the fragment, the
 * toolbar's single item opens a help web page, and any navigate call finishes the page.
 */
package com.sankuai.meituan.pai.street;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity3;
import com.sankuai.meituan.pai.base.BaseLoginFragment;
import com.sankuai.meituan.pai.base.CommonWebViewActivity;
import com.sankuai.meituan.pai.common.util.ParcelableListConverter;
import com.sankuai.meituan.pai.model.ApiConfig;
import com.sankuai.meituan.pai.model.datarequest.commit.model.PoiInfo;
import com.sankuai.meituan.pai.model.datarequest.commit.model.SavePhotoInfo;
import com.sankuai.meituan.pai.network.api.model.StreetPoi;

import java.util.ArrayList;
import java.util.List;

/**
 * 相似POI页面
 *
 */
public class NewPoiSimilarActivity extends BaseActivity3 implements StreetNavigator {

    private static final String KEY_SIMILAR_LIST = "param_similar_list";
    private static final String KEY_IS_COMMIT = "param_is_commit";
    private static final String KEY_POI_INFO = "param_poi_info";
    private static final String KEY_PHOTO_LIST = "param_photo_list";
    private static final String KEY_STATE_SIMILAR_LIST = "mSimilarList";
    private static final String KEY_STATE_IS_COMMIT = "mIsCommit";
    private static final String KEY_STATE_POI_INFO = "mPoiInfo";
    private static final String KEY_STATE_PHOTO_LIST = "mPhotoList";

    /**
     * Found by the tag mFragment after recreation, or else created new; back presses are handed to
     * it.
     */
    private Fragment fragment;

    private ArrayList<StreetPoi> similarPois;
    private boolean isCommit;
    private PoiInfo poiInfo;
    private ArrayList<SavePhotoInfo> photos;

    public static void start(Context context, List<StreetPoi> similarPois, boolean isCommit, PoiInfo poiInfo, List<SavePhotoInfo> photos) {
        if (context == null) {
            return;
        }

        // Lists are copied into ArrayLists because putParcelableArrayListExtra takes that type.
        ArrayList<StreetPoi> pois = new ParcelableListConverter<StreetPoi>().toArrayList(similarPois);
        ArrayList<SavePhotoInfo> pics = new ParcelableListConverter<SavePhotoInfo>().toArrayList(photos);

        Intent intent = new Intent(context, NewPoiSimilarActivity.class);
        intent.putParcelableArrayListExtra(KEY_SIMILAR_LIST, pois);
        intent.putExtra(KEY_IS_COMMIT, isCommit);
        intent.putExtra(KEY_POI_INFO, poiInfo);
        intent.putParcelableArrayListExtra(KEY_PHOTO_LIST, pics);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);

        // After recreation only the saved fields are used; the intent is read only on a fresh
        // start.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            restoreFromIntent(getIntent());
        }

        initToolbar();
        initFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_STATE_SIMILAR_LIST, similarPois);
        outState.putBoolean(KEY_STATE_IS_COMMIT, isCommit);
        outState.putParcelable(KEY_STATE_POI_INFO, poiInfo);
        outState.putParcelableArrayList(KEY_STATE_PHOTO_LIST, photos);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the page by itself. Only a
        // BaseLoginFragment's goBack handles it, and with any other fragment back does nothing.
        if (fragment instanceof BaseLoginFragment) {
            ((BaseLoginFragment) fragment).goBack();
        }
    }

    @Override
    public boolean handleBackPress() {
        // Routes to the same handling as the system back key and always returns false.
        onBackPressed();
        return false;
    }

    private void restoreState(Bundle savedState) {
        if (savedState != null) {
            // The saved values were normalised by restoreFromIntent on the first start, so the
            // lists come back non-null.
            similarPois = savedState.getParcelableArrayList(KEY_STATE_SIMILAR_LIST);
            isCommit = savedState.getBoolean(KEY_STATE_IS_COMMIT);
            poiInfo = savedState.getParcelable(KEY_STATE_POI_INFO);
            photos = savedState.getParcelableArrayList(KEY_STATE_PHOTO_LIST);
        }
    }

    private void restoreFromIntent(Intent intent) {
        if (intent != null) {
            ArrayList<StreetPoi> pois = intent.getParcelableArrayListExtra(KEY_SIMILAR_LIST);
            similarPois = new ParcelableListConverter<StreetPoi>().castList(pois, StreetPoi.class);
            // A missing list becomes an empty list, so the fragment never gets null for it; the
            // same is done for photos below.
            if (similarPois == null) {
                similarPois = new ArrayList<StreetPoi>();
            }

            // A missing flag defaults to false; the POI info may stay null.
            isCommit = intent.getBooleanExtra(KEY_IS_COMMIT, false);
            poiInfo = intent.getParcelableExtra(KEY_POI_INFO);

            ArrayList<SavePhotoInfo> pics = intent.getParcelableArrayListExtra(KEY_PHOTO_LIST);
            photos = new ParcelableListConverter<SavePhotoInfo>().castList(pics, SavePhotoInfo.class);
            if (photos == null) {
                photos = new ArrayList<SavePhotoInfo>();
            }
        } else {
            // Without an intent every field takes the same defaults as missing extras.
            similarPois = new ArrayList<StreetPoi>();
            isCommit = false;
            poiInfo = null;
            photos = new ArrayList<SavePhotoInfo>();
        }
    }

    private void initToolbar() {
        // The single menu item from the shared menu is turned into a help button by swapping its
        // icon.
        getToolbar().inflateMenu(R.menu.menu_single_item);
        getToolbar().getMenu().findItem(R.id.action_item).setIcon(R.drawable.btn_help);
        getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean consumed = false;
                switch (item.getItemId()) {
                    case R.id.action_item: {
                        // The help URL is the app base URL followed by a path from string
                        // resources, opened in CommonWebViewActivity.
                        String url = ApiConfig.getAppBaseUrl() + getString(R.string.help_check_poi);
                        Intent intent = new Intent(NewPoiSimilarActivity.this, CommonWebViewActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        consumed = true;
                        break;
                    }
                }
                // Returns true only for the help item, leaving any other item unhandled.
                return consumed;
            }
        });
        getToolbar().setTitle(R.string.new_poi_title);
    }

    private void initFragment() {
        // Looking up by tag first reuses the fragment the system restored after recreation, so a
        // second copy is not added on top of it.
        fragment = getSupportFragmentManager().findFragmentByTag("mFragment");
        if (fragment == null) {
            fragment = createFragment();
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.content, fragment, "mFragment")
                        .commit();
            }
        } else {
            // An attached fragment found by tag is shown again in case it had been hidden.
            if (fragment.isAdded()) {
                getSupportFragmentManager().beginTransaction()
                        .show(fragment)
                        .commit();
            }
        }
    }

    private Fragment createFragment() {
        // Built from the fields read in onCreate, so initFragment must run after the state is
        // restored.
        return StreetFragmentSaveSimilar.newInstance(similarPois, isCommit, poiInfo, photos);
    }

    /** The similar points go back (after their save, or without it) as in the street flow: out of this page. */
    @Override
    public void navigate(NavigationAction action, Bundle bundle) {
        // Neither the action nor the bundle is read.
        finish();
    }

}
