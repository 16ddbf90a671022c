/*
 * Hosts the one-tap carrier login screen. It shows the phone number the presenter supplies, and a
 * tap on the login button first secures READ_PHONE_STATE and only then asks the presenter to start
 * login. The presenter calls back through the View interface to show or hide a progress dialog, an
 * error snackbar, a failure dialog whose button leads to another login page, or a register dialog
 * whose confirm hands the ticket back to the presenter. initViews relies on initData having run
 * first, because it uses the presenter and image resource set there. After a lasting denial, a
 * dialog opens the app's system settings, and coming back from settings checks the permission
 * again.
 */
package com.meituan.passport.mtui.login.chinamobile;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.passport.BasePassportFragment;
import com.meituan.passport.ControlerInstance;
import com.meituan.passport.PassportLinkMovementMethod;
import com.meituan.passport.dialogs.ProgressDialogFragment;
import com.meituan.passport.mtui.Arguments;
import com.meituan.passport.mtui.R;
import com.meituan.passport.mtui.dialog.CommonDialog;
import com.meituan.passport.mtui.login.LoginNavigateType;
import com.meituan.passport.mtui.login.LoginRecord;
import com.meituan.passport.mtui.util.SpannableHelper;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.utils.PassportSnackbarBuilder;
import com.meituan.passport.utils.StatisticsUtils;
import com.sankuai.meituan.navigation.Navigation;

public class ChinaMobileFragment extends BasePassportFragment implements View.OnClickListener, ChinaMobileLoginConstract.View {
    private static final String TAG = "ChinaMobileFragment";
    /**
     * Public so the presenter can log its own statistics under the same page id.
     */
    public static final String pageId = "c_gdkxlx2v";
    private static final String PHONE_STATE_PERMISSION = Manifest.permission.READ_PHONE_STATE;
    /**
     * Serves both the runtime permission request and the settings screen started with
     * startActivityForResult, so onRequestPermissionsResult and onActivityResult both route on it.
     */
    private static final int PERMISSION_REQUEST_CODE = 1000;
    /**
     * Stays 0 when no hook is registered, and initViews still passes it to setImageResource.
     */
    private int imageRes;
    private TextView phoneNumberView;
    private TextView loginButton;
    private TextView otherLoginView;
    private ChinaMobileLoginConstract.Presenter presenter;
    /**
     * Rationale flag captured just before the system prompt. checkPermissionDenied compares it
     * with the value after the prompt to tell a lasting denial from an ordinary one.
     */
    private boolean shouldShowRationale = false;

    @Override
    protected void initData(Bundle bundle) {
        // The hook is optional, so its login config is read only when one is registered.
        if (PassportPlugins.getInstance().getChinaMobileHook() != null) {
            imageRes = PassportPlugins.getInstance().getChinaMobileHook().getLoginConfig().getImageRes();
        }
        // The fragment goes in twice: as the Fragment the network services and statistics use, and
        // as the View the presenter calls back.
        presenter = new ChinaMobileLoginPresenter(this, this);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatisticsUtils.logView(this, "b_uqf59186", pageId);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
        imageView.setImageResource(imageRes);
        phoneNumberView = (TextView) rootView.findViewById(R.id.phone_number);
        loginButton = (TextView) rootView.findViewById(R.id.login);
        otherLoginView = (TextView) rootView.findViewById(R.id.other_login);
        loginButton.setOnClickListener(this);
        otherLoginView.setOnClickListener(this);
        TextView termAgreeView = (TextView) rootView.findViewById(R.id.passport_index_term_agree);
        termAgreeView.setMovementMethod(PassportLinkMovementMethod.getSharedInstance());
        SpannableHelper.replaceUrlSpans(termAgreeView);
        // Runs last, after phoneNumberView is bound, so the posted showPhoneNumber has a view to
        // fill.
        presenter.loadPhoneNumber();
    }

    @Override
    public void showPhoneNumber(String phoneNumber) {
        // Guards against a call that arrives before initViews has bound the view.
        if (phoneNumberView != null) {
            phoneNumberView.setText(phoneNumber);
        }
    }

