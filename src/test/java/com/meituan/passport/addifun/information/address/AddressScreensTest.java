/*
 * Each test logs an account in at the server from PassportStandIn.start(), after nulling the
 * UserCenter and RegionHelper singletons so neither keeps state from another test. Editor tests
 * build AddressEditActivity, fill its fields, open the region picker popup and confirm its current
 * choice, then save through the action bar's custom view. List tests seed addresses straight
 * through the address API and open AddressListActivity, either without extras to delete rows or
 * with an id extra to select one. Results are checked on the screen's result intent and on what
 * the server returns for the user's token.
 */
package com.meituan.passport.addifun.information.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meituan.passport.UserCenter;
import com.meituan.passport.addifun.R;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.ApiService;
import com.meituan.passport.api.PassportStandIn;
import com.meituan.passport.pojo.Address;
import com.meituan.passport.pojo.User;
import com.meituan.passport.standin.PassportServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The address screens of the signed-in user against the stand-in passport server: the editor
 * with its region picker over assets/region.db, the list in edit mode (delete) and in select mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddressScreensTest {
    private PassportServer server;
    private User user;

    @Before
    public void signedIn() throws Exception {
        server = PassportStandIn.start();
        server.addAccount(81, "user_81", "13900000081", "pw-81");
        Field f = UserCenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        Field r = RegionHelper.class.getDeclaredField("instance");
        r.setAccessible(true);
        // RegionHelper is reset too, so the picker builds a fresh instance instead of reusing one
        // from an earlier test.
        r.set(null, null);
        user = ApiService.getInstance().create(AccountApi.class)
                .loginv7("13900000081", "pw-81", "", "", "", "").toBlocking().single();
        UserCenter.getInstance(Robolectric.setupActivity(Activity.class)).loginSuccess(user, 100);
    }

    /**
     * Same poll as elsewhere: up to 3000 rounds of idling and 10 ms sleeps, then "no answer" if
     * the condition is still false.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    /**
     * Depth-first search like the user-name test's, except that a matching TextView counts only
     * when isShown(), so hidden views with the same text are ignored.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Fills every field, then opens the picker and confirms it untouched, so the region is
     * whatever the picker offers first.
     */
    private AddressEditActivity filledEditor(String zipCode) {
        AddressEditActivity screen = Robolectric.buildActivity(AddressEditActivity.class).setup().get();
        type(screen, R.id.edit_address_name, "Wang");
        type(screen, R.id.edit_address_phone, "13900000081");
        type(screen, R.id.edit_address_address, "8 Garden Road");
        type(screen, R.id.edit_address_zipcode, zipCode);
        screen.findViewById(R.id.edit_address_district).performClick();
        // The picker is a PopupWindow, and the shadow application returns the most recently shown
        // one.
        PopupWindow picker = shadowOf((Application) org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.btn_address_picker_submit).performClick();
        return screen;
    }

    private static void save(AddressEditActivity screen) {
        // Saving is a click on the text view inside the action bar's custom view.
        screen.getSupportActionBar().getCustomView().findViewById(R.id.text).performClick();
    }

    /**
     * Seeds an address through the API without the screens. Region codes and zip code are fixed,
     * and only the street and the default flag vary.
     */
    private Address add(String street, boolean isDefault) {
        java.util.Map<String, Object> fields = new java.util.HashMap<>();
        fields.put("name", "Wang");
        fields.put("phone", "13900000081");
        fields.put("province", 110000L);
        fields.put("city", 110100L);
        fields.put("district", 110108L);
        fields.put("address", street);
        fields.put("zipCode", "100080");
        fields.put("defaultAddress", isDefault);
        // Blocks until the server answers, so the address exists before any screen loads.
        return com.meituan.passport.utils.NetUtils.getAddressApi().addAddress(user.token, fields).toBlocking().single();
    }

    @Test
    public void aNewAddressWithThePickedRegionIsSavedAndHandedBack() throws Exception {
        AddressEditActivity screen = filledEditor("100020");
        // The untouched picker yields this region text.
        assertEquals("北京市 北京市 朝阳区", ((TextView) screen.findViewById(R.id.edit_address_district)).getText().toString());

        save(screen);
        waitFor(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Address saved = (Address) shadowOf(screen).getResultIntent().getSerializableExtra("address");
        assertEquals("8 Garden Road", saved.getAddress());
        // 110105 is the district code the test expects for the picker's first choice.
        assertEquals(110105L, saved.getDistrict());
        assertEquals(1, com.meituan.passport.utils.NetUtils.getAddressApi().getAddresses(user.token).toBlocking().single().size());
    }

    @Test
    public void aReopenedPickerKeepsTheRegionPickedBefore() {
        AddressEditActivity screen = filledEditor("100020");
        TextView region = screen.findViewById(R.id.edit_address_district);
        region.performClick();
        View picker = shadowOf((Application) org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) picker.findViewById(R.id.address_district)).setCurrentItem(1);
        picker.findViewById(R.id.btn_address_picker_submit).performClick();
        String picked = region.getText().toString();

        // Reopening and confirming without touching the wheels has to keep the earlier pick rather
        // than go back to the first choice.
        region.performClick();
        shadowOf((Application) org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_address_picker_submit).performClick();

        assertFalse(picked.equals("北京市 北京市 朝阳区"));
        assertEquals(picked, region.getText().toString());
    }

    @Test
    public void aZipCodeThatIsNotSixLongIsRefusedBeforeSending() throws Exception {
        // Five digits fail the six-digit zip rule.
        AddressEditActivity screen = filledEditor("10002");

        save(screen);
        // The refusal shows on screen, and the server still holds no address, so nothing was sent.
        waitFor(() -> shows(screen.getWindow().getDecorView(), "邮政编码需为6位数字"));

        assertFalse(screen.isFinishing());
        assertTrue(com.meituan.passport.utils.NetUtils.getAddressApi().getAddresses(user.token).toBlocking().single().isEmpty());
    }

    @Test
    public void theListShowsTheDefaultFirstAndDeletesAfterConfirmation() throws Exception {
        Address plain = add("1 Plain Street", false);
        // The default address is added second, yet the list has to put it first.
        add("2 Default Street", true);
        AddressListActivity screen = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.address_listview);
        // The list fills only after the server answers, so the test waits until both rows are
        // present.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("2 Default Street", ((Address) list.getAdapter().getItem(0)).getAddress());

        // The action bar's edit text switches the list into edit mode, where rows show a delete
        // control.
        screen.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_edit_textview).performClick();
        // Row 1 is built fresh after the mode change. Row 0 is the default, so this row is the
        // plain address.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.address_item_delete).getVisibility());
        row.findViewById(R.id.address_item_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting asks for confirmation in a DialogFragment tagged "tips", and its positive
        // button confirms.
        DialogFragment tips = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("tips");
        ((android.support.v7.app.AlertDialog) tips.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> list.getAdapter().getCount() == 1);
        java.util.List<Address> left = com.meituan.passport.utils.NetUtils.getAddressApi().getAddresses(user.token).toBlocking().single();
        assertEquals(1, left.size());
        // The address that remains is not the plain one, so the row that was tapped is the one
        // deleted.
        assertFalse(left.get(0).getId() == plain.getId());
    }

    @Test
    public void inSelectModeATappedRowIsHandedBack() throws Exception {
        Address first = add("1 Plain Street", true);
        Address second = add("3 Other Street", false);
        // An id extra opens the list in select mode.
        Intent intent = new Intent().putExtra("id", first.getId());
        AddressListActivity screen = Robolectric.buildActivity(AddressListActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.address_listview);
        waitFor(() -> list.getAdapter().getCount() == 2);

        // first is the default and sits at row 0, so tapping row 1 (position 1, id 1) has to hand
        // back second.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(second.getId(), ((Address) shadowOf(screen).getResultIntent().getSerializableExtra("address")).getId());
    }
}
