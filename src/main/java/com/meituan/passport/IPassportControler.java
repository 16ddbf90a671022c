package com.meituan.passport;

import com.meituan.passport.country.phonecontroler.IPhoneControler;
import com.meituan.passport.service.INetWorkService;
import com.meituan.passport.service.NetWorkServiceType;

/**
 * Makes the request services of the passport screens and gives the phone rules of a country.
 */
public interface IPassportControler {
    IPhoneControler getPhoneControler(int countryCode);

    <N extends INetWorkService> N createService(NetWorkServiceType serviceType);
}
