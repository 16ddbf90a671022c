/*
 * Shows the country-code list, grouped by initial letter, inside any host activity and records the
 * chosen entry in shared preferences instead of returning an activity result. The fragment
 * inflates its layout, then in onViewCreated reads an optional mark argument and loads the bundled
 * JSON asset into categories and letters. It hands the categories to SelectCountryCodeAdapter and
 * keeps the adapter's first-row list for the alphabet bar's jumps. A tap on a country row writes
 * the country and code under keys prefixed with mark, then triggers back navigation.
 */
package com.meituan.passport.country;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meituan.passport.R;
import com.meituan.passport.pojo.CountryCodeCategory;
import com.meituan.passport.utils.Utils;
import com.meituan.passport.view.QuickAlphabeticBar;

import java.io.InputStreamReader;
import java.util.List;

public class SelectCountryCodeFragment extends Fragment
        implements QuickAlphabeticBar.OnTouchingLetterChangedListener {

    private List<CountryCodeCategory> countryCodeCategories;
    private List<Integer> positions;
    private ListView listView;
    private QuickAlphabeticBar alphabeticBar;
    private String[] letters;
    /**
     * Created on first use by getPreferences; no other code in this class assigns it.
     */
    private SharedPreferences preferences;
    /**
     * Prefix for the saved keys; when no argument is given it stays null, and string concatenation
     * then produces keys starting with "null".
     */
    private String mark;

    /**
     * Any exception while reading or parsing is swallowed; letters is filled only when at least
     * one category loaded.
     */
    private void loadCountryCodes() {
        try (InputStreamReader reader = new InputStreamReader(getContext().getAssets().open("passport_country_code.json"), "UTF-8")) {
            JsonParser parser = new JsonParser();
            JsonElement rootElement = parser.parse(reader);
            Gson gson = new Gson();
            countryCodeCategories = gson.fromJson(rootElement, new TypeToken<List<CountryCodeCategory>>(){}.getType());
            if (countryCodeCategories != null && countryCodeCategories.size() > 0) {
                letters = new String[countryCodeCategories.size()];
                for (int i = 0; i < countryCodeCategories.size(); i++) {
                    letters[i] = countryCodeCategories.get(i).letter;
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Needs an attached activity, since the "passport" file is opened through getActivity().
     */
    private SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = getActivity().getSharedPreferences("passport", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * arrPos is used as an index into positions, which holds the header row of each category (for
     * one with no countries, the row the next header takes). With A holding 3 countries and B
     * holding 2, arrPos 1 jumps to row 4.
     */
    @Override
    public void onLetterSelected(int arrPos) {
        // Indexes the adapter's list, so it relies on letters and positions having one entry per
        // category in the same order.
        listView.setSelection(positions.get(arrPos));
    }

    @Override
    public void onTouchEnded() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; all view lookups and wiring happen in onViewCreated, after the
        // view exists.
        return inflater.inflate(R.layout.passport_fragment_choose_country_code, container, false);
    }

    void onCloseClicked(View view) {
        getActivity().onBackPressed();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Absent arguments leave mark null rather than failing.
            mark = getArguments().getString("mark");
        }

        listView = (ListView) view.findViewById(R.id.passport_ccc_list_view);
        // The cast requires the host to be an AppCompatActivity; the action bar is hidden only
        // when one exists.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        ImageView close = (ImageView) view.findViewById(R.id.close_button);
        close.setOnClickListener(this::onCloseClicked);

        ImageViewCompat.setImageTintList(
                close,
                ColorStateList.valueOf(Utils.getThemeColor(getContext())));
        Utils.initActivityStyle(getActivity(), null);

        // Must precede the adapter and alphabet bar setup, because both read countryCodeCategories
        // and letters.
        loadCountryCodes();
        SelectCountryCodeAdapter adapter = new SelectCountryCodeAdapter(getContext());
        adapter.setCategories(countryCodeCategories);
        // fills the section positions
        adapter.getCount();
        // The adapter's own list; for categories A=3, B=0, C=2 it is [0, 4, 4], so tapping B jumps
        // to C's header.
        positions = adapter.getPositions();
        listView.setAdapter(adapter);

        alphabeticBar = (QuickAlphabeticBar) view.findViewById(R.id.passport_ccc_quick_alphabetic_bar);
        alphabeticBar.setTextSizeAndColor(
                Utils.getAttrColor(getContext(), android.R.attr.textColorLink),
                22);
        // Null when loading failed, leaving the bar with no letters.
        alphabeticBar.setAlphas(letters);
        alphabeticBar.setOnTouchingLetterChangedListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only country rows are LinearLayouts tagged with CountryAndCode; header TextViews
                // are ignored.
                if (view instanceof LinearLayout) {
                    Object tag = view.getTag();
                    if (tag != null && tag instanceof CountryCodeCategory.CountryAndCode) {
                        // apply writes asynchronously, and both keys land in one edit, so the
                        // country and its code are saved together.
                        getPreferences().edit()
                                .putString(mark + "_country", ((CountryCodeCategory.CountryAndCode) tag).country)
                                .putString(mark + "_code", ((CountryCodeCategory.CountryAndCode) tag).code)
                                .apply();
                        // The choice travels only through the preferences; no activity result is
                        // set before navigating back.
                        getActivity().onBackPressed();
                    }
                }
            }
        });
    }
}
