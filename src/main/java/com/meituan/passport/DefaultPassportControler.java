/*
 * Supplies phone controllers by country code and network services by type. createService first
 * looks for a service registered in PassportServiceConfig for the requested type. If none is
 * found, it constructs a new default instance chosen by the type. Without a registered entry, each
 * call returns a fresh instance, and a type with no matching case yields null.
 */
package com.meituan.passport;

import com.meituan.passport.country.CountryUtils;
import com.meituan.passport.country.phonecontroler.IPhoneControler;
import com.meituan.passport.service.ADTestService;
import com.meituan.passport.service.AddAddressService;
import com.meituan.passport.service.AddressListService;
import com.meituan.passport.service.DeleteAddressService;
import com.meituan.passport.service.AccountLoginService;
import com.meituan.passport.service.BPSendSmsCodeService;
import com.meituan.passport.service.BindMobileService;
import com.meituan.passport.service.BindOauthService;
import com.meituan.passport.service.CheckUserNameService;
import com.meituan.passport.service.DynamicLoginService;
import com.meituan.passport.service.INetWorkService;
import com.meituan.passport.service.ModifyPasswordService;
import com.meituan.passport.service.ModifyUserNameService;
import com.meituan.passport.service.NetWorkServiceType;
import com.meituan.passport.service.OauthInfoService;
import com.meituan.passport.service.OauthLoginService;
import com.meituan.passport.service.RPCheckNewMobileService;
import com.meituan.passport.service.RPCheckSecurityService;
import com.meituan.passport.service.SSOLoginService;
import com.meituan.passport.service.SendSmsCodeService;
import com.meituan.passport.service.SignupApplyService;
import com.meituan.passport.service.SignupService;
import com.meituan.passport.service.SmsRequestCodeService;
import com.meituan.passport.service.UmcLoginService;
import com.meituan.passport.service.UmcRegisterService;
import com.meituan.passport.service.UnBindOauthService;

/*
    优先使用已配置的服务，否则创建相应服务
 */
class DefaultPassportControler implements IPassportControler {

    @Override
    public IPhoneControler getPhoneControler(int countryCode) {
        // Looking up the controller for a country code is passed straight through to CountryUtils.
        return CountryUtils.getPhoneControler(countryCode);
    }

    @Override
    public <N extends INetWorkService> N createService(NetWorkServiceType serviceType) {
        PassportServiceConfig config = PassportServiceConfig.getInstance();
        INetWorkService service = config.getService(serviceType);
        // A registered service takes precedence over the built-in default, so a configured entry
        // replaces the default for that type.
        if (service != null) {
            return (N) service;
        }

        // Reached only when nothing is registered; a type not listed below leaves service null.
        switch (serviceType) {
            //帐号密码登录
            case TYPE_ACCOUNT_LOGIN:
                service = new AccountLoginService();
                break;
            case TYPE_DYNAMIC_LOGIN:
                service = new DynamicLoginService();
                break;
            case TYPE_SSO_LOGIN:
                service = new SSOLoginService();
                break;
            case TYPE_REQUESTCODE:
                service = new SmsRequestCodeService();
                break;
            case TYPE_SEND_SMS_CODE:
                service = new SendSmsCodeService();
                break;
            case TYPE_MODIFY_PASSWORD:
                service = new ModifyPasswordService();
                break;
            case TYPE_UNBIND_OAUTH:
                service = new UnBindOauthService();
                break;
            case TYPE_BIND_OAUTH:
                service = new BindOauthService();
                break;
            case TYPE_OAUTH_LOGIN:
                service = new OauthLoginService();
                break;
            case TYPE_RP_RISK_CHECK:
                service = new RPCheckSecurityService();
                break;
            case TYPE_RP_CHECK_NEW_MOBILE:
                service = new RPCheckNewMobileService();
                break;
            case TYPE_OAUTH_INFO:
                service = new OauthInfoService();
                break;
            case TYPE_MODIFY_USER_NAME:
                service = new ModifyUserNameService();
                break;
            case TYPE_CHECK_USER_NAME:
                service = new CheckUserNameService();
                break;
            case TYPE_BP_SEND_SMS_CODE:
                service = new BPSendSmsCodeService();
                break;
            case TYPE_BIND_PHONE:
                service = new BindMobileService();
                break;
            case TYPE_UMC_LOGIN:
                service = new UmcLoginService();
                break;
            case TYPE_UMC_REGISTER:
                service = new UmcRegisterService();
                break;
            // the sign-up screen's two steps: the mobile's verification, then the account
            case TYPE_SIGNUP_APPLY:
                service = new SignupApplyService();
                break;
            case TYPE_SIGNUP:
                service = new SignupService();
                break;
            // the mobile screen's check of which login the mobile gets
            case TYPE_AD_TEST:
                service = new ADTestService();
                break;
            // the address screens: add or edit, the list, delete
            case TYPE_ADD_ADDRESS:
                service = new AddAddressService();
                break;
            case TYPE_ADDRESS_LIST:
                service = new AddressListService();
                break;
            case TYPE_DELETE_ADDESS:
                service = new DeleteAddressService();
                break;
        }
        // The cast to N is unchecked here. If the caller expects a different service class, the
        // mismatch shows up as a ClassCastException at the caller's assignment, not in this
        // method.
        return (N) service;
    }

}
