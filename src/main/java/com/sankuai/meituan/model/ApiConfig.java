/*
 * Holds the base URLs for the app's remote services as mutable static strings, with defaults built
 * from fixed hosts and path suffixes. Three group setters rebuild related URLs together.
 * setBaseDomain rewrites the URLs made from a host prefix plus the base domain, setMobileApiBase
 * rewrites those made from the mobile API base plus a suffix, and setHotelApiHost rewrites the
 * hotel group URL. Single-field setters change only their own field, so a group setter called
 * later overwrites such an override; call the group setters first. A fixed, read-only map pairs
 * some host names with alternate host names.
 */
package com.sankuai.meituan.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static and there is no instance state; the fields are public, so they can be
 * read and assigned without going through the getter or setters.
 */
public final class ApiConfig {

    public static String apiBaseUrl = "http://api.groupbuy.example";
    public static String mobileApiUrl = "http://api.mobile.groupbuy.example";
    /**
     * Starts equal to mobileApiUrl, but setMobileApiBase changes only mobileApiBase and leaves
     * mobileApiUrl at this default.
     */
    public static String mobileApiBase = "http://api.mobile.groupbuy.example";

    /**
     * Each default in this group, and advert, config, combo and ugc below, equals mobileApiBase
     * plus a suffix, the same form setMobileApiBase produces. Calling it with the default base
     * therefore leaves them unchanged.
     */
    public static String groupApiUrl = "http://api.mobile.groupbuy.example/group";
    public static String gctApiUrl = "http://api.mobile.groupbuy.example/gct";
    public static String dianyingApiUrl = "http://api.mobile.groupbuy.example/dianying";
    public static String hotelApiUrl = "http://api.mobile.groupbuy.example/hotel";
    public static String hotelApiHost = "http://api.hotel.groupbuy.example";
    /**
     * Java runs static field initializers in textual order, so hotelApiHost must stay declared
     * above these two lines for them to use its value.
     */
    public static String hotelGroupApiUrl = hotelApiHost + "/group";
    public static String hotelCampaignsUrl = hotelApiHost + "/campaigns";
    public static String advertApiUrl = "http://api.mobile.groupbuy.example/advert";
    public static String configApiUrl = "http://api.mobile.groupbuy.example/config";
    public static String comboApiUrl = "http://api.mobile.groupbuy.example/combo";
    public static String ugcApiUrl = "http://api.mobile.groupbuy.example/ugc";
    public static String ktvApiUrl = "http://ktv.groupbuy.example/api";
    public static String waimaiUrl = "http://delivery.groupbuy.example/";
    public static String lvyouMeilvUrl = "http://lvyou.groupbuy.example/meilv";
    public static String lvyouThamesUrl = "http://lvyou.internal.example/thames";
    public static String lvyouVolgaUrl = "http://lvyou.groupbuy.example/volga/api";

    /**
     * Starts with a dot because it is appended straight after host prefixes such as the www one;
     * wwwUrl, openUrl and openHttpsUrl below are built from it when the class loads.
     */
    public static String baseDomain = ".groupbuy.example";
    public static String wwwUrl = "http://www" + baseDomain;
    public static String openUrl = "http://open" + baseDomain;
    public static String openHttpsUrl = "https://open" + baseDomain;
    /**
     * wwwBaseUrl has no setter and is not rebuilt by setBaseDomain, so it keeps this value.
     */
    public static String wwwBaseUrl = "http://www.groupbuy.example";
    public static String wwwApiUrl = "http://www.groupbuy.example/api";
    public static String wwwMobileRpcUrl = "http://www.groupbuy.example/api/mobilerpc";
    public static String passportApiUrl = "https://passport.groupbuy.example/api";
    public static String iUrl = "http://i.groupbuy.example";
    /**
     * Final fields like this one cannot be reassigned, and no setter or domain change touches
     * them.
     */
    public static final String mpayUrl = "http://mpay.groupbuy.example/mpay";
    public static String mpayHttpsUrl = "https://mpay.groupbuy.example/mpay";
    public static String payHttpsUrl = "https://pay.groupbuy.example";
    public static String rpcMobileRpcUrl = "http://rpc.groupbuy.example/api/mobilerpc";
    public static final String aopUrl = "http://aop.groupbuy.example";
    public static final String openGisUrl = "http://open-gis.groupbuy.example";
    public static final String verifyUrl = "https://verify.groupbuy.example/";
    public static final String lvxingUrl = "http://lvxing.groupbuy.example";
    public static final String openShoppingUrl = "http://open.shopping.groupbuy.example";
    public static final String ugcmtoldUrl = "http://mapi.reviews.example/mapi/ugcmtold";

    /**
     * Read-only lookup from a host name to an alternate host name, filled once by the static block
     * at the end of the class.
     */
    public static final Map<String, String> spdyHostMap;

    public static String getKtvApiUrl() {
        return ktvApiUrl;
    }

    /**
     * Replaces only this field; a later setMobileApiBase call overwrites it with the new base plus
     * its suffix.
     */
    public static void setGroupApiUrl(String groupApiUrl) {
        ApiConfig.groupApiUrl = groupApiUrl;
    }

    public static void setDianyingApiUrl(String dianyingApiUrl) {
        ApiConfig.dianyingApiUrl = dianyingApiUrl;
    }

    public static void setHotelApiUrl(String hotelApiUrl) {
        ApiConfig.hotelApiUrl = hotelApiUrl;
    }

    public static void setAdvertApiUrl(String advertApiUrl) {
        ApiConfig.advertApiUrl = advertApiUrl;
    }

