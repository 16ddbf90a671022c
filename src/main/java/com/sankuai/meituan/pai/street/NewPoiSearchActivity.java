/*
 * Lists street points near the device's current location, optionally filtered by a name keyword
 * typed into the toolbar, and starts the flow for adding a new point. Each text change goes to
 * scheduleSearch, which debounces it for 500 ms through SearchHandler. The handler then picks the
 * empty view and starts a refresh, whose listener calls loadPois, fills PoiListAdapter and tracks
 * paging in offset. Tapping an item that has a positive task id opens PoiTypeActivity. The bottom
 * button asks CategoryPredictApi for a category, and goTakePhoto then shows the tips page once,
 * under request code 100, before NewPoiTakePhotoActivity. pois holds the latest list received and
 * feeds the map screen and the street state flag.
 */
package com.sankuai.meituan.pai.street;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity2;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.base.prefs.StreetStatePrefs;
import com.sankuai.meituan.pai.base.widget.CommonDialog.AlertDialogBuilder;
import com.sankuai.meituan.pai.base.widget.recyclerview.RecyclerViewAdapter;
import com.sankuai.meituan.pai.base.widget.recyclerview.SwipeRefreshRecyclerView;
import com.sankuai.meituan.pai.model.ApiConfig;
import com.sankuai.meituan.pai.model.datarequest.params.RequestParams;
import com.sankuai.meituan.pai.network.api.model.Category;
import com.sankuai.meituan.pai.network.api.model.CategoryPredict;
import com.sankuai.meituan.pai.network.api.model.StreetPoi;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.steps.PoiTypeActivity;
import com.sankuai.meituan.pai.street.api.CategoryPredictApi;
import com.sankuai.meituan.pai.street.api.PoiSearchClient;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * <h3>New 模板 - 搜索</h3>
 *
 */
public class NewPoiSearchActivity extends BaseActivity2 {

