/*
 * A phone-number entry row that joins a country button, a country-code label, a number field and a
 * clear icon, and turns what the user typed into a Mobile. The current country name, code and
 * digits live in fields. restoreCountry, resetCountry, consumeSavedCountry and refresh change
 * those fields and re-render through updateViews. updateViews also installs the formatting watcher
 * and length rule of the matching phone controller. When persistence is on, getParam stores the
 * digits (encoded) and the country in the "passport" preferences, keyed by the host context's
 * class name, and restoreCountry reads them back.
 */
package com.meituan.passport.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.RestrictTo;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meituan.passport.ControlerInstance;
import com.meituan.passport.R;
import com.meituan.passport.clickaction.ClickAction;
import com.meituan.passport.clickaction.IParamAction;
import com.meituan.passport.country.SelectCountryCodeActivity;
import com.meituan.passport.country.phonecontroler.IPhoneControler;
import com.meituan.passport.module.IEnableAction;
import com.meituan.passport.module.IPassportEnableControler;
import com.meituan.passport.pojo.Mobile;
import com.meituan.passport.sso.SSOSharePrefrenceHelper;
import com.meituan.passport.utils.Utils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class InputMobileView2 extends RelativeLayout implements IParamAction<Mobile>, IEnableAction {

    private static final String DEFAULT_COUNTRY = "中国";
    private static final String DEFAULT_COUNTRY_CODE = "+86";
    /**
     * Digits without spaces, kept apart from the field's formatted text so they survive a country
     * change and updateViews can reformat them.
     */
    String mobileNumber = "";
    private PassportEditText mobileInput;
    private TextView countryCodeView;
    private TextButton countryButton;
    private String countryCode;
    private String countryName;
    /**
     * Watcher supplied by the current phone controller. The forwarder registered in the
     * constructor passes every event to whatever this holds, so replacing the field is enough to
     * switch formatting rules without touching the field's listeners.
     */
    private TextWatcher externalTextWatcher;
    private IPhoneControler phoneControler;
    private SharedPreferences preferences;
    /**
     * Set by resetCountry. From then on, every restoreCountry forces the default country and drops
     * a number saved under another country.
     */
    private boolean resetOnMismatch = false;
    /**
     * Off by default, so a new view starts at the default country and ignores stored values until
     * setPersistEnabled(true) or enableSaving is called.
     */
    private boolean persistEnabled = false;

    public InputMobileView2(Context context) {
        this(context, null);
    }

    public InputMobileView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputMobileView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because attachToRoot is true, the layout is added to this view and contentView is this
        // view itself.
        View contentView = inflater.inflate(R.layout.passport_input_mobile2, this, true);

        mobileInput = (PassportEditText) contentView.findViewById(R.id.passport_mobile_phone);
        countryCodeView = (TextView) contentView.findViewById(R.id.passport_country_code);
        countryButton = (TextButton) contentView.findViewById(R.id.passport_country);

        PassportClearTextView mobileDelete = (PassportClearTextView) contentView.findViewById(R.id.passport_mobile_delete);
        mobileDelete.setControlerView(mobileInput);

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (externalTextWatcher != null) {
                    externalTextWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (externalTextWatcher != null) {
                    externalTextWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (externalTextWatcher != null) {
                    externalTextWatcher.afterTextChanged(s);
                }
            }
        });

        countryButton.setTextColor(Utils.getAttrColor(getContext(), android.R.attr.textColorLink));
        // Runs before the click action, so the keyboard is closed before the picker opens.
        countryButton.setBeforeClickActionListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
            }
        });
        countryButton.setClickAction(new ClickAction() {
            @Override
            public void onClick(View view) {
                onCountryClick(view);
            }
        });

        // Runs while persistEnabled is still false, so the view starts with the default country.
        // The updateViews call inside it sets phoneControler before the enable rule below can read
        // it.
        restoreCountry();

        // The field counts as enabled once it holds at least the controller's minimum number of
        // characters.
        mobileInput.setEnableControler(new PassportEditText.EnableControler() {
            @Override
            public boolean shouldEnable(Editable editable) {
                return isValidLength(editable);
            }
        });
    }

    /**
     * Spaces added by formatting are stripped before counting, e.g. "138 0013 8000" counts as 11.
     * The minimum comes from the controller chosen in the last updateViews.
     */
    private boolean isValidLength(Editable editable) {
        String text = editable.toString().replace(" ", "");
        int length = text.length();
        if (phoneControler.getMinLength() <= length) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Reads the saved country and number under keys prefixed with the host context's class name,
     * falling back to the default name and code. Without persistence it only resets the country
     * and keeps mobileNumber as it is.
     */
    private void restoreCountry() {
        if (persistEnabled) {
            countryName = getSharedPreferences()
                    .getString(getContext().getClass().getName() + "_country", DEFAULT_COUNTRY);
            countryCode = getSharedPreferences()
                    .getString(getContext().getClass().getName() + "_code", DEFAULT_COUNTRY_CODE);

            String saveMobileNumber = getSharedPreferences()
                    .getString(getContext().getClass().getName() + "_mobile", "");
            saveMobileNumber = SSOSharePrefrenceHelper.decode(saveMobileNumber);
            this.mobileNumber = saveMobileNumber;
        } else {
            countryName = DEFAULT_COUNTRY;
            countryCode = DEFAULT_COUNTRY_CODE;
        }
        // reset国家被调用 手机号置空
        if (resetOnMismatch && !TextUtils.equals(countryName, DEFAULT_COUNTRY)) {
            mobileNumber = "";
            countryName = DEFAULT_COUNTRY;
            countryCode = DEFAULT_COUNTRY_CODE;
        }
        updateViews();
    }

    /**
     * Called from getParam. It captures the digits without spaces and, when persisting, writes
     * them encoded together with the country. apply() writes asynchronously.
     */
    private void saveState() {
        mobileNumber = mobileInput.getText().toString().replace(" ", "");
        if (persistEnabled) {
            SharedPreferences.Editor sp = getSharedPreferences().edit();
            sp.putString(getContext().getClass().getName() + "_mobile", SSOSharePrefrenceHelper.encode(mobileNumber));
            sp.putString(getContext().getClass().getName() + "_country", countryName);
            sp.putString(getContext().getClass().getName() + "_code", countryCode);
            sp.apply();
        }
    }

    /**
     * Opened on first use and reused afterwards.
     */
    private SharedPreferences getSharedPreferences() {
        if (preferences == null) {
            preferences = getContext().getSharedPreferences("passport", Context.MODE_PRIVATE);
        }
        return preferences;
    }


    /**
     * Takes a snapshot of the digits so updateViews can show them again after the picker returns.
     * The "mark" extra carries this view's class name.
     */
    private void openCountrySelector() {
        mobileNumber = mobileInput.getText().toString().replace(" ", "");
        Intent intent = new Intent(getContext(), SelectCountryCodeActivity.class);
        intent.putExtra("mark", getClass().getName());
        getContext().startActivity(intent);
    }

    void onCountryClick(View view) {
        openCountrySelector();
    }

    @Override
    public void registerControler(IPassportEnableControler controler) {
        mobileInput.registerControler(controler);
    }

    /**
     * 是否保持状态更新
     */
    public void setPersistEnabled(boolean persistEnabled) {
        this.persistEnabled = persistEnabled;
        restoreCountry();
    }

    /**
     * focus手机号输入框
     */
    public boolean focusInput() {
        boolean result = mobileInput.requestFocus();
        Utils.showSoftInput(getContext(), mobileInput);
        return result;
    }

    /**
     * 开启状态更新
     */
    public void enableSaving() {
        setPersistEnabled(true);
    }

    /**
     * 隐藏软键盘
     */
    void hideKeyboard(View v) {
        Utils.hideSoftInput(getContext(), mobileInput);
    }

    /**
     * 将国家重置为默认值并禁止选择国家
     */
    public void resetCountry() {
        // The flag stays set, so it also affects later restoreCountry calls, for example from
        // setPersistEnabled.
        resetOnMismatch = true;
        //手机号置空
        if (!TextUtils.equals(countryName, DEFAULT_COUNTRY)) {
            mobileNumber = "";
        }
        //国家 国家码置为默认值
        countryName = DEFAULT_COUNTRY;
        countryCode = DEFAULT_COUNTRY_CODE;
        // 国家选择重置为国内,显示设置为黑色,点击事件置为空
        countryButton.setTextColor(ContextCompat.getColor(getContext(), R.color.passport_black3));
        countryButton.setClickAction(null);
        updateViews();
    }

    /**
     * 读取国家选择保存的状态
     */
    public void consumeSavedCountry() {
        // These keys use this view's class name, the same value sent as the picker's "mark" extra.
        // They are removed after reading, so one stored selection is applied once.
        String name = getSharedPreferences()
                .getString(getClass().getName() + "_country", "");
        String code = getSharedPreferences()
                .getString(getClass().getName() + "_code", "");
        // Both values must be non-empty; otherwise nothing changes and the views are not
        // re-rendered.
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(name)) {
            //重新赋值
            countryName = name;
            countryCode = code;
            getSharedPreferences()
                    .edit().remove(getClass().getName() + "_country")
                    .remove(getClass().getName() + "_code")
                    .apply();
            updateViews();
        }
    }

    public void updateViews() {
        // "+86" becomes 86. A code that is not all digits after removing "+" makes parseInt throw
        // NumberFormatException.
        int intCountryCode = Integer.parseInt(countryCode.replace("+", ""));
        countryButton.setText(countryName);
        countryCodeView.setText(countryCode);
        // The controller chosen by the numeric code supplies the formatting, the text watcher and
        // the minimum length.
        phoneControler = ControlerInstance.getInstance().getPhoneControler(intCountryCode);
        // The previous country's watcher is cleared before setText, so this change passes through
        // no watcher.
        externalTextWatcher = null;
        mobileInput.setText(phoneControler.formatPhone(mobileNumber));
        externalTextWatcher = phoneControler.createTextWatcher(mobileInput);
        // After every re-render, focus goes to the field and the caret moves to the end.
        mobileInput.requestFocus();
        mobileInput.setSelection(mobileInput.length());
    }

    /** Where a screen that already knows the mobile hands it to the view. */
    public interface DataSource {
        Mobile getMobile();

        void setMobile(Mobile mobile);
    }

    private DataSource dataSource;

    public void setDataSource(DataSource dataSource) {
        // Assigning a source re-renders from it at once.
        this.dataSource = dataSource;
        refresh();
    }

    /** Shows the data source's mobile, when it has one. */
    public void refresh() {
        Mobile mobile = dataSource == null ? null : dataSource.getMobile();
        if (mobile != null) {
            mobileNumber = mobile.number == null ? "" : mobile.number;
            // A mobile with country code "1" gives "+1", and a missing or empty code gives "+86".
            // countryName is not touched here.
            countryCode = "+" + (TextUtils.isEmpty(mobile.countryCode) ? "86" : mobile.countryCode);
        }
        // The re-render runs even when the source returned no mobile.
        updateViews();
    }

    @Override
    public Mobile getParam() {
        // saveState first refreshes mobileNumber from the field, so the returned number reflects
        // the current input even with persistence off.
        saveState();
        Mobile mobile = new Mobile();
        // The returned code has no plus sign, e.g. "+86" gives "86".
        mobile.countryCode = countryCode.replace("+", "");
        mobile.number = mobileNumber;
        return mobile;
    }

}
