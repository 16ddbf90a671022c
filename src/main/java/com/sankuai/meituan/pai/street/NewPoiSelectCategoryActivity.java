/*
 * Lets the user pick a price category and returns the pick to the fragment that opened the page.
 * startForResult sends only the previously selected position. onCreate restores that position (and
 * the list, after recreation), builds the list view, then always requests categories for the
 * current location. When the list arrives it replaces the stored categories, fills the adapter and
 * highlights the stored position. Tapping a row puts the category and its position into the result
 * and finishes the page.
 */
package com.sankuai.meituan.pai.street;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity3;
import com.sankuai.meituan.pai.base.widget.recyclerview.RecyclerViewAdapter;
import com.sankuai.meituan.pai.base.widget.recyclerview.SwipeRefreshRecyclerView;
import com.sankuai.meituan.pai.common.util.ParcelableListConverter;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.network.api.model.Category;
import com.sankuai.meituan.pai.network.api.model.PriceItem;
import com.sankuai.meituan.pai.street.api.CategoryApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 新建流程，价格品类选择
 *
 */
public class NewPoiSelectCategoryActivity extends BaseActivity3 {

    private static final String KEY_SELECTED_POSITION = "param_selected_position";
    private static final String KEY_SELECTED_CATEGORY = "param_selected_category";
    private static final String KEY_CATEGORY_LIST = "param_category_list";
    private static final String KEY_STATE_SELECTED_POSITION = "mSelectedPosition";
    private static final String KEY_STATE_CATEGORY_LIST = "mCategoryList";

    private SwipeRefreshRecyclerView categoryList;

    /**
     * Index into categories of the current pick, 0 when none was passed. It is returned with the
     * result under the same key startForResult uses for input.
     */
    private int selectedPosition;
    private ArrayList<Category> categories;
    private CategoryAdapter adapter;

