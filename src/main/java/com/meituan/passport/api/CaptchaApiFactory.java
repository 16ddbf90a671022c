package com.meituan.passport.api;

/**
 * Makes the CaptchaApi of the passport server: over https, and the backup over http for when the
 * first can't be reached.
 */
@Deprecated
public class CaptchaApiFactory {
    private static CaptchaApiFactory instance;

    public static synchronized CaptchaApiFactory getInstance() {
        if (instance == null) {
            instance = new CaptchaApiFactory();
        }
        return instance;
    }

    public CaptchaApi create() {
        return ApiService.getInstance().create(CaptchaApi.class);
    }

    public CaptchaApi createBackUp() {
        return ApiService.getInstance().createBackUp(CaptchaApi.class);
    }
}
