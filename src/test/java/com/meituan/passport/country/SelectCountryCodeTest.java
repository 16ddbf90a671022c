/*
 * Tests SelectCountryCodeActivity and its adapter, whose rows mix letter headers with countries.
 * Opened with the mark extra set to login, choosing a country row writes that country's name and
 * code to the passport preferences under keys prefixed with the mark; choosing a header row writes
 * nothing. The adapter test checks that the position recorded for a letter still points at that
 * letter's header when an earlier letter has no countries.
 */
package com.meituan.passport.country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.meituan.passport.R;
import com.meituan.passport.pojo.CountryCodeCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectCountryCodeTest {

    @Test
    public void choosingACountrySavesItUnderTheCallersMarkAndCloses() {
        // The mark names the preference keys: with login, they are login_country and login_code.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCountryCodeActivity.class)
                .putExtra("mark", "login");
        SelectCountryCodeActivity activity = Robolectric.buildActivity(SelectCountryCodeActivity.class, intent)
                .setup().get();
        // Idling lets the list fill before any rows are read.
        ShadowLooper.idleMainLooper();

        ListView list = activity.findViewById(R.id.passport_ccc_list_view);
        // row 0 is the header of "A", row 1 its first country
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        // Row 1 is the first country under A, and its name and code 61 are saved under the login
        // mark.
        SharedPreferences prefs = activity.getSharedPreferences("passport", Context.MODE_PRIVATE);
        assertEquals("澳大利亚", prefs.getString("login_country", null));
        assertEquals("61", prefs.getString("login_code", null));
    }

    @Test
    public void aHeaderRowChoosesNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCountryCodeActivity.class)
                .putExtra("mark", "login");
        SelectCountryCodeActivity activity = Robolectric.buildActivity(SelectCountryCodeActivity.class, intent)
                .setup().get();
        ShadowLooper.idleMainLooper();

        ListView list = activity.findViewById(R.id.passport_ccc_list_view);
        // Row 0 is A's header.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        assertFalse(activity.getSharedPreferences("passport", Context.MODE_PRIVATE).contains("login_code"));
        // The list did load many rows, so the missing key cannot come from an empty list.
        assertTrue(list.getAdapter().getCount() > 10);
    }

    @Test
    public void aLetterAfterOneWithNoCountriesJumpsToItsOwnHeader() {
        // A has no countries, so its header is the only row it takes up.
        CountryCodeCategory a = new CountryCodeCategory();
        a.letter = "A";
        a.countries = new ArrayList<>();
        CountryCodeCategory b = new CountryCodeCategory();
        b.letter = "B";
        b.countries = new ArrayList<>();
        b.countries.add(new CountryCodeCategory.CountryAndCode());
        Context context = RuntimeEnvironment.getApplication();
        SelectCountryCodeAdapter adapter = new SelectCountryCodeAdapter(context);
        adapter.setCategories(Arrays.asList(a, b));
        // getCount is called for its effect before getPositions is read.
        adapter.getCount();

        // the letters are A and B; B, the second, jumps to the row its position names
        int row = adapter.getPositions().get(1);
        // The row recorded for B must render as the B header; with A taking only row 0, that is
        // row 1.
        assertEquals("B", ((TextView) adapter.getView(row, null, new ListView(context))).getText().toString());
    }
}
