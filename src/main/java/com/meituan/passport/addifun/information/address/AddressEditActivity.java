/*
 * Lets the user enter or change an address (name, phone, region, street address, zip code and
 * default flag) and submit it through a network service. onCreate wires the views, binds
 * AddressParams to the form, configures the service, then prefills from an Address decoded from
 * the "address" JSON extra and snapshots the result. The region is picked in a wheel popup that
 * updates selectedRegion, which the province, city and district params read. Save runs
 * validateForm and starts the service, whose success callback returns the saved address and
 * finishes. Back compares the form with the snapshot and asks before discarding changes.
 */
package com.meituan.passport.addifun.information.address;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meituan.passport.BaseActivity;
import com.meituan.passport.ControlerInstance;
import com.meituan.passport.addifun.R;
import com.meituan.passport.clickaction.Param;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.dialogs.SimpleTipsWithContinueButton;
import com.meituan.passport.pojo.Address;
import com.meituan.passport.pojo.request.AddressParams;
import com.meituan.passport.service.INetWorkService;
import com.meituan.passport.service.NetWorkServiceType;
import com.meituan.passport.utils.Utils;
import com.meituan.passport.view.PassportClearTextView;
import com.meituan.passport.view.PassportEditText;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressEditActivity extends BaseActivity implements SuccessCallBacks {
    private PassportEditText nameEdit;
    private PassportEditText phoneEdit;
    private Button districtButton;
    private PassportEditText addressEdit;
    private PassportEditText zipCodeEdit;
    private CheckBox defaultCheckBox;
    private TextView defaultText;

    /**
     * Null when adding a new address; otherwise decoded from the intent's JSON. In copy mode its
     * id is overwritten with -1.
     */
    private Address editingAddress;
    private boolean isCopy;

    /**
     * Source of the province, city and district ids that are sent. It starts as editingAddress and
     * is replaced by each popup choice, so while adding it stays null until a region is picked.
     */
    private Address selectedRegion;

    private INetWorkService<AddressParams, Address> networkService;
    private AddressParams addressParams;
    /**
     * The original* fields are written once by snapshotForm, after fillForm, and read only by
     * isFormChanged.
     */
    private String originalName;
    private String originalPhone;
    private String originalRegion;
    private String originalAddress;
    private String originalZipCode;
    private boolean originalIsDefault;
    private RegionHelper regionHelper;
    private int screenHeight;
    /**
     * Non-null only from a region click until the next pause.
     */
    private AddressPopupWindow popupWindow;

    @Override
    public void onBackPressed() {
        // A finishing activity ignores further back presses, so the discard dialog is not raised
        // over a closing screen.
        if (this.isFinishing()) {
            return;
        }
        if (isFormChanged()) {
            showDiscardDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
        }
        // Only the home arrow is handled here; any other item goes to the superclass.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passport_activity_edit_address);
        // Order matters: initParams reads param actions from views that initViews looks up, and
        // initService hands over the addressParams that initParams creates.
        initViews();
        initParams();
        initService();
        if (getIntent() != null) {
            String addressStr = getIntent().getStringExtra("address");
            if (!TextUtils.isEmpty(addressStr)) {
                editingAddress = new Gson().fromJson(addressStr, Address.class);
            }
            // Assigned even without an "address" extra, which leaves selectedRegion null in add
            // mode.
            selectedRegion = editingAddress;
            isCopy = getIntent().getBooleanExtra("copy", false);
        }

        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // The title is chosen before copy mode resets the id, so a copied address still shows the
        // edit title.
        setTitle(editingAddress == null ? R.string.passport_add_address : R.string.passport_edit_address);
        if (editingAddress != null && isCopy) {
            // A copy sends -1 as its address id instead of the source address's id.
            editingAddress.setId(-1L);
        }
        fillForm();
        // Snapshotting after fillForm makes the prefilled values count as unchanged, so backing
        // out of an untouched edit skips the dialog.
        snapshotForm();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.passport_actionbar_back);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (popupWindow != null) {
            // The popup is dropped on pause; the next region click builds a new one.
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        if (this.isFinishing()) {
            return;
        }
        // Calling finish directly skips onBackPressed, so the changed-form check does not run
        // again.
        this.finish();
    }

    private void onRegionClick(View v) {
        // Clearing focus and hiding the soft keyboard first keeps the keyboard from staying open
        // over the region wheel.
        nameEdit.clearFocus();
        phoneEdit.clearFocus();
        addressEdit.clearFocus();
        zipCodeEdit.clearFocus();
        ((InputMethodManager)getSystemService("input_method")).hideSoftInputFromWindow(districtButton.getWindowToken(), 0);
        // The popup is seeded with the current selection, which starts as the original address.
        showRegionPopup(selectedRegion);
    }

    private void onSaveClick(View v) {
        if (validateForm()) {
            // Only a form that passes every check reaches the service, and its result comes back
            // through onSuccess.
            networkService.start();
        }
    }

    private void initViews() {
        nameEdit = (PassportEditText) findViewById(R.id.edit_address_name);
        phoneEdit = (PassportEditText) findViewById(R.id.edit_address_phone);
        districtButton = (Button) findViewById(R.id.edit_address_district);
        addressEdit = (PassportEditText) findViewById(R.id.edit_address_address);
        zipCodeEdit = (PassportEditText) findViewById(R.id.edit_address_zipcode);
        defaultCheckBox = (CheckBox) findViewById(R.id.checked_default);
        defaultText = (TextView) findViewById(R.id.checked_text);
        PassportClearTextView addressClearText = (PassportClearTextView) findViewById(R.id.edit_address_address_clear);
        addressClearText.setControlerView(addressEdit);
        PassportClearTextView nameClearText = (PassportClearTextView) findViewById(R.id.edit_address_name_clear);
        nameClearText.setControlerView(nameEdit);
        PassportClearTextView phoneClearText = (PassportClearTextView) findViewById(R.id.edit_address_phone_clear);
        phoneClearText.setControlerView(phoneEdit);
        PassportClearTextView zipCodeClearText = (PassportClearTextView) findViewById(R.id.edit_address_zipcode_clear);
        zipCodeClearText.setControlerView(zipCodeEdit);

        regionHelper = RegionHelper.getInstance(this);

        // The Save button becomes the action bar's custom view through addActionBarButton.
        addActionBarButton(getString(R.string.passport_address_save), view -> onSaveClick(view));
        districtButton.setOnClickListener(view -> {
            onRegionClick(view);
        });
    }

    private boolean isNumeric(String str) {
        // matches() needs the whole string to be digits: "12345" matches and "12a45" does not. The
        // empty string also matches, but validateForm rejects empty input before calling this.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    private String formatRegion(Address pd) {
        // Names are joined by single spaces, as in "Province City District"; a null address yields
        // "".
        StringBuilder region = new StringBuilder();
        if (pd != null) {
            region.append(pd.getProvinceName()).append(" ");
            region.append(pd.getCityName()).append(" ");
            region.append(pd.getDistrictName());
        }
        return region.toString();
    }

    Long getAddressId() {
        // Null in add mode; in edit mode it is the existing id, and in copy mode the -1 set in
        // onCreate.
        return (editingAddress == null) ? null : Long.valueOf(editingAddress.getId());
    }

    Long getDistrictId() {
        return selectedRegion != null ? Long.valueOf(selectedRegion.getDistrict()) : null;
    }


    Long getCityId() {
        return selectedRegion != null ? Long.valueOf(selectedRegion.getCity()) : null;
    }

    Long getProvinceId() {
        return selectedRegion != null ? Long.valueOf(selectedRegion.getProvince()) : null;
    }


    private void initService() {
        // New and edited addresses both go through the add-address service; the addressId param
        // carries the difference.
        networkService = ControlerInstance.getInstance().getService(NetWorkServiceType.TYPE_ADD_ADDRESS);
        networkService.setParams(addressParams);
        networkService.setActivity(this);
        networkService.setSuccessCallbacks((SuccessCallBacks) this);
    }

    private void initParams() {
        addressParams = new AddressParams();
        // The four text fields supply their own param actions. The remaining params are lambdas,
        // so they return whatever the checkbox and selectedRegion hold when a param is read, not
        // their values now.
        addressParams.name = Param.create(nameEdit.getParamAction());
        addressParams.phoneNumber = Param.create(phoneEdit.getParamAction());
        addressParams.zipCode = Param.create(zipCodeEdit.getParamAction());
        addressParams.address = Param.create(addressEdit.getParamAction());
        addressParams.isDefault = Param.create(() -> defaultCheckBox.isChecked());
        addressParams.city = Param.create(() -> getCityId());
        addressParams.province = Param.create(() -> getProvinceId());
        addressParams.district = Param.create(() -> getDistrictId());
        addressParams.addressId = Param.create(() -> getAddressId());
    }

    private void fillForm() {
        if (editingAddress != null) {
            nameEdit.setText(editingAddress.getName());
            phoneEdit.setText(editingAddress.getPhoneNumber());
            districtButton.setText(formatRegion(editingAddress));
            addressEdit.setText(editingAddress.getAddress());
            // The zip is widened to 6, the exact length validateForm demands.
            zipCodeEdit.setText(Utils.fillZero(editingAddress.getZipCode(), 6));
            defaultCheckBox.setChecked(editingAddress.isDefault());
            if(editingAddress.isDefault()){
                // A default address cannot be unset here: the checkbox is locked and its label
                // replaced.
                defaultCheckBox.setEnabled(false);
                defaultText.setText(R.string.passport_has_been_set_default_address);
            }
        }
    }

    // Remembers the initial form values so that unsaved changes can be detected on back.
    private void snapshotForm() {
        originalName = nameEdit.getParam().trim();
        originalPhone = phoneEdit.getParam().trim();
        originalRegion = districtButton.getText().toString().trim();
        originalAddress = addressEdit.getParam().trim();
        originalZipCode = zipCodeEdit.getParam().trim();
        originalIsDefault = defaultCheckBox.isChecked();
    }

    private boolean isFormChanged() {
        // Values are compared after trimming, so whitespace added only at the ends does not count
        // as a change. The region is compared by its button label, not by ids.
        return !TextUtils.equals(nameEdit.getParam().trim(), originalName)
                || !TextUtils.equals(phoneEdit.getParam().trim(), originalPhone)
                || !TextUtils.equals(districtButton.getText().toString().trim(), originalRegion)
                || !TextUtils.equals(addressEdit.getParam().trim(), originalAddress)
                || !TextUtils.equals(zipCodeEdit.getParam().trim(), originalZipCode)
                || defaultCheckBox.isChecked() != originalIsDefault;
    }

    /**
     * Checks run in field order and stop at the first failure, showing its message and usually
     * focusing that field. Name must be 2 to 15 characters, and the phone must pass
     * Utils.isMobileNumber. The region must be non-empty, the address 5 to 60 characters and not
     * all digits, and the zip exactly 6 characters.
     */
    private boolean validateForm() {
        String addressName = nameEdit.getText().toString().trim();
        String addressPhone;
        if (TextUtils.isEmpty(addressName)) {
            showToast(R.string.passport_address_name_empty);
            nameEdit.requestFocus();
        } else if (addressName.length() < 2 || addressName.length() > 15) {
            showToast(R.string.passport_address_name_length_invalid);
            nameEdit.requestFocus();
        } else if (TextUtils.isEmpty(addressPhone = phoneEdit.getText().toString().trim())) {
            showToast(R.string.passport_address_phone_number_empty);
            phoneEdit.requestFocus();
        } else if (!Utils.isMobileNumber(addressPhone)) {
            showToast(R.string.passport_address_phone_number_error);
            phoneEdit.requestFocus();
        } else if (TextUtils.isEmpty(districtButton.getText().toString().trim())) {
            // No focus request here, since the region is a button that opens the popup rather than
            // a text field.
            showToast(R.string.passport_address_edit_region);
        } else {
            String addressDetail = addressEdit.getText().toString().trim();
            if (TextUtils.isEmpty(addressDetail)) {
                showToast(R.string.passport_address_empty);
                addressEdit.requestFocus();
            } else if (addressDetail.length() < 5 || addressDetail.length() > 60) {
                showToast(R.string.passport_address_length_invalid);
                addressEdit.requestFocus();
            } else if (isNumeric(addressDetail)) {
                showToast(R.string.passport_address_not_numerci);
                addressEdit.requestFocus();
            } else {
                String addressZipcode = zipCodeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(addressZipcode)) {
                    showToast(R.string.passport_zipcode_empty);
                    zipCodeEdit.requestFocus();
                } else if (addressZipcode.length() != 6) {
                    showToast(R.string.passport_zipcode_length_invalid);
                    zipCodeEdit.requestFocus();
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    private void showDiscardDialog() {
        // Only the continue button is given a listener, and it calls onExitConfirmed to close the
        // screen.
        SimpleTipsWithContinueButton.Builder.newBuilder()
                .setContinueListener((dialog, which) ->
                        onExitConfirmed(dialog, which))
                .setContinueText(getString(R.string.passport_confirm))
                .setMessage(getString(R.string.passport_address_edit_dialog_tip))
                .build().show(getSupportFragmentManager(), "tips");
    }

    private void showToast(int text) {
        new SnackbarBuilder(this, getText(text), SnackbarBuilder.LENGTH_SHORT).show();
    }

    private void showRegionPopup(Address tempPd) {
        popupWindow = new AddressPopupWindow(this, regionHelper);
        popupWindow.itemSize = screenHeight;
        popupWindow.setWheelsCyclic(false);
        // The popup is anchored at the bottom and lifted by the navigation bar height, then seeded
        // with the given address.
        popupWindow.show(districtButton, Gravity.BOTTOM, 0, Utils.getNavigationBarHeight(this), tempPd);
        // The listener is attached after show; each pick updates both the button label and
        // selectedRegion.
        popupWindow.setOnAddressSelectListener(addr -> setRegion(addr));
    }

    void setRegion(Address region) {
        // A null pick is ignored, keeping the previous region and label.
        if (region != null) {
            districtButton.setText(formatRegion(region));
            selectedRegion = region;
        }
    }

    public void onAddressSaved(Address address) {
        if (this.isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("address", address);

        // defaultChanged is true only when editing and the default flag differs. For example, an
        // address that was not default and comes back default gives true, and a new address always
        // gives false.
        if(editingAddress != null && editingAddress.isDefault() != address.isDefault() ) {
            address.setDefaultChanged(true);
        } else {
            address.setDefaultChanged(false);
        }

        // The caller receives the server-returned address under the "address" extra.
        setResult(RESULT_OK, intent);
        finish();
    }


    protected void addActionBarButton(CharSequence label, View.OnClickListener listener) {
        // The button is inflated with no parent; the action bar then becomes its parent through
        // setCustomView.
        View buttonView = getLayoutInflater().inflate(R.layout.passport_actionbar_button, null);
        Button button = (Button) buttonView.findViewById(R.id.text);
        button.setText(label);
        button.setOnClickListener(listener);

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayShowCustomEnabled(true);
            // Gravity.RIGHT places the button at the right end of the action bar.
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(Gravity.RIGHT);
            actionbar.setCustomView(buttonView, params);
        }
    }

    @Override
    public void onSuccess(Object data) {
        // The service's success data is treated as the saved Address.
        onAddressSaved((Address) data);
    }
}
