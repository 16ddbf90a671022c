/*
 * Names each kind of passport network action: logins, SMS codes, password and user-name changes,
 * OAuth binding, phone binding, signup and address operations.
 */
package com.meituan.passport.service;

public enum NetWorkServiceType {
    TYPE_ACCOUNT_LOGIN,
    TYPE_DYNAMIC_LOGIN,
    TYPE_SSO_LOGIN,
    TYPE_REQUESTCODE,
    TYPE_SEND_SMS_CODE,
    TYPE_MODIFY_PASSWORD,
    TYPE_UNBIND_OAUTH,
    TYPE_BIND_OAUTH,
    TYPE_OAUTH_LOGIN,
    TYPE_RP_RISK_CHECK,
    TYPE_RP_CHECK_NEW_MOBILE,
    TYPE_OAUTH_INFO,
    TYPE_MODIFY_USER_NAME,
    TYPE_CHECK_USER_NAME,
    TYPE_BP_SEND_SMS_CODE,
    TYPE_BIND_PHONE,
    TYPE_UMC_LOGIN,
    TYPE_UMC_REGISTER,
    TYPE_SIGNUP_APPLY,
    TYPE_SIGNUP,
    TYPE_AD_TEST,
    TYPE_ADD_ADDRESS,
    TYPE_ADDRESS_LIST,
    TYPE_DELETE_ADDESS
}
