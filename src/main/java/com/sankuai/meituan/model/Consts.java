/*
 * Declares string constants for service endpoints and request building: full default URLs, path
 * suffixes, host prefixes and domain fragments from which those URLs can be assembled, staging and
 * test hosts, query parameter keys with separators to join them, and a few single values. Many
 * full URLs equal a prefix or host plus a suffix defined elsewhere in the interface. The defaults
 * match the initial values in ApiConfig, whose setters rebuild URLs in the same host-plus-domain
 * and base-plus-suffix forms. The only derived constant, MOBILERPC_PATH, is joined at compile
 * time.
 */
package com.sankuai.meituan.model;

/**
 * Interface fields are implicitly public, static and final, so a class that implements this
 * interface can use these names without qualification.
 */
public interface Consts {


    /**
     * Each suffix begins with a slash and is meant to follow a base with no trailing slash;
     * MOBILE_API_BASE_URL plus UGC_SUFFIX gives UGC_API_URL.
     */
    public static final String UGC_SUFFIX = "/ugc";
    public static final String SEARCH_SUFFIX = "/search";
    public static final String MEILV_SUFFIX = "/meilv";
    public static final String THAMES_SUFFIX = "/thames";
    public static final String VOLGA_API_SUFFIX = "/volga/api";
    public static final String CAMPAIGNS_SUFFIX = "/campaigns";


    /**
     * These eight mobile service URLs are MOBILE_API_BASE_URL joined with the matching suffix
     * constant, the same values ApiConfig.setMobileApiBase builds from the default base.
     */
    public static final String GROUP_API_URL = "http://api.mobile.groupbuy.example/group";
    public static final String GCT_API_URL = "http://api.mobile.groupbuy.example/gct";
    public static final String UGC_API_URL = "http://api.mobile.groupbuy.example/ugc";
    public static final String DIANYING_API_URL = "http://api.mobile.groupbuy.example/dianying";
    public static final String HOTEL_API_URL = "http://api.mobile.groupbuy.example/hotel";
    public static final String ADVERT_API_URL = "http://api.mobile.groupbuy.example/advert";
    public static final String CONFIG_API_URL = "http://api.mobile.groupbuy.example/config";
    public static final String COMBO_API_URL = "http://api.mobile.groupbuy.example/combo";
    /**
     * Each staging and production pair here differs only in host: STAGING_MEILV_HOST plus
     * MEILV_SUFFIX gives STAGING_MEILV_URL, and LVYOU_URL plus MEILV_SUFFIX gives LVYOU_MEILV_URL.
     */
    public static final String STAGING_MEILV_URL = "http://hotel-meilv-staging01.lf.internal.example:8602/meilv";
    public static final String LVYOU_MEILV_URL = "http://lvyou.groupbuy.example/meilv";
    public static final String STAGING_THAMES_URL = "http://hotel-meilv-staging01.lf.internal.example:8602/thames";
    public static final String LVYOU_THAMES_URL = "http://lvyou.internal.example/thames";
    public static final String STAGING_VOLGA_API_URL = "http://hotel-meilv-staging01.lf.internal.example:8602/volga/api";
    public static final String LVYOU_VOLGA_API_URL = "http://lvyou.groupbuy.example/volga/api";
    /**
     * Built on VOLGA_STAGING_HOST instead of STAGING_MEILV_HOST, so it differs from
     * STAGING_VOLGA_API_URL only in host.
     */
    public static final String VOLGA_STAGING_API_URL = "http://hotel-meilv-volga-staging01.lf.internal.example:8602/volga/api";

    /**
     * HOTEL_HOST plus CAMPAIGNS_SUFFIX equals the default ApiConfig.hotelCampaignsUrl.
     */
    public static final String HOTEL_HOST = "http://api.hotel.groupbuy.example";
    public static final String TEST_HOTEL_HOST = "http://test.api.hotel.groupbuy.example";

