/*
 * Lays out country categories as one flat ListView. Each category with countries takes a header
 * row followed by one row per country. positions records the first row of each category, and
 * getItemId maps a row back to its category by scanning positions. getView then uses the row's
 * offset within the category to pick a header or a country view. setCategories must be called
 * before getCount or getPositions, because it creates the positions list.
 */
package com.meituan.passport.country;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.passport.R;
import com.meituan.passport.pojo.CountryCodeCategory;

import java.util.ArrayList;
import java.util.List;

public class SelectCountryCodeAdapter extends BaseAdapter {

    private List<CountryCodeCategory> countryCodeCategories;
    /**
     * Nondecreasing first-row index per category, in list order; an empty category gets the same
     * value as the next header.
     */
    private List<Integer> positions;
    private LayoutInflater inflater;
    /**
     * Zero means not yet computed; once nonzero, the cached value is returned without rebuilding
     * positions.
     */
    private int count = 0;

    public SelectCountryCodeAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Triggers the layout pass if it hasn't run yet.
     */
    public List<Integer> getPositions() {
        if (positions.size() == 0) {
            getCount();
        }
        return positions;
    }

    public void setCategories(List<CountryCodeCategory> categories) {
        this.countryCodeCategories = categories;
        positions = new ArrayList<>();
    }

    @Override
    public int getCount() {
        if (count == 0) {
            if (countryCodeCategories == null) {
                return count;
            }

            // each non-empty category takes a header row plus one row per country
            for (CountryCodeCategory category : countryCodeCategories) {
                // An empty category adds no rows. With A=3, B=0, C=2, the loop records 0 for A, 4
                // for B and 4 for C, and ends with count 7.
                if (category.countries == null || category.countries.size() == 0) {
                    positions.add(count);
                    continue;
                }

                positions.add(count);
                count += 1 + category.countries.size();
            }
        }

        return count;
    }

    /**
     * Row data isn't served through getItem; getView reads the categories directly, and click
     * handlers use the view tag.
     */
    @Override
    public Object getItem(int i) {
        return null;

    }

    @Override
    public long getItemId(int i) {
        // Returns the last category whose first row is at or before i. With positions [0, 4, 4],
        // row 5 returns 2 (C) and row 3 returns 0 (A), so an empty B that shares C's start is
        // never chosen.
        for (int j = 0; j < positions.size(); j++) {
            if (positions.get(j) > i) {
                return j - 1;
            }
        }
        return positions.size() - 1;
    }

    @Override
    public int getItemViewType(int i) {
        // Offset 0 within the category is the header (type 0); every later offset is a country
        // (type 1).
        int category = (int)getItemId(i);
        int pos = i - positions.get(category);
        if (pos == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two types from getItemViewType, so ListView recycles headers and country
        // rows separately.
        return 2;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int category = (int)getItemId(i);
        int _pos = i - positions.get(category);
        boolean head = (_pos == 0);
        int type = head ? 0 : 1;

        // A recycled view has the same type as this row, because getItemViewType uses the same
        // offset rule.
        if (view == null) {
            if (type == 0) {
                view = inflater.inflate(R.layout.passport_select_country_textview, viewGroup, false);
            } else {
                view = inflater.inflate(R.layout.passport_select_country_item, viewGroup, false);
            }
        }

        if (type == 0 && view instanceof TextView) {
            ((TextView) view).setText(countryCodeCategories.get(category).letter);
        } else if (view instanceof LinearLayout) {
            // The header occupies offset 0, so offset 2 in A maps to country index 1.
            CountryCodeCategory.CountryAndCode data = countryCodeCategories.get(category).countries.get(_pos - 1);
            TextView country = (TextView) view.findViewById(R.id.passport_country);
            country.setText(data.country);
            TextView code = (TextView) view.findViewById(R.id.passport_code);
            code.setText(data.code);
            // The item click listener reads this tag to get the selected country and code.
            view.setTag(data);
        }
        return view;
    }
}
