/*
 * Shows a country-code list, grouped by initial letter, and returns the chosen entry to the
 * calling activity. loadCountryCodes reads the bundled JSON asset into categories and a parallel
 * letters array. SelectCountryCodeAdapter turns the categories into header and country rows and
 * computes the first row of each category. The alphabet bar uses those rows to jump through the
 * list. A tap on a country row sets an OK result carrying the country name and code, then finishes
 * the activity.
 */
package com.meituan.passport.country;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meituan.passport.BasePassportFragment;
import com.meituan.passport.R;
import com.meituan.passport.pojo.CountryCodeCategory;
import com.meituan.passport.utils.Utils;
import com.meituan.passport.view.QuickAlphabeticBar;

import java.io.InputStreamReader;
import java.util.List;

public class NewSelectCountryCodeFragment extends BasePassportFragment 
        implements QuickAlphabeticBar.OnTouchingLetterChangedListener {

    /**
     * Null until loadCountryCodes succeeds; it stays null if the asset can't be read or parsed.
     */
    private List<CountryCodeCategory> countryCodeCategories;
    /**
     * The adapter's own list of each category's first row, so index i lines up with letters[i].
     */
    private List<Integer> positions;
    private ListView listView;
    private QuickAlphabeticBar alphabeticBar;
    /**
     * One letter per category, in list order; null when no categories loaded, so the bar index and
     * the positions index match.
     */
    private String[] letters;

    /**
     * Any exception while reading or parsing is swallowed, leaving both fields unchanged; letters
     * is filled only for a non-empty list.
     */
    private void loadCountryCodes() {
        try (InputStreamReader reader = new InputStreamReader(getContext().getAssets().open("passport_country_code.json"), "UTF-8")) {
            JsonParser parser = new JsonParser();
            JsonElement rootElement = parser.parse(reader);
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // CountryCodeCategory objects rather than plain maps.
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
     * arrPos is used as an index into positions, which holds the header row of each category (for
     * one with no countries, the row the next header takes). With A holding 3 countries and B
     * holding 2, positions is [0, 4], so arrPos 1 jumps to row 4.
     */
    @Override
    public void onLetterSelected(int arrPos) {
        listView.setSelection(positions.get(arrPos));
    }

    @Override
    public void onTouchEnded() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Leaves through the activity's back handling; no result intent is set on this path, so no
     * country is returned.
     */
    void onCloseClicked(View view) {
        getActivity().onBackPressed();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.passport_ccc_list_view);
        // The cast requires the host to be an AppCompatActivity; the action bar is hidden only
        // when one exists.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        ImageView close = (ImageView) view.findViewById(R.id.close_button);
        close.setOnClickListener(v -> onCloseClicked(v));

        ImageViewCompat.setImageTintList(
                close,
                ColorStateList.valueOf(Utils.getThemeColor(getContext())));
        Utils.initActivityStyle(getActivity(), null);

        // Must run before the adapter and the alphabet bar are set up, because both read the
        // fields it fills.
        loadCountryCodes();
        SelectCountryCodeAdapter adapter = new SelectCountryCodeAdapter(getContext());
        adapter.setCategories(countryCodeCategories);
        // fills the section positions
        adapter.getCount();
        // The adapter returns its own list, not a copy. With A holding 3 countries, B none and C
        // 2, this is [0, 4, 4] and the row count is 7.
        positions = adapter.getPositions();
        listView.setAdapter(adapter);

        alphabeticBar = (QuickAlphabeticBar) view.findViewById(R.id.passport_ccc_quick_alphabetic_bar);
        alphabeticBar.setTextSizeAndColor(
                Utils.getAttrColor(getContext(), android.R.attr.textColorLink),
                22);
        // May be null when loading failed, in which case the bar gets no letters.
        alphabeticBar.setAlphas(letters);
        alphabeticBar.setOnTouchingLetterChangedListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are plain TextViews; only country rows are LinearLayouts carrying a
                // CountryAndCode tag, so taps on headers fall through.
                if (view instanceof LinearLayout) {
                    Object tag = view.getTag();
                    if (tag != null && tag instanceof CountryCodeCategory.CountryAndCode) {
                        String country = ((CountryCodeCategory.CountryAndCode) tag).country;
                        String code = ((CountryCodeCategory.CountryAndCode) tag).code;
                        // Guards against a tap delivered after the fragment has detached from its
                        // activity.
                        if (getActivity() != null) {
                            Intent intent = new Intent();
                            // The caller reads these two extras from the OK result; the activity
                            // is finished right after the result is set.
                            intent.putExtra("country_desc", country);
                            intent.putExtra("country_code", code);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.passport_fragment_choose_country_code;
    }
}
