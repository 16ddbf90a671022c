/*
 * Defines both sides of the carrier login screen: the View the presenter drives with UI updates,
 * and the Presenter the fragment calls to load the number, log in or register.
 */
package com.meituan.passport.mtui.login.chinamobile;

import com.meituan.passport.presenter.IPresenter;

public interface ChinaMobileLoginConstract {
    interface View {

        void showError(int stringId);

        void showRegisterDialog(int countryCode, String phoneNumber, String ticket);

        void showPhoneNumber(String number);

        void showLoginError();

        void showLoading();

        void hideLoading();

    }

    interface Presenter  extends IPresenter<View>{
        void loadPhoneNumber();
        void register(String ticket);
        void triggerLogin();
    }
}
