package com.meituan.passport;

import com.meituan.passport.country.phonecontroler.IPhoneControler;
import com.meituan.passport.service.INetWorkService;
import com.meituan.passport.service.NetWorkServiceType;

/**
 * The controller that the passport screens ask for their services and phone rules.
 */
public final class ControlerInstance {
    private static final ControlerInstance instance = new ControlerInstance();

    private final IPassportControler controler = new DefaultPassportControler();

    private ControlerInstance() {
    }

    public static ControlerInstance getInstance() {
        return instance;
    }

    /** A new service of the type on each call (or the one PassportServiceConfig registers). */
    public <N extends INetWorkService> N getService(NetWorkServiceType type) {
        return controler.createService(type);
    }

    public IPhoneControler getPhoneControler(int countryCode) {
        return controler.getPhoneControler(countryCode);
    }
}
