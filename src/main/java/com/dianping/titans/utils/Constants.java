package com.dianping.titans.utils;

public final class Constants {
    /**
     * Where the offline bundles' state is asked for.
     */
    public static final String OFF_BUNDLE_URL = "https://portal.service.example/knb/bundles";

    private Constants() {
    }
}
