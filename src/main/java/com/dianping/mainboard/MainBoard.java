/*
 * Holds app-wide session and location state (user, city, location, tokens, network status,
 * platform) in one lazily created singleton. Each synchronized setter first writes the value into
 * the shared MainBoardBundle and then into a public field, so state can be read from the fields or
 * by key through getBundleValue. The constructor asks the bundle for change streams on seven keys;
 * only those keys reach subscribers, and the other setters just store. Assigning a public field
 * directly skips both the bundle and any notification.
 */
package com.dianping.mainboard;

import android.location.Location;

import rx.Observable;

public class MainBoard {
    public static final int PLATFORM_ANDROID = 0;
    public static final int PLATFORM_IOS = 1;
    public static final int PLATFORM_WEB = 2;
    public static final int PLATFORM_WECHAT = 3;
    public static final int PLATFORM_WEAPP = 4;
    public static final int PLATFORM_OTHER = 5;

    public static final int STATUS_OFFLINE = 0;
    public static final int STATUS_ONLINE = 1;

    public static final int DEFAULT_MAGIC_NUMBER = 88;

    private static MainBoard instance;

    private String citySpellName;
    private String locatedCitySpellName;
    private UnionIDInterface unionIdInterface;

    public double lat;
    public double lng;
    public int networkStatus;
    public long cityId;
    public long userId;

    public String cityName;
    public boolean isLogin;
    public int magicNumber;
    public long locatedCityId;

    public int platformType;
    public String locatedCityName;

    public String userName;

    public String userAvatar;
    public String token;
    public String pushToken;
    public String dpId;

    public String phoneNumber;

    public Location location;

    private MainBoardBundle bundle;

    /**
     * These are publish-style streams from the bundle: a subscriber gets only values set after it
     * subscribes, not the current one. The long and String keys emit only when the stored value
     * changes.
     */
    public Observable<Long> cityIdObservable;
    public Observable<Long> userIdObservable;
    public Observable<Integer> networkStatusObservable;
    public Observable<Location> locationObservable;
    public Observable<String> tokenObservable;
    public Observable<String> dpIdObservable;
    public Observable<String> pushTokenObservable;

    /**
     * Initialization-on-demand holder: the JVM builds the singleton on the first getInstance call,
     * once, across threads.
     */
    private static class MainBoardHolder {
        private static final MainBoard instance = new MainBoard();
    }

    private static final String latKey = "lat";
    private static final String lngKey = "lng";
    private static final String cityIdKey = "cityId";
    private static final String userIdKey = "userId";
    private static final String cityNameKey = "cityName";
    private static final String isLoginKey = "isLogin";
    private static final String magicNumberKey = "magicNumber";
    private static final String locatedCityIdKey = "locatedCityId";
    private static final String platformTypeKey = "platformType";
    private static final String locatedCityNameKey = "locatedCityName";
    private static final String citySpellNameKey = "citySpellName";
    private static final String locatedCitySpellNameKey = "locatedCitySpellName";
    private static final String userNameKey = "userName";
    private static final String userAvatarKey = "userAvatar";
    private static final String tokenKey = "token";
    private static final String pushTokenKey = "pushToken";
    /**
     * The stored key is "dpID", so getBundleValue must be called with that spelling, not "dpId".
     */
    private static final String dpIdKey = "dpID";
    private static final String phoneNumberKey = "phoneNumber";
    private static final String networkStatusKey = "networkStatus";
    private static final String locationKey = "location";

    public interface UnionIDInterface {
        String getUnionId();
    }

    /**
     * Subjects are registered before any setter runs, so the first write to each of these seven
     * keys is already delivered.
     */
    private MainBoard() {
        bundle = MainBoardBundle.getInstance();
        cityIdObservable = bundle.getSubject(cityIdKey);
        userIdObservable = bundle.getSubject(userIdKey);
        networkStatusObservable = bundle.getSubject(networkStatusKey);
        locationObservable = bundle.getSubject(locationKey);
        tokenObservable = bundle.getSubject(tokenKey);
        dpIdObservable = bundle.getSubject(dpIdKey);
        pushTokenObservable = bundle.getSubject(pushTokenKey);
    }

