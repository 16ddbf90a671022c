/*
 * Hosts the password-retrieval flow inside a navigation container. start packs a phone number and
 * country code into intent extras. onCreate applies the theme, reads those extras, inflates the
 * layout and toolbar, registers navListener, and on a fresh launch navigates to the InputAccount
 * page with the two values as arguments. After each navigation the listener maps the destination
 * label to a RetrieveNavigateType to choose the toolbar title, and resets the back button.
 */
package com.meituan.passport.mtui.retrieve;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.meituan.passport.mtui.Arguments;
import com.meituan.passport.mtui.R;
import com.meituan.passport.mtui.widget.PassportToolbar;
import com.meituan.passport.utils.Utils;
import com.sankuai.meituan.navigation.NavController;
import com.sankuai.meituan.navigation.Navigation;
import com.sankuai.meituan.navigation.common.NavDestination;

public class RetrievePassportActivity extends AppCompatActivity {

    public static final String EXTRA_PHONE_NUMBER = "phoneNumber";

    public static final String EXTRA_COUNTRY_CODE = "countryCode";

    private PassportToolbar toolbar;

    private String phoneNumber;

    private String countryCode;

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public static void start(Context context, String phoneNumber, String countryCode) {
        Intent intent = new Intent(context, RetrievePassportActivity.class);
        intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
        intent.putExtra(EXTRA_COUNTRY_CODE, countryCode);
        context.startActivity(intent);
    }

    private void readArguments(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // Missing extras leave these fields null, and they are passed into the InputAccount
            // arguments as they are.
            phoneNumber = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);
            countryCode = getIntent().getStringExtra(EXTRA_COUNTRY_CODE);
        }

    }

    private void navigateToInputAccount() {

        Bundle arguments = new Arguments.Builder()
                .phoneNumber(phoneNumber)
                .countryCode(countryCode)
                .build();

        // Navigates by the destination id held in RetrieveNavigateType.InputAccount, which must
        // match the navigation graph.
        Navigation.findNavController(findViewById(R.id.fragment_container)).navigate(RetrieveNavigateType.InputAccount.getResId(), arguments);
    }

    private NavController.OnNavigatedListener navListener = new NavController.OnNavigatedListener() {
        @Override
        public void onNavigated(@NonNull NavController controller, @NonNull NavDestination destination) {
            // The destination's label must not be null, because toString is called on it. Any
            // label fromLabel does not recognise maps to InputAccount and so gets the
            // login-password title.
            RetrieveNavigateType navigateType = RetrieveNavigateType.fromLabel(destination.getLabel().toString());
            switch (navigateType) {
                case InputAccount:
                case CheckSecurity:
                    toolbar.setTitle(R.string.passport_retrieve_login_password);
                    break;
                case InputNewPassword:
                    toolbar.setTitle(R.string.passport_retrieve_checksecurity_toreset);
                    break;

            }
            // The back image and its colour are re-applied after every navigation; tapping it
            // calls onBackPressed.
            toolbar.setBackImage(R.drawable.passport_actionbar_back, this::onBackClicked);
            toolbar.setBackImageColor(Utils.getThemeColor(RetrievePassportActivity.this));
            toolbar.setContainerBackground(R.color.passport_actionbar_bg);
        }

        void onBackClicked(View v) {
            onBackPressed();
        }
    };

    private void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.passport_activity_retrieve);
        initToolbar();
        // The listener is registered before the first navigate call, so the first page's title is
        // set too.
        Navigation
                .findNavController(findViewById(R.id.fragment_container))
                .addOnNavigatedListener(navListener);

        // On recreation, with a saved state, the first navigation is skipped, so InputAccount is
        // not pushed a second time.
        if (savedInstanceState == null) {
            navigateToInputAccount();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set after super.onCreate and before initContent calls setContentView.
        setTheme(com.meituan.passport.R.style.LoginTheme);
        readArguments(savedInstanceState);
        initContent(savedInstanceState);
    }
}
