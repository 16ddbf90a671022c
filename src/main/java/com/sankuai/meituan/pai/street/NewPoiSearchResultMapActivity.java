/*
 * Shows a list of StreetPoi results as map markers and, from a bottom button, asks the server for
 * a category prediction before going on to the photo step. start packs the results and a search
 * word into the intent. onCreate reads them back, or reads the saved bundle after recreation, and
 * loadPois turns each result into a marker through toAggregatePoi. The button runs
 * requestCategoryPredict; its callback may confirm the category in a dialog, then goToTakePhoto
 * opens either FirstTakePhotoTipsActivity or NewPoiTakePhotoActivity. The results, search word and
 * predicted category are fields shared by these steps and kept across recreation.
 */
package com.sankuai.meituan.pai.street;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.amap.api.maps.model.LatLng;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.base.prefs.StreetStatePrefs;
import com.sankuai.meituan.pai.base.widget.CommonDialog.AlertDialogBuilder;
import com.sankuai.meituan.pai.common.util.ParcelableListConverter;
import com.sankuai.meituan.pai.network.api.model.Category;
import com.sankuai.meituan.pai.network.api.model.CategoryPredict;
import com.sankuai.meituan.pai.network.api.model.StreetPoi;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;
import com.sankuai.meituan.pai.network.api.model.ZbTaskTagVo;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.poi.AggregatePoi;
import com.sankuai.meituan.pai.poi.MultiPoiMapActivity;
import com.sankuai.meituan.pai.steps.PoiTypeActivity;
import com.sankuai.meituan.pai.street.api.CategoryPredictApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建POI，搜索结果，地图标注
 *
 */
public class NewPoiSearchResultMapActivity extends MultiPoiMapActivity {

    private static final String KEY_POI_LIST = "param_poi_list";
    private static final String KEY_POI_NAME = "param_poi_name";
    private static final String KEY_STREET_POI_LIST = "mStreetPoiList";
    private static final String KEY_PREDICT_CATEGORY = "mPredictCategory";
    private static final String KEY_STATE_POI_NAME = "mPoiName";

    private ArrayList<StreetPoi> streetPois;    // 搜索结果
    private String poiName;                     // 搜索词
    /**
     * Reset to null before each prediction request and set only for status 1 or a status 3
     * category with a name. goToTakePhoto hands it on, so it must be set before that call.
     */
    private Category predictCategory;           // 预测的品类

    private View bottomBar;
    private Button newButton;

