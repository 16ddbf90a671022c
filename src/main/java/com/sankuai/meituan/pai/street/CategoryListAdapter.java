package com.sankuai.meituan.pai.street;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.sankuai.meituan.pai.network.api.model.Category;

import java.util.List;

/**
 * The categories a new point may take, by name, in the single-choice list of the category dialog.
 */
public class CategoryListAdapter extends ArrayAdapter<String> {

    public CategoryListAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_single_choice);
    }

    public void setCategories(List<Category> categories) {
        clear();
        if (categories != null) {
            for (Category category : categories) {
                add(category.getName());
            }
        }
    }
}
