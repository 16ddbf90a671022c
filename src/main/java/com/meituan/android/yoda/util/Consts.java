/*
 * Shared constants: version codes, sentinel numbers, base URLs for production and several test
 * environments, and string keys and names for parameters.
 */
package com.meituan.android.yoda.util;

public final class Consts {
    public static final int VERSION_CODE = 1210000;
    public static final int VERSION_CODE_SHORT = 121000;
    public static final int INVALID = -1;
    /**
     * This is one above Integer.MIN_VALUE, so it stays distinct from MIN_VALUE itself and can be
     * negated without overflow: -(MIN_VALUE + 1) equals MAX_VALUE.
     */
    public static final int SENTINEL_MIN = Integer.MIN_VALUE + 1;

    public static final int LEVEL_FOUR = 4;
    public static final int DELAY_MS = 1500;
    /**
     * Only the production URL uses https; the others use plain http. Every base URL ends with a
     * slash, so paths can be appended directly.
     */
    public static final String BASE_URL = "https://verify.example/";
    public static final String TEST_BASE_URL = "http://verify-test.example/";
    public static final String DEV_BASE_URL = "http://verify.inf.dev.example/";
    public static final String PPE_BASE_URL = "http://verify.inf.ppe.example/";
    public static final String TEST_SANKUAI_BASE_URL = "http://verify.inf.test.example/";

    public static final int VALUE_ZERO = 0;
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;

    public static final String FIRST_TYPE_KEY = "first_type";
    public static final String WENVIEW_URL_KEY = "wenview_url";
    /**
     * TYPE_KEY and TYPE below hold the same string, so either name reads or writes the same entry.
     */
    public static final String TYPE_KEY = "type";
    public static final String REQUEST_CODE_KEY = "request_code";
    public static final String ID_KEY = "id";
    public static final String MOBILE_KEY = "mobile";
    public static final String ACTION_KEY = "action";
    public static final String AUTO_SEND_KEY = "autoSend";
    public static final String THEME_KEY = "theme";
    public static final String RISK_LEVEL_KEY = "riskLevel";
    public static final String RESPONSE_CODE_KEY = "response_code";
    public static final String NEXT_VERIFY_METHOD_ID_KEY = "nextVerifyMethodId";
    public static final String FINGERPRINT_KEY = "fingerprint";
    public static final String LIST_INDEX_KEY = "listIndex";
    public static final String BEHAVIOR_KEY = "behavior";
    public static final String CAPTCHA_CODE_KEY = "captchacode";
    public static final String SOURCE_KEY = "source";
    public static final String FE_VERSION_KEY = "feVersion";

    public static final String VOICE_CODE = "voicecode";
    public static final String SWITCH_TEXT = "switchText";
    public static final String PROMPT = "prompt";
    public static final String COUNTRY = "country";
    public static final String CATEGORY = "category";
    public static final String PIC_INFO = "Picinfo";
    public static final String TYPE = "type";
    public static final String PURCHASED_DEAL = "purchaseddeal";
    public static final String BIRTHDAY = "birthday";
    public static final String GEOLOCATION = "geolocation";
    public static final String MOBILE_INTER_CODE = "mobileInterCode";

}