    //拍摄注意事项页面地址
    public static final String addPoiAttentionUrl = ApiConfig.getAppBaseUrl() + "/app/addPoiAttention.html";
    /**
     * The only message id SearchHandler acts on; scheduleSearch removes any pending one before
     * sending a new one, so at most one is queued.
     */
    private static final int MSG_SEARCH = 1;
    private Button newButton;
    private SearchHandler searchHandler;
    private EditText searchInput;
    private SwipeRefreshRecyclerView resultList;
    private PoiListAdapter poiAdapter;
    private View emptyView;
    private View errorView;
    private View noAroundView;
    private Button reloadButton;
    private View bottomBar;
    private TextView topTipsText;
    private View topTipsDivider;
    private View toolbarSearchView;
    /**
     * True only when there is no saved state; in that case the keyword is cleared before the text
     * watcher is attached, so the clearing schedules no search.
     */
    private boolean firstCreate;
    /**
     * Replaced by each successful load with the list just received, which may be empty;
     * openResultMap and goTakePhoto read it.
     */
    private List<StreetPoi> pois;
    /**
     * Number of items added since the last reset; loadPois sends it as the request offset and uses
     * it to detect a short last page.
     */
    private int offset;
    /**
     * Category chosen by prediction, or null for none; it survives recreation through the saved
     * state and is handed to the photo screen.
     */
    private Category predictedCategory;

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, an existing instance in the task is brought forward and the
     * activities above it are closed.
     */
    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, NewPoiSearchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_poi_search);
        if (savedInstanceState == null) {
            firstCreate = true;
        } else {
            restoreState(savedInstanceState);
            firstCreate = false;
        }

        initViews();
        initSearch();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Waits for the first pre-draw so the field is laid out before asking for the keyboard;
        // the listener removes itself, so this happens once per onStart.
        searchInput.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                showKeyboard();
                searchInput.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("mPredictCategory", predictedCategory);
    }

    private void restoreState(Bundle bundle) {
        if (bundle != null) {
            predictedCategory = bundle.getParcelable("mPredictCategory");
        }
    }

    private void initViews() {
        topTipsText = (TextView) findViewById(R.id.text_top_tips);
        topTipsDivider = findViewById(R.id.view_top_tips_divider);
        bottomBar = findViewById(R.id.layout_bottom_bar);
        newButton = (Button) bottomBar.findViewById(R.id.button_new);
        resultList = (SwipeRefreshRecyclerView) findViewById(R.id.list_search_result);
        // Inflated without a parent and then added to the toolbar with explicit LayoutParams that
        // span its width.
        toolbarSearchView = getLayoutInflater().inflate(R.layout.layout_new_poi_toolbar_search, null);
        searchInput = (EditText) toolbarSearchView.findViewById(R.id.edit_search);
        emptyView = getLayoutInflater().inflate(R.layout.layout_new_poi_list_empty, null);
        errorView = getLayoutInflater().inflate(R.layout.layout_new_poi_list_error, null);
        noAroundView = getLayoutInflater().inflate(R.layout.layout_new_poi_list_no_around, null);
        reloadButton = (Button) errorView.findViewById(R.id.button_reload);

        Toolbar toolbar = getToolbar();
        toolbar.setTitle(null);
        toolbar.addView(toolbarSearchView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        toolbar.inflateMenu(R.menu.menu_new_poi_search);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean handled = false;
                if (item.getItemId() == R.id.action_list) {
                    openResultMap();
                    handled = true;
                }
                return handled;
            }
        });
        // The map action stays off until a keyword search returns results, and the tips stay
        // hidden until any results arrive.
        setMapMenuEnabled(false);
        updateTopTips(false);

        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNewPoiClick();
            }
        });

        if (firstCreate) {
            searchInput.setText("");
        }
        // Freezing the text makes the EditText save and restore its own content, so after
        // recreation the keyword comes back even though firstCreate is false.
        searchInput.setFreezesText(true);
        // Every edit schedules a search, including the clearing done by the dialog's negative
        // button.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                scheduleSearch(keyword);
            }
        });
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultList.startRefresh();
            }
        });
        poiAdapter = new PoiListAdapter();
        poiAdapter.setOnItemClickListener(new RecyclerViewAdapter.RecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (!isFinishing()) {
                    StreetPoi poi = poiAdapter.getItem(position);
                    // Items whose task id is 0 or less ignore the tap and the screen stays open.
                    if (poi.getTaskId() > 0) {
                        openPoiType(poi);
                        finish();
                    }
                }
            }
        });
        resultList.setRecyclerAdapter(poiAdapter);
        resultList.setEmptyView(noAroundView);
        resultList.setErrorView(errorView);
        resultList.setLoadMoreEnabled(false);
        resultList.startRefresh();
        resultList.setOnRefreshListener(new SwipeRefreshRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setBottomBarVisible(false);
                String keyword = searchInput.getText().toString();
                final boolean isSearch = !TextUtils.isEmpty(keyword);

                // A refresh resets offset to 0, so the first page is always requested and the
                // adapter is emptied before the new items are added.
                loadPois(true, keyword, new PoiSearchClient.PoiSearchCallback() {
                    @Override
                    public void onSuccess(List<StreetPoi> list) {
                        pois = list;
                        poiAdapter.clearData();
                        // For example, a first page of 20 items fills the adapter, sets offset to
                        // 20 and shows the top tips; an empty page hides the tips.
                        if (list != null && !list.isEmpty()) {
                            poiAdapter.addData(list);
                            offset += list.size();
                            updateTopTips(true);
                        } else {
                            updateTopTips(false);
                        }
                        resultList.setState(0);

                        // The bottom bar, which holds the new-point button, shows only when a
                        // keyword was typed; it is hidden while each load runs.
                        setBottomBarVisible(isSearch);
                        updateMapMenu(list == null || list.isEmpty());
                    }

                    @Override
                    public void onFailure(Exception e) {
                        showLoadError(e);
                    }
                });
            }

            @Override
            public void onLoadMore() {
                // Load-more keeps the current items and appends, with offset not reset; the footer
                // flag is false once a page comes back empty.
                setBottomBarVisible(false);
                String keyword = searchInput.getText().toString();
                final boolean isSearch = !TextUtils.isEmpty(keyword);

                loadPois(false, keyword, new PoiSearchClient.PoiSearchCallback() {
                    @Override
                    public void onSuccess(List<StreetPoi> list) {
                        pois = list;
                        if (list != null && list.size() != 0) {
                            poiAdapter.addData(list);
                            offset += list.size();
                            poiAdapter.setLoadingAndShowFooter(true, true);
                        } else {
                            poiAdapter.setLoadingAndShowFooter(false, true);
                        }
                        resultList.setState(1);

                        setBottomBarVisible(isSearch);
                        updateMapMenu(false);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        showLoadError(e);
                    }
                });
            }
        });
    }

    private void initSearch() {
        searchHandler = new SearchHandler(this);
        setBottomBarVisible(false);
    }

    /**
     * The map action is enabled only when the keyword is non-empty and the last result had items;
     * an empty keyword always disables it.
     */
    private void updateMapMenu(boolean noResult) {
        boolean searchEmpty = TextUtils.isEmpty(searchInput.getText().toString());
        setMapMenuEnabled(searchEmpty == false && noResult == false);
    }

    /**
     * A disabled item also gets an empty drawable as its icon, so it stays in the menu but shows
     * no map icon.
     */
    private void setMapMenuEnabled(boolean enabled) {
        Menu menu = getToolbar().getMenu();
        MenuItem item = menu.findItem(R.id.action_list);
        item.setEnabled(enabled);
        if (enabled) {
            item.setIcon(R.drawable.ic_menu_map);
        } else {
            item.setIcon(R.drawable.shape_empty);
        }
    }

    /**
     * Without results, both the tip text and its divider are hidden; with results, the text
     * depends on whether a keyword is present.
     */
    private void updateTopTips(boolean hasResult) {
        if (hasResult) {
            boolean isSearch = !TextUtils.isEmpty(searchInput.getText().toString());
            if (isSearch) {
                topTipsText.setText(R.string.new_poi_top_tips_search_around);
            } else {
                topTipsText.setText(R.string.new_poi_top_tips_around_poi);
            }
        }
        topTipsText.setVisibility(hasResult ? View.VISIBLE : View.GONE);
        topTipsDivider.setVisibility(hasResult ? View.VISIBLE : View.GONE);
    }

    private void showKeyboard() {
        // Posting defers the request until the current message has run, so the field is attached
        // and can accept input.
        searchInput.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchInput, 0);
            }
        });
    }

    private void setBottomBarVisible(boolean visible) {
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void openResultMap() {
        NewPoiSearchResultMapActivity.start(this, pois, searchInput.getText().toString());
    }

    private void onNewPoiClick() {
        predictCategory();
    }

    /**
     * Debounces typing: typing "a" then "b" within 500 ms drops the "a" message, and only "ab" is
     * handled 500 ms after the last keystroke. A null keyword is sent as an empty string.
     */
    private void scheduleSearch(String keyword) {
        if (searchHandler != null) {
            if (keyword == null) {
                keyword = "";
            }
            searchHandler.removeMessages(MSG_SEARCH);
            Message msg = Message.obtain();
            msg.what = MSG_SEARCH;
            msg.obj = keyword;
            searchHandler.sendMessageDelayed(msg, 500);
        }
    }

    /**
     * Pages hold 20 items, so an offset that is not a multiple of 20 means the last page came back
     * short. After pages of 20 and 15 items, offset is 35 and 35 % 20 = 15, so an empty list is
     * delivered without a request. At offset 40 a request goes out.
     */
    private void loadPois(boolean reset, String keyword, PoiSearchClient.PoiSearchCallback callback) {
        setMapMenuEnabled(false);
        if (reset) {
            offset = 0;
        }
        if (this.offset % 20 != 0) {
            callback.onSuccess(new LinkedList<StreetPoi>());
        } else {
            Location location = RealTimeLocation.getInstance(this).getLocation();
            LatLng targetLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            RequestParams requestParams = new RequestParams();
            // Coordinates are sent as degrees times one million, truncated to int; for example
            // 31.5 becomes 31500000. The search radius is 1000 and the limit of 20 matches the
            // page size checked above.
            requestParams.put("longitude", String.valueOf((int) (targetLatLng.longitude * 1E6)));
            requestParams.put("latitude", String.valueOf((int) (targetLatLng.latitude * 1E6)));
            requestParams.put("distance", String.valueOf(1000));
            requestParams.put("token", getToken());
            requestParams.put("limit", "20");
            requestParams.put("offset", ""+offset);
            // Without a keyword the request has no name filter, so it returns any points within
            // the radius.
            if (!TextUtils.isEmpty(keyword)) {
                requestParams.put("pointName", keyword);
            }
            PoiSearchClient.search(NewPoiSearchActivity.this, requestParams, callback);
        }
    }

    /**
     * At offset 0 nothing has been shown yet, so the whole list switches to the error view with
     * its reload button. Otherwise a toast is shown and the loaded items stay visible.
     */
    private void showLoadError(Exception e) {
        if (offset == 0) {
            resultList.setState(2);
        } else {
            Toast.makeText(this, R.string.new_poi_load_error_toast, Toast.LENGTH_SHORT).show();
            resultList.setState(1);
        }
    }

    private void openPoiType(TaskPoi poi) {
        Intent intent = new Intent(this, PoiTypeActivity.class);
        intent.putExtra("extra_poi", poi);
        startActivity(intent);
    }

    /**
     * A typed keyword with no hits shows emptyView; no keyword shows noAroundView. The refresh
     * that follows rereads the keyword from the field rather than using the debounced one.
     */
    private void updateEmptyView(boolean isSearch) {
        if (resultList != null) {
            if (isSearch) {
                resultList.setEmptyView(emptyView);
            } else {
                resultList.setEmptyView(noAroundView);
            }
            resultList.startRefresh();
        }
    }

    /**
     * The button is disabled and a progress dialog shown until either callback, and both re-enable
     * and dismiss it. predictedCategory is cleared first so that a category from an earlier
     * prediction is not passed on.
     */
    private void predictCategory() {
        if (isFinishing()) {
            return;
        }

        newButton.setEnabled(false);
        showProgressDialog(R.string.data_loading);

        predictedCategory = null;
        // Latitude and longitude go out as degrees times one million, truncated to int, like the
        // search request.
        Location location = RealTimeLocation.getInstance(this).getLocation();
        int latitude = (int) (location.getLatitude() * 1E6);
        int longitude = (int) (location.getLongitude() * 1E6);
        CategoryPredictApi.predict(this, searchInput.getText().toString(),
                latitude, longitude, 0, new ResultCallback<CategoryPredict>() {
                    @Override
                    public void onSuccess(CategoryPredict data) {
                        newButton.setEnabled(true);
                        dismissProgressDialog();
                        // Status 1 passes the returned category on. Statuses 2 and any other
                        // status go on without one. Status 3 asks the user first, but only if a
                        // category name came back, and passes the asked category on when confirmed.
                        switch (data.getStatus()) {
                            case 1:
                                predictedCategory = data.getCategory();
                                goTakePhoto();
                                break;
                            case 2:
                                goTakePhoto();
                                break;
                            case 3:
                                if (data.getCategory() != null && !TextUtils.isEmpty(data.getCategory().getName())) {
                                    predictedCategory = data.getCategory();
                                    String categoryName = data.getCategory().getName();
                                    showCategoryAlert(categoryName);
                                } else {
                                    goTakePhoto();
                                }
                                break;
                            default:
                                goTakePhoto();
                                break;
                        }
                    }

                    @Override
                    public void onFailure() {
                        newButton.setEnabled(true);
                        dismissProgressDialog();
                        goTakePhoto();
                    }
                });

    }

    /**
     * The street state flag is true when the last received list had items. The tips flag defaults
     * to true, so the first time goes to the tips page under request code 100 and the photo screen
     * is opened later from onActivityResult.
     */
    private void goTakePhoto() {
        StreetStatePrefs.setStreetState(this, pois != null && !pois.isEmpty());

        //首次拍照显示页面，后续不显示
        SharedPreferences sharedPreferences = getSharedPreferences("first_take_photo", Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("first_take_photo_new", true)) {
            FirstTakePhotoTipsActivity.start(this, addPoiAttentionUrl, 100);
        } else {
            // 拍照
            NewPoiTakePhotoActivity.start(this, searchInput.getText().toString(), predictedCategory);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmation from the tips page continues. Leaving it with back gives
        // RESULT_CANCELED, so nothing opens and the flag stays true, which means the tips show
        // again next time.
        if (resultCode == RESULT_OK && requestCode == 100) {
            NewPoiTakePhotoActivity.start(this, searchInput.getText().toString(), predictedCategory);
            //将首次拍摄页面的值更改
            SharedPreferences sharedPreferences = getSharedPreferences("first_take_photo", Context.MODE_PRIVATE);
            // The flag is written with apply, which saves in the background; after this,
            // goTakePhoto goes straight to the photo screen.
            sharedPreferences.edit().putBoolean("first_take_photo_new", false).apply();
        }
    }

    /**
     * The message fills the category name into the string resource. Confirming continues with the
     * category already stored by case 3. Declining clears the keyword, which through the text
     * watcher schedules a fresh nearby search, and reopens the keyboard.
     */
    private void showCategoryAlert(String categoryName) {
        String message = String.format(getString(R.string.new_poi_category_alert_message), categoryName);
        new AlertDialogBuilder(this)
                .setTitle(R.string.new_poi_category_alert_title)
                .setMessage(message)
                .setPositiveButton(R.string.new_poi_category_alert_positive,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                goTakePhoto();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.new_poi_category_alert_negative,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                searchInput.setText("");
                                showKeyboard();
                                dialog.dismiss();
                            }
                        })
                .show();
    }

    /**
     * A static class holding only a weak reference, so queued delayed messages do not keep a
     * destroyed activity alive; if the activity is gone, the message is dropped.
     */
    private static class SearchHandler extends Handler {

        private WeakReference<NewPoiSearchActivity> activityRef;

        public SearchHandler(NewPoiSearchActivity activity) {
            this.activityRef = new WeakReference<NewPoiSearchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEARCH:
                    NewPoiSearchActivity activity = activityRef.get();
                    if (activity != null) {
                        // A non-empty keyword selects the search empty view, and updateEmptyView
                        // then starts the refresh that performs the load.
                        activity.updateEmptyView(!TextUtils.isEmpty((String) msg.obj));
                    }
                    break;
            }
        }
    }
}
