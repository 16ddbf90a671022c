/*
 * Shared constants grouped in nested interfaces: a POI id argument key, three display priority
 * levels and two dynamic-login keys.
 */
package com.meituan.passport;

public interface StaticKey {

    interface Arguments {
        // POIID
        String POI_ID_KEY = "poiid";
    }


    interface DisplayPriority {
        int LEVEL_ZERO = 0;

        int LEVEL_ONE = 1;

        int LEVEL_TWO = 2;
    }

    interface DynamicLoginKey {

        String VOICE_KEY = "vioce";

        String RESEND_KEY = "resend";
    }
}