    @Override
    public void showLoginError() {
        StatisticsUtils.logView(this, "b_w6b4hfry", pageId);
        // The only button leads to the fallback login page. The dialog is attached to the child
        // fragment manager under the tag "fail".
        new CommonDialog.Builder()
                .setContent(getString(R.string.passport_china_mobile_login_error_message))
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateToLoginPage();
                    }
                })
                .setPositiveText(getString(R.string.passport_chiname_mobile_other_login))
                .build()
                .show(getChildFragmentManager(), "fail");
    }

    @Override
    public void showLoading() {
        // Paired with hideLoading. The presenter posts a hide from both the success and the
        // failure callback of the carrier login.
        ProgressDialogFragment.show(getChildFragmentManager(), R.string.passport_login_loading);
    }

    @Override
    public void hideLoading() {
        ProgressDialogFragment.dismiss(getChildFragmentManager());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.passport_fragment_china_mobile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from the app settings screen re-runs the permission check. If the permission
        // is now granted, login starts at once; otherwise the system prompt appears again.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                requestPhonePermission();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view reference, because both buttons share this listener.
        if (v == loginButton) {
            requestPhonePermission();
            StatisticsUtils.logEvent(this, "b_978tvyjh", pageId);
        } else if (v == otherLoginView) {
            navigateToLoginPage();
            StatisticsUtils.logEvent(this, "b_qgbcawov", pageId);
        }
    }

    /**
     * Chooses the fallback page from LoginRecord's preferred login type, and passes the stored
     * phone and password as arguments. Any type other than DYNAMIC or ACCOUNT leaves the user on
     * this page.
     */
    private void navigateToLoginPage() {
        String localPhone = LoginRecord.getInstance(getActivity()).getLocalPhone();
        String pwd = LoginRecord.getInstance(getActivity()).getPassword();
        Bundle bundle = new Arguments.Builder().setPhone(localPhone).setPassword(pwd).build();
        LoginRecord.LoginType showLoginType = LoginRecord.getInstance(getActivity()).getShowLoginType(true);
        switch (showLoginType) {
            case DYNAMIC:
                Navigation.findNavController(getView()).navigate(LoginNavigateType.DynamicAccount.getNavigationId(), bundle);
                break;
            case ACCOUNT:
                Navigation.findNavController(getView()).navigate(LoginNavigateType.AccountPassword.getNavigationId(), bundle);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Also makes the presenter drop its fragment reference, so pending callbacks stop
            // reaching this view.
            presenter.detachView();
        }
    }

    @Override
    public void showError(int code) {
        // code is a string resource id, such as the network error text the presenter sends for a
        // failed carrier login.
        PassportSnackbarBuilder.make(getActivity(), code).show();
    }

    @Override
    public void showRegisterDialog(int code, String phoneNumber, final String ticket) {
        // countryCode picks the phone controller that formats the number; the presenter falls back
        // to 86 when the server gives no usable code.
        String phone = ControlerInstance.getInstance().getPhoneControler(code).formatPhone(phoneNumber);
        new CommonDialog.Builder().setContent(getString(R.string
                .passport_china_mobile_register_msg, phone))
                .setPositiveText(getString(R.string.passport_china_mobile_immediate_register))
                .setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsUtils.logEvent(ChinaMobileFragment.this, "b_nmkmhmu0", pageId);
                    }
                })
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The ticket is the one the server returned with the failed login, so
                        // registering continues that same attempt.
                        presenter.register(ticket);
                        StatisticsUtils.logEvent(ChinaMobileFragment.this, "b_90g0rual", pageId);
                    }
                })
                .build()
                .show(getChildFragmentManager(), "register_dialog");
        StatisticsUtils.logView(this, "b_c55mb7vh", pageId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                handlePermissionResult(grantResults);
                break;
            default:
                break;
        }
    }

    private void handlePermissionResult(@NonNull int[] grantResults) {
        // An empty grantResults, as from an interrupted request, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLogin();
        } else {
            checkPermissionDenied();
        }
    }

    private void requestPhonePermission() {
        // If the permission is already held, login starts without any prompt.
        boolean hasPermission = ActivityCompat.checkSelfPermission(getActivity(), PHONE_STATE_PERMISSION) ==
                PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            startLogin();
            return;
        }
        // Must be read before the prompt, because the system changes this flag once the user
        // answers.
        shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), PHONE_STATE_PERMISSION);
        requestPermissions(new String[]{PHONE_STATE_PERMISSION}, PERMISSION_REQUEST_CODE);
    }

    private void startLogin() {
        presenter.triggerLogin();
    }

    private void checkPermissionDenied() {
        boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                PHONE_STATE_PERMISSION);
        // Dialog only when the rationale flag was false both before and after the prompt. A
        // first-time denial turns false into true, and a denial that ticks "don't ask again" turns
        // true into false; neither opens it. Only a request the system answers at once with a
        // denial, keeping false and false, sends the user to settings.
        if (!shouldShowRationale && !rationale) {
            showPermissionDialog(getActivity(), getString(R.string.group_permission_sdcard_message));
        }
    }

    private void showPermissionDialog(final Activity activity, final String content) {
        if (activity != null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Not cancelable, so the dialog closes only through one of its two buttons.
            builder.setCancelable(false);
            builder.setMessage(content);
            builder.setPositiveButton(getString(R.string.group_permission_btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens this package's app details page in system settings. The result comes
                    // back to onActivityResult under PERMISSION_REQUEST_CODE.
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                    startActivityForResult(intent, PERMISSION_REQUEST_CODE);
                }
            });
            builder.setNegativeButton(getString(R.string.group_permission_btn_cancel),
                    new DialogInterface.OnClickListener() {
                        // Cancel only closes the dialog; login does not start.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            // Showing a dialog on a finishing activity would fail, so it is skipped then.
            if (!activity.isFinishing()) {
                builder.create().show();
            }
        }
    }
}