    public static final MainBoard getInstance() {
        return MainBoardHolder.instance;
    }

    /**
     * Asks the registered provider on each call rather than caching; null when no provider is set.
     */
    public String getUnionId() {
        if (unionIdInterface != null) {
            return unionIdInterface.getUnionId();
        }
        return null;
    }

    public synchronized void setLat(double value) {
        bundle.putDouble(latKey, value);
        lat = value;
    }

    public synchronized void setNetworkStatus(int value) {
        bundle.putInt(networkStatusKey, value);
        networkStatus = value;
    }

    /**
     * The bundle ignores a cityId equal to the stored one, so setCityId(2) twice emits 2 once. It
     * notifies before the field is assigned, so a subscriber reading cityId inside onNext still
     * sees the old value and should use the emitted one.
     */
    public synchronized void setCityId(long value) {
        bundle.putLong(cityIdKey, value);
        cityId = value;

    }

    /**
     * Parcelable puts are not deduplicated, so every call emits on locationObservable, even with
     * the same Location.
     */
    public synchronized void setLocation(Location value) {
        bundle.putParcelable(locationKey, value);
        location = value;
    }

    /**
     * Unlike the other setters, this is not synchronized; the provider is kept only here and
     * triggers no notification.
     */
    public void setUnionId(UnionIDInterface value) {
        unionIdInterface = value;
    }

    public synchronized void setCityName(String value) {
        bundle.putString(cityNameKey, value);
        cityName = value;
    }

    public synchronized void setLogin(boolean value) {
        bundle.putBoolean(isLoginKey, value);
        isLogin = value;
    }

    public synchronized void setLng(double value) {
        bundle.putDouble(lngKey, value);
        lng = value;
    }

    public synchronized void setMagicNumber(int value) {
        bundle.putInt(magicNumberKey, value);
        magicNumber = value;
    }

    public synchronized void setLocatedCityId(long value) {
        bundle.putLong(locatedCityIdKey, value);
        locatedCityId = value;
    }

    public synchronized void setCitySpellName(String value) {
        bundle.putString(citySpellNameKey, value);
        citySpellName = value;
    }

    public synchronized String getCitySpellName() {
        return citySpellName;
    }

    public synchronized void setPlatformType(int value) {
        bundle.putInt(platformTypeKey, value);
        platformType = value;
    }

    public synchronized void setUserId(long value) {
        bundle.putLong(userIdKey, value);
        userId = value;
    }

    public synchronized void setLocatedCityName(String value) {
        bundle.putString(locatedCityNameKey, value);
        locatedCityName = value;
    }

    public synchronized String getLocatedCitySpellName() {
        return locatedCitySpellName;
    }

    public synchronized void setLocatedCitySpellName(String value) {
        bundle.putString(locatedCitySpellNameKey, value);
        locatedCitySpellName = value;
    }

    public synchronized void setUserName(String value) {
        bundle.putString(userNameKey, value);
        userName = value;
    }

    public synchronized void setUserAvatar(String value) {
        bundle.putString(userAvatarKey, value);
        userAvatar = value;
    }

    /**
     * tokenObservable emits only when the bundle accepts the value: once the key exists, a null or
     * an equal string leaves the bundle and subscribers untouched, while the field is still
     * assigned.
     */
    public synchronized void setToken(String value) {
        bundle.putString(tokenKey, value);
        token = value;
    }

    public synchronized void setPushToken(String value) {
        bundle.putString(pushTokenKey, value);
        pushToken = value;
    }

    public synchronized void setDpId(String value) {
        bundle.putString(dpIdKey, value);
        dpId = value;
    }

    public synchronized void setPhoneNumber(String value) {
        bundle.putString(phoneNumberKey, value);
        phoneNumber = value;
    }

    /**
     * Returns the raw stored object for a key (boxed for primitives), or null if that key was
     * never set.
     */
    public synchronized Object getBundleValue(String key) {
        return bundle.getValue(key);
    }

}