    public static void setComboApiUrl(String comboApiUrl) {
        ApiConfig.comboApiUrl = comboApiUrl;
    }

    public static void setConfigApiUrl(String configApiUrl) {
        ApiConfig.configApiUrl = configApiUrl;
    }

    public static void setUgcApiUrl(String ugcApiUrl) {
        ApiConfig.ugcApiUrl = ugcApiUrl;
    }

    /**
     * setBaseDomain also assigns this field, so an override made here is lost if the domain is set
     * afterwards.
     */
    public static void setWwwUrl(String wwwUrl) {
        ApiConfig.wwwUrl = wwwUrl;
    }

    public static void setOpenUrl(String openUrl) {
        ApiConfig.openUrl = openUrl;
    }

    public static void setOpenHttpsUrl(String openHttpsUrl) {
        ApiConfig.openHttpsUrl = openHttpsUrl;
    }

    public static void setWwwApiUrl(String wwwApiUrl) {
        ApiConfig.wwwApiUrl = wwwApiUrl;
    }

    public static void setWwwMobileRpcUrl(String wwwMobileRpcUrl) {
        ApiConfig.wwwMobileRpcUrl = wwwMobileRpcUrl;
    }

    public static void setPassportApiUrl(String passportApiUrl) {
        ApiConfig.passportApiUrl = passportApiUrl;
    }

    public static void setIUrl(String iUrl) {
        ApiConfig.iUrl = iUrl;
    }

    public static void setMpayHttpsUrl(String mpayHttpsUrl) {
        ApiConfig.mpayHttpsUrl = mpayHttpsUrl;
    }

    public static void setRpcMobileRpcUrl(String rpcMobileRpcUrl) {
        ApiConfig.rpcMobileRpcUrl = rpcMobileRpcUrl;
    }

    public static void setKtvApiUrl(String ktvApiUrl) {
        ApiConfig.ktvApiUrl = ktvApiUrl;
    }

    public static void setLvyouMeilvUrl(String lvyouMeilvUrl) {
        ApiConfig.lvyouMeilvUrl = lvyouMeilvUrl;
    }

    public static void setLvyouThamesUrl(String lvyouThamesUrl) {
        ApiConfig.lvyouThamesUrl = lvyouThamesUrl;
    }

    public static void setLvyouVolgaUrl(String lvyouVolgaUrl) {
        ApiConfig.lvyouVolgaUrl = lvyouVolgaUrl;
    }

    /**
     * Rebuilds each URL the class derives from the domain by joining a scheme-and-host prefix, the
     * domain and a fixed path. The argument goes directly after the host prefix, so it must begin
     * with a dot or the prefix and domain run into one host label. For example, passing the
     * default domain gives wwwApiUrl the same value it starts with, and a null argument is joined
     * as the text null.
     */
    public static void setBaseDomain(String baseDomain) {
        ApiConfig.baseDomain = baseDomain;
        ApiConfig.wwwUrl = "http://www" + baseDomain;
        ApiConfig.openUrl = "http://open" + baseDomain;
        ApiConfig.openHttpsUrl = "https://open" + baseDomain;
        ApiConfig.wwwApiUrl = "http://www" + baseDomain + "/api";
        ApiConfig.wwwMobileRpcUrl = "http://www" + baseDomain + "/api/mobilerpc";
        ApiConfig.passportApiUrl = "https://passport" + baseDomain + "/api";
        ApiConfig.mpayHttpsUrl = "https://mpay" + baseDomain + "/mpay";
        ApiConfig.rpcMobileRpcUrl = "http://rpc" + baseDomain + "/api/mobilerpc";
    }

    public static void setHotelApiHost(String hotelApiHost) {
        ApiConfig.hotelApiHost = hotelApiHost;
        ApiConfig.hotelGroupApiUrl = hotelApiHost + "/group";
    }

    /**
     * Rebuilds the eight service URLs formed as the base plus a path suffix, overwriting any
     * values set by their single-field setters. Each suffix starts with a slash, so the base
     * should not end with one.
     */
    public static void setMobileApiBase(String mobileApiBase) {
        ApiConfig.mobileApiBase = mobileApiBase;
        ApiConfig.groupApiUrl = mobileApiBase + "/group";
        ApiConfig.gctApiUrl = mobileApiBase + "/gct";
        ApiConfig.dianyingApiUrl = mobileApiBase + "/dianying";
        ApiConfig.hotelApiUrl = mobileApiBase + "/hotel";
        ApiConfig.advertApiUrl = mobileApiBase + "/advert";
        ApiConfig.configApiUrl = mobileApiBase + "/config";
        ApiConfig.comboApiUrl = mobileApiBase + "/combo";
        ApiConfig.ugcApiUrl = mobileApiBase + "/ugc";
    }

    public static void setWaimaiUrl(String waimaiUrl) {
        ApiConfig.waimaiUrl = waimaiUrl;
    }

    static {
        // Runs once when the class is initialized. The map is built in a local variable and
        // published only wrapped as unmodifiable, so spdyHostMap cannot be changed and a put on it
        // throws UnsupportedOperationException.
        Map<String, String> map = new HashMap<String, String>();
        map.put("rpc.groupbuy.example", "rpc-spdy.groupbuy.example");
        map.put("open.groupbuy.example", "open-spdy.groupbuy.example");
        map.put("mpay.groupbuy.example", "mpay-spdy.groupbuy.example");
        spdyHostMap = Collections.unmodifiableMap(map);
    }
}