    /**
     * A null context starts nothing. A null name is sent as an empty string, so the extra always
     * holds a string. The list is copied into an ArrayList because putParcelableArrayListExtra
     * takes that type.
     */
    public static void start(Context context, List<StreetPoi> pois, String poiName) {
        if (context == null) {
            return;
        }

        ArrayList<StreetPoi> result = new ParcelableListConverter<StreetPoi>().toArrayList(pois);
        String name = poiName == null ? "" : poiName;

        Intent intent = new Intent(context, NewPoiSearchResultMapActivity.class);
        intent.putParcelableArrayListExtra(KEY_POI_LIST, result);
        intent.putExtra(KEY_POI_NAME, name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initBottomBar();

        // A fresh launch takes the results from the intent. After recreation the saved bundle also
        // brings back the predicted category, which the intent never carries.
        if (savedInstanceState == null) {
            readIntentExtras();
        } else {
            restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_STREET_POI_LIST, streetPois);

        outState.putParcelable(KEY_PREDICT_CATEGORY, predictCategory);
        outState.putString(KEY_STATE_POI_NAME, poiName);
    }

    @Override
    protected void onInfoWindowClick(View view) {
        // Only a TaskPoi tag with a positive id opens PoiTypeActivity; other tags, and ids of zero
        // or less, do nothing.
        Object object = view.getTag();
        if (object instanceof TaskPoi) {
            TaskPoi poi = (TaskPoi) object;
            if (poi.getId() > 0) {
                Intent intent = new Intent(this, PoiTypeActivity.class);
                intent.putExtra("extra_poi", poi);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void loadPois(LatLng southwest, LatLng northeast) {
        // The visible bounds are not used: every stored result is added as a marker, and nothing
        // is added when no list was passed.
        if (streetPois != null) {
            for (StreetPoi item : streetPois) {
                AggregatePoi poi = toAggregatePoi(item);
                addPoiMarker(poi);
            }
        }
    }

    @Override
    protected int getMarkerIcon(int taskState, boolean selected) {
        // -1：已存在的POI
        if (taskState == -1) {
            // A selected existing POI gets the larger icon; every other state falls through to the
            // parent's icons.
            return selected ?
                    R.drawable.ic_map_marker_exist_bigger : R.drawable.ic_map_marker_exist;
        }

        return super.getMarkerIcon(taskState, selected);
    }

    // -------- View --------

    private void initBottomBar() {
        // The bar is appended as the last child of the root, so layout_root must be a LinearLayout
        // or the cast throws ClassCastException.
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.layout_root);
        bottomBar = getLayoutInflater().inflate(R.layout.layout_new_poi_bottom_bar, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(bottomBar, layoutParams);

        newButton = (Button) bottomBar.findViewById(R.id.button_new);
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNewPoiClick();
            }
        });
    }

    // -------- Logic --------

    private void readIntentExtras() {
        Intent intent = getIntent();
        ArrayList<StreetPoi> streetPoiList = intent.getParcelableArrayListExtra(KEY_POI_LIST);
        // A missing search word becomes an empty string, so later calls always pass a non-null
        // word.
        streetPois = new ParcelableListConverter<StreetPoi>().castList(streetPoiList, StreetPoi.class);
        poiName = intent.getStringExtra(KEY_POI_NAME);
        poiName = poiName == null ? "" : poiName;
    }

    private void restoreState(Bundle savedState) {
        if (savedState == null) {
            return;
        }

        streetPois = savedState.getParcelableArrayList(KEY_STREET_POI_LIST);
        predictCategory = savedState.getParcelable(KEY_PREDICT_CATEGORY);
        poiName = savedState.getString(KEY_STATE_POI_NAME);
    }

    private AggregatePoi toAggregatePoi(StreetPoi poi) {
        if (poi == null) {
            return null;
        }

        AggregatePoi aggregatePoi = new AggregatePoi();
        // Each result becomes a type 1 aggregate point keyed by its task id, copying name,
        // coordinates, address, price and tags.
        aggregatePoi.setType(1);
        aggregatePoi.setId(poi.getTaskId());
        aggregatePoi.setPointName(poi.getPointName());
        aggregatePoi.setLatitude(poi.getLatitudeValue());
        aggregatePoi.setLongitude(poi.getLongitudeValue());
        aggregatePoi.setAddress(poi.getAddress());
        aggregatePoi.setPriceItem(poi.getPriceItem());
        aggregatePoi.setTags(poi.getTags());

        // A task id of 0 is treated as an existing POI. Its name gets the prefix, and a tag with
        // code -1 (the value getMarkerIcon treats as existing) is put first in a new tag list,
        // leaving the old list object unchanged. Example: tags [A, B] become [(-1), A, B].
        if (poi.getTaskId() == 0) {
            aggregatePoi.setPointName("（已存在）" + poi.getPointName());

            ZbTaskTagVo tag = new ZbTaskTagVo();
            tag.setCode(-1);
            tag.setColor(0);
            tag.setTagName("");
            ArrayList<ZbTaskTagVo> tags = new ArrayList<ZbTaskTagVo>();
            if (aggregatePoi.getTags() != null) {
                tags.addAll(aggregatePoi.getTags());
            }

            tags.add(0, tag);
            aggregatePoi.setTags(tags);
        }

        return aggregatePoi;
    }

    // -------- Action --------

    /** 新建 */
    private void onNewPoiClick() {
        requestCategoryPredict();
    }

    private void requestCategoryPredict() {
        if (isFinishing()) {
            return;
        }

        // The button stays disabled and the loading dialog shown until either callback runs, which
        // blocks a second request while one is pending.
        newButton.setEnabled(false);
        showLoadingDialog();

        // Cleared so that a category from an earlier request is not reused when this one yields
        // none.
        predictCategory = null;
        Location location = RealTimeLocation.getInstance(this).getLocation();
        // Coordinates go out as integer millionths of a degree, truncated toward zero; for
        // example, latitude 31.25 becomes 31250000.
        int lat = (int) (location.getLatitude() * 1e6);
        int lng = (int) (location.getLongitude() * 1e6);
        CategoryPredictApi.predict(this, poiName, lat, lng, 0, new ResultCallback<CategoryPredict>() {
            @Override
            public void onSuccess(CategoryPredict categoryPredict) {
                newButton.setEnabled(true);
                hideLoadingDialog();

                // Status 1 keeps the predicted category. Status 3 with a named category asks the
                // user first and keeps the asked category for when it is confirmed. Every other
                // status, and failure, goes on without a category.
                switch (categoryPredict.getStatus()) {
                    case 1: {
                        predictCategory = categoryPredict.getCategory();
                        goToTakePhoto();
                        break;
                    }
                    case 2: {
                        goToTakePhoto();
                        break;
                    }
                    case 3: {
                        if (categoryPredict.getCategory() != null
                                && !TextUtils.isEmpty(categoryPredict.getCategory().getName())) {
                            predictCategory = categoryPredict.getCategory();
                            String categoryName = categoryPredict.getCategory().getName();
                            // What happens next is left to the dialog; nothing more runs here
                            // until the user picks a button.
                            showCategoryAlert(categoryName);
                        } else {
                            goToTakePhoto();
                        }
                        break;
                    }
                    default: {
                        goToTakePhoto();
                        break;
                    }
                }
            }

            @Override
            public void onFailure() {
                newButton.setEnabled(true);
                hideLoadingDialog();

                goToTakePhoto();
            }
        });
    }

    private void goToTakePhoto() {
        // The street state flag is true only when the result list has at least one POI. It is
        // written before either next page opens.
        boolean isStreetTask = (streetPois != null && !streetPois.isEmpty());
        StreetStatePrefs.setStreetState(this, isStreetTask);

        // The first_take_photo_new flag defaults to true, so the first pass shows the tips page
        // with request code 100. The flag is cleared in onActivityResult, not here, so leaving the
        // tips page without RESULT_OK shows it again next time.
        SharedPreferences pref = getSharedPreferences("first_take_photo", MODE_PRIVATE);
        boolean firstTakePhoto = pref.getBoolean("first_take_photo_new", true);
        if (firstTakePhoto) {
            FirstTakePhotoTipsActivity.start(this, NewPoiSearchActivity.addPoiAttentionUrl, 100);
        } else {
            NewPoiTakePhotoActivity.start(this, poiName, predictCategory);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK return for request code 100 goes on to the photo page with the kept search
        // word and category. The flag is then cleared with apply, which writes in the background.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            NewPoiTakePhotoActivity.start(this, poiName, predictCategory);

            SharedPreferences pref = getSharedPreferences("first_take_photo", MODE_PRIVATE);
            pref.edit().putBoolean("first_take_photo_new", false).apply();
        }
    }

    private void showCategoryAlert(String categoryName) {
        // The category name is filled into the message template through String.format.
        String message = String.format(
                getString(R.string.new_poi_category_alert_message), categoryName);
        new AlertDialogBuilder(this)
                .setTitle(R.string.new_poi_category_alert_title)
                .setMessage(message)
                .setPositiveButton(R.string.new_poi_category_alert_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming keeps predictCategory as set before the dialog, so
                        // NewPoiTakePhotoActivity receives the asked category.
                        goToTakePhoto();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.new_poi_category_alert_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining starts NewPoiSearchActivity instead of the photo step. This
                        // page is not finished here, so it stays in the back stack.
                        NewPoiSearchActivity.start(NewPoiSearchResultMapActivity.this);
                        dialog.dismiss();
                    }
                }).show();
    }

}