    /**
     * Needs a fragment attached to an activity; otherwise nothing starts. The result comes back to
     * that fragment with the given requestCode.
     */
    public static void startForResult(Fragment fragment, int requestCode, int selectedPosition) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }

        Intent intent = createIntent(fragment.getActivity(), selectedPosition);
        if (intent != null) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    private static Intent createIntent(Context context, int selectedPosition) {
        if (context == null) {
            return null;
        }

        Intent intent = new Intent(context, NewPoiSelectCategoryActivity.class);
        intent.putExtra(KEY_SELECTED_POSITION, selectedPosition);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the list view.
        setContentView(R.layout.activity_new_poi_category);

        if (savedInstanceState == null) {
            restoreFromIntent(getIntent());
        } else {
            restoreState(savedInstanceState);
        }

        // Views are built before loading so the adapter exists when the callback fills it. A list
        // restored from the bundle is not put into the adapter; rows appear only when the response
        // arrives and replaces that list.
        initViews();
        loadCategories();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_STATE_SELECTED_POSITION, selectedPosition);
        outState.putParcelableArrayList(KEY_STATE_CATEGORY_LIST, categories);
    }

    private void restoreFromIntent(Intent intent) {
        if (intent != null) {
            // With no extra the position defaults to 0, so the first row is highlighted.
            selectedPosition = intent.getIntExtra(KEY_SELECTED_POSITION, 0);
            ArrayList<Category> list = intent.getParcelableArrayListExtra(KEY_CATEGORY_LIST);
            categories = new ParcelableListConverter<Category>().castList(list, Category.class);
        } else {
            selectedPosition = 0;
            categories = null;
        }
    }

    private void restoreState(Bundle savedState) {
        if (savedState != null) {
            selectedPosition = savedState.getInt(KEY_STATE_SELECTED_POSITION, 0);
            categories = savedState.getParcelableArrayList(KEY_STATE_CATEGORY_LIST);
        }
    }

    private void initViews() {
        getToolbar().setTitle(R.string.new_poi_category_title);
        categoryList = (SwipeRefreshRecyclerView) findViewById(R.id.list_category);
        adapter = new CategoryAdapter();
        categoryList.setRecyclerAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerViewAdapter.RecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onCategorySelected(position);
            }
        });
    }

    private void loadCategories() {
        if (isFinishing()) {
            return;
        }

        // The loading view is hidden in the callback whether the request succeeded or not.
        showLoading(R.string.new_poi_category_loading);

        Location location = RealTimeLocation.getInstance(this).getLocation();
        // Coordinates are sent as integer millionths of a degree, truncated; for example,
        // longitude 116.5 becomes 116500000.
        int lat = (int) (location.getLatitude() * 1e6);
        int lng = (int) (location.getLongitude() * 1e6);

        Bundle arguments = new Bundle();
        arguments.putString("token", getToken());
        arguments.putInt("latitude", lat);
        arguments.putInt("longitude", lng);
        arguments.putInt("type", 0);
        CategoryApi.request(this, arguments, new CategoryApi.CategoryListCallback() {
            @Override
            public void onResult(List<Category> categories) {
                hideLoading();

                // A null list is treated as failure: a toast is shown, and the earlier list and
                // adapter contents stay as they were.
                if (categories == null) {
                    Toast.makeText(NewPoiSelectCategoryActivity.this,
                            "获取品类和价格信息失败", Toast.LENGTH_SHORT).show();
                } else {
                    // The result is copied into an ArrayList so it can be saved in the bundle. The
                    // adapter is cleared before adding, so repeated loads do not append
                    // duplicates.
                    NewPoiSelectCategoryActivity.this.categories = new ParcelableListConverter<Category>().toArrayList(categories);
                    adapter.clearData();
                    adapter.addData(NewPoiSelectCategoryActivity.this.categories);
                    // The highlight is applied by index after the data is set. An index past the
                    // end matches no row, so nothing is highlighted.
                    adapter.setSelectedIndex(selectedPosition);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void onCategorySelected(int position) {
        adapter.setSelectedIndex(position);
        adapter.notifyDataSetChanged();

        List<Category> categories = this.categories;
        // With no loaded list the result carries a null category but still the tapped position.
        Category category = categories != null ? categories.get(position) : null;

        Intent result = new Intent();
        result.putExtra(KEY_SELECTED_CATEGORY, category);
        result.putExtra(KEY_SELECTED_POSITION, position);
        // RESULT_OK is set even when the category is null, so the caller must handle a missing
        // category.
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    // -------- Adapter --------

    public static class CategoryAdapter extends RecyclerViewAdapter<Category> {

        /**
         * -1 matches no row, so nothing is highlighted until setSelectedIndex is called. The
         * caller must call notifyDataSetChanged afterwards for the change to show.
         */
        private int selectedIndex = -1;

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        @Override
        public int getItemType(int position) {
            // All rows share one view type.
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_new_poi_category, null);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            Category category = getItem(position);
            CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
            // A null item hides every text view, and a non-null item shows them all again. This
            // matters because a recycled holder may still have hidden views from a null row.
            if (category == null) {
                viewHolder.nameView.setVisibility(View.GONE);
                viewHolder.descView.setVisibility(View.GONE);
                viewHolder.priceView.setVisibility(View.GONE);
                viewHolder.tagView.setVisibility(View.GONE);
                viewHolder.unitView.setVisibility(View.GONE);
            } else {
                viewHolder.nameView.setVisibility(View.VISIBLE);
                viewHolder.descView.setVisibility(View.VISIBLE);
                viewHolder.priceView.setVisibility(View.VISIBLE);
                viewHolder.tagView.setVisibility(View.VISIBLE);
                viewHolder.unitView.setVisibility(View.VISIBLE);

                String name = category.getName();
                if (name == null) {
                    name = "";
                }
                viewHolder.nameView.setText(name);

                String desc = category.getDesc();
                desc = desc == null ? "" : desc;
                viewHolder.descView.setText(desc);

                PriceItem priceItem = category.getPriceItem();
                // Prices are held in hundredths and shown as a float: 1250 shows as 12.5, 100 as
                // 1.0, and a missing price item as 0.0.
                int price = priceItem != null ? priceItem.getPrice() : 0;
                viewHolder.priceView.setText(String.valueOf(price / 100f));

                // Only the row at selectedIndex gets the highlight colors on name and description.
                // Colors are reset on every bind so recycled rows do not keep the highlight.
                if (selectedIndex == position) {
                    viewHolder.nameView.setTextColor(0xff18b4ed);
                    viewHolder.descView.setTextColor(0xff18b4ed);
                } else {
                    viewHolder.nameView.setTextColor(0xff333333);
                    viewHolder.descView.setTextColor(0xff666666);
                }

                // 取第一个非空价格项的提示
                String tag = "";
                int tagColor = 0;
                List<Category.Price> priceInfoList = category.getPriceInfo();
                // The first entry with a non-null PriceItem supplies the tip and color, and the
                // loop stops there even if that tip is empty.
                if (priceInfoList != null) {
                    for (Category.Price item : priceInfoList) {
                        PriceItem info = item.getPriceItem();
                        if (info != null && TextUtils.isEmpty(tag)) {
                            tag = info.getTip();
                            // OR-ing in 0xff000000 forces full alpha, so a color given without an
                            // alpha byte, such as 0x3366cc, becomes 0xff3366cc and is not drawn
                            // fully transparent.
                            tagColor = (info.getTipColor() | 0xff000000);
                            break;
                        }
                    }
                }

                // A null or empty tip hides the tag view that was made visible above.
                if (TextUtils.isEmpty(tag)) {
                    viewHolder.tagView.setVisibility(View.GONE);
                } else {
                    viewHolder.tagView.setVisibility(View.VISIBLE);
                    viewHolder.tagView.setText(tag);
                    viewHolder.tagView.setTextColor(tagColor);
                }
            }
        }

        /**
         * Holds the five text views of one row, looked up once when the row is created.
         */
        private class CategoryViewHolder extends RecyclerViewHolder {

            public TextView nameView;
            public TextView descView;
            public TextView tagView;
            public TextView priceView;
            public TextView unitView;

            public CategoryViewHolder(View itemView) {
                super(itemView);

                nameView = (TextView) itemView.findViewById(R.id.text_name);
                descView = (TextView) itemView.findViewById(R.id.text_description);
                tagView = (TextView) itemView.findViewById(R.id.text_price_tag);
                priceView = (TextView) itemView.findViewById(R.id.text_price);
                unitView = (TextView) itemView.findViewById(R.id.text_price_unit);
            }

        }
    }

}