    /**
     * Domain fragments start with a dot so they can follow a host prefix such as HTTP_WWW
     * directly. HTTP_WWW plus BASE_DOMAIN equals WWW_URL, and each of the three fragments fits the
     * form ApiConfig.setBaseDomain expects.
     */
    public static final String APITEST_DOMAIN = ".apitest.groupbuy.example";
    public static final String TEST_DOMAIN = ".test.groupbuy.example";
    public static final String BASE_DOMAIN = ".groupbuy.example";
    public static final String PLATFORM_ANDROID = "android";

    public static final String I_URL = "http://i.groupbuy.example";

    /**
     * Host prefixes carry the scheme and first host label but no dot, so a domain fragment
     * completes them; HTTPS_PASSPORT plus BASE_DOMAIN plus API_PATH gives PASSPORT_API_URL.
     */
    public static final String HTTP_WWW = "http://www";
    public static final String HTTP_OPEN = "http://open";
    public static final String HTTPS_OPEN = "https://open";
    public static final String HTTPS_PASSPORT = "https://passport";
    public static final String API_PATH = "/api";
    /**
     * Joined at compile time from API_PATH; HTTP_RPC plus BASE_DOMAIN plus this path gives
     * RPC_MOBILERPC_URL.
     */
    public static final String MOBILERPC_PATH = API_PATH + "/mobilerpc";
    public static final String HTTPS_MPAY = "https://mpay";
    public static final String HTTPS_PAY = "https://pay";

    public static final String HTTP_RPC = "http://rpc";
    public static final String HTTP_MPAY = "http://mpay";
    public static final String HTTP_AOP = "http://aop";
    public static final String HTTP_OPEN_GIS = "http://open-gis";

    /**
     * WWW_URL and WWW_BASE_URL hold the same value.
     */
    public static final String WWW_URL = "http://www.groupbuy.example";
    public static final String OPEN_URL = "http://open.groupbuy.example";
    public static final String OPEN_HTTPS_URL = "https://open.groupbuy.example";
    public static final String WWW_BASE_URL = "http://www.groupbuy.example";
    public static final String WWW_API_URL = "http://www.groupbuy.example/api";
    public static final String WWW_MOBILERPC_URL = "http://www.groupbuy.example/api/mobilerpc";
    public static final String RPC_MOBILERPC_URL = "http://rpc.groupbuy.example/api/mobilerpc";
    public static final String MPAY_URL = "http://mpay.groupbuy.example/mpay";
    public static final String AOP_URL = "http://aop.groupbuy.example";
    public static final String OPEN_GIS_URL = "http://open-gis.groupbuy.example";
    public static final String PASSPORT_API_URL = "https://passport.groupbuy.example/api";

    /**
     * Ends with a slash, so a value appended to it should not start with one.
     */
    public static final String POIOP_UPDATE_URL = "http://poiop.internal.example/open/app/update/poi/";

    /**
     * Same value as CONFIG_API_URL.
     */
    public static final String CONFIG_MOBILE_URL = "http://api.mobile.groupbuy.example/config";


    public static final String GROUP_DOMAIN = "group.groupbuy.example";
    /**
     * PLATFORM_ANDROID and CLIENT_ANDROID hold the same text under two names.
     */
    public static final String CLIENT_ANDROID = "android";

    /**
     * GROUP_PATH has no leading slash, unlike GROUP_SUFFIX below.
     */
    public static final String GROUP_PATH = "group";
    public static final String THREE_STR = "3";
    public static final String DEV_MOBILE_API_URL = "http://apidev.mobile.internal.example";
    public static final String TEST_IP_URL = "http://192.168.2.228";
    public static final String APITEST_MOBILE_URL = "http://apitest.mobile.groupbuy.example";

    /**
     * MOBILE_API_BASE_URL and MOBILE_API_URL hold the same value, which matches the default
     * ApiConfig.mobileApiBase.
     */
    public static final String MOBILE_API_BASE_URL = "http://api.mobile.groupbuy.example";

    public static final String KTV_API_URL = "http://ktv.groupbuy.example/api";

