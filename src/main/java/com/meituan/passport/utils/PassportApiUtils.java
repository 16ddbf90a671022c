package com.meituan.passport.utils;

import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.AccountApiFactory;

/**
 * The passport server's calls for the helpers that make them without a screen.
 */
public final class PassportApiUtils {

    private PassportApiUtils() {
    }

    public static AccountApi getApiService() {
        return AccountApiFactory.getInstance().create();
    }
}