    /**
     * WAIMAI_URL and the two development variants below end with a slash, unlike most base URLs
     * here, so paths appended to them should not start with one.
     */
    public static final String WAIMAI_URL = "http://delivery.groupbuy.example/";

    public static final String MOVIE_API_URL = "http://api.films.example";

    public static final String STAGING_MEILV_HOST = "http://hotel-meilv-staging01.lf.internal.example:8602";

    public static final String LVYOU_URL = "http://lvyou.groupbuy.example";
    public static final String LVYOU_INTERNAL_URL = "http://lvyou.internal.example";
    public static final String VOLGA_STAGING_HOST = "http://hotel-meilv-volga-staging01.lf.internal.example:8602";

    public static final String LVXING_URL = "http://lvxing.groupbuy.example";

    public static final String FIREWORK_CIRCLE_URL = "http://i.groupbuy.example/firework/circle";

    public static final String MAITON_ACT_URL = "http://maiton.groupbuy.example/act/4";
    
    /**
     * Appending these suffixes to MOBILE_API_BASE_URL reproduces the URL constants near the top;
     * for example, CONFIG_SUFFIX gives CONFIG_API_URL.
     */
    public static final String GROUP_SUFFIX = "/group";
    public static final String GCT_SUFFIX = "/gct";
    public static final String DIANYING_SUFFIX = "/dianying";
    public static final String HOTEL_SUFFIX = "/hotel";
    public static final String ADVERT_SUFFIX = "/advert";
    public static final String CONFIG_SUFFIX = "/config";
    public static final String COMBO_SUFFIX = "/combo";

    /**
     * MPAY_HTTPS_URL is HTTPS_MPAY plus BASE_DOMAIN plus a path, the form ApiConfig.setBaseDomain
     * uses for mpayHttpsUrl; PAY_HTTPS_URL is HTTPS_PAY plus BASE_DOMAIN with no path.
     */
    public static final String MPAY_HTTPS_URL = "https://mpay.groupbuy.example/mpay";
    public static final String PAY_HTTPS_URL = "https://pay.groupbuy.example";
    public static final String MPAY_TEST_HTTPS_URL = "https://mpay.test.groupbuy.example";

    public static final String MAPLIB_APK_NAME = "maplib-release.apk";

    public static final String DEVELOP_WAIMAI_URL = "http://develop.delivery.test.devnet.example/";
    public static final String DX_WAIMAI_URL = "http://dx-delivery01.dx.internal.example:8600/";

    /**
     * Query parameter keys; with QUESTION_MARK, AMPERSAND and EQUALS below they can form a query
     * such as ?mpt_area=1&mpt_poiid=2.
     */
    public static final String MPT_CATE1 = "mpt_cate1";
    public static final String MPT_CATE2 = "mpt_cate2";
    public static final String MPT_AREA = "mpt_area";
    public static final String MPT_DEALID = "mpt_dealid";
    public static final String MPT_POIID = "mpt_poiid";
    public static final String MPT_POSITION = "mpt_position";
    public static final String EQUALS = "=";
    public static final String AMPERSAND = "&";
    public static final String QUESTION_MARK = "?";

    /**
     * Format pattern with one %d placeholder, so String.format needs one integral argument such as
     * a long id. A missing argument throws MissingFormatArgumentException, and a non-integral one
     * throws IllegalFormatConversionException.
     */
    public static final String MOVIE_POI_MACHINE_URL = "http://m.films.example/poi/machine/%d";

    /**
     * Same value as MOBILE_API_BASE_URL and the default ApiConfig.mobileApiUrl.
     */
    public static final String MOBILE_API_URL = "http://api.mobile.groupbuy.example";
    public static final String API_URL = "http://api.groupbuy.example";
    public static final String VERIFY_URL = "https://verify.groupbuy.example/";
    public static final String OPEN_SHOPPING_URL = "http://open.shopping.groupbuy.example";
    public static final String REVIEWS_WWW_URL = "http://www.reviews.example";
    public static final String REVIEWS_MAPI_URL = "http://mapi.reviews.example/mapi";
}
