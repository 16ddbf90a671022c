/*
 * Holds one process-wide set of string fields, reached through getInstance and read or replaced
 * through plain accessors. Every field starts as an empty string. Nothing here collects, checks or
 * persists the values: callers fill the fields with setters and read them back with getters, and
 * each field keeps its last assigned value, null included, until it is set again. No accessor is
 * synchronized and no field is volatile, so threads sharing the instance must order their own
 * access to see each other's writes.
 */
package com.meituan.android.common.dfingerprint.store;

public class DataStore {
    /**
     * Every field defaults to "", so a getter on a field never set returns an empty string rather
     * than null; only an explicit set with null makes a getter return null.
     */
    private String account = "";
    private String appCache = "";
    private String availableMemory = "";
    private String availableSD = "";
    private String availableSystem = "";
    private String baseStation = "";
    private String ip = "";
    private String coordinates = "";
    private String currentWifi = "";
    private String fingerprint = "";
    private String id = "";
    private String IMEI = "";
    private String dpi = "";
    private String IMSI = "";
    private String isVPN = "";
    private String nearbyBaseStation = "";
    private String nonSysteAppInfos = "";
    private String networkCountryIso = "";
    private String networkOperator = "";
    private String phoneType = "";
    private String radio = "";
    private String resolution = "";
    private String rooted = "";
    private String runningList = "";
    private String sensorList = "";
    private String simCountryIso = "";
    private String simSerialNumber = "";
    private String startupTime = "";
    private String systeAppInfos = "";
    private String timeZone = "";
    private String totalMemory = "";
    private String totalSD = "";
    private String totalSystem = "";
    private String type = "";
    private String uevent = "";
    private String userAgent = "";
    private String version = "";
    private String voiceMailNumber = "";
    private String wifiList = "";
    private String wifiMacAddress = "";
    private String app_dection = "";
    private String cpu_core = "";
    private String installtime = "";
    private String prop = "";
    private String bluetooth = "";
    private String telephony = "";
    private String musicHash = "";
    private String photoHash = "";
    /**
     * Read through data() and written through setData, not through a getter and setter named after
     * the field.
     */
    private String DATA = "";



    /**
     * Holder idiom: the JVM creates instance when DataHolder is first initialized, which happens
     * on the first getInstance call. Class initialization runs once under the JVM's own lock, so
     * concurrent first calls still get the same object.
     */
    private static class DataHolder {
        private static DataStore instance = new DataStore();
    }

    /**
     * Private, so the holder's instance is the only DataStore that can exist.
     */
    private DataStore() {
    }


    /**
     * Has no locking of its own; it relies on the holder class being initialized once.
     */
    public static DataStore getInstance() {
        return DataHolder.instance;
    }

    /**
     * Returns the field written by setData; this accessor has no get prefix, unlike the others.
     */
    public String data() {
        return DATA;
    }
    /**
     * The getters return the stored reference without copying it; String is immutable, so callers
     * cannot change the stored value through the returned object.
     */
    public String getAccount() {
        return account;
    }

    public String getAppCache() {
        return appCache;
    }

    /**
     * Reads the app_dection field, spelled as the field and its setter are.
     */
    public String getApp_dection() {return app_dection; }


    public String getAvailableMemory() {
        return availableMemory;
    }

    public String getAvailableSD() {
        return availableSD;
    }

    public String getAvailableSystem() {
        return availableSystem;
    }

    public String getBaseStation() {
        return baseStation;
    }

    public String getBluetooth() { return bluetooth; }

    public String getCoordinates() {
        return coordinates;
    }

    public String getCpu_core() {
        return cpu_core;
    }

    public String getCurrentWifi() {
        return currentWifi;
    }

    public String getDpi() {
        return dpi;
    }

    /**
     * Returns only this object's in-memory fingerprint field; this class never reads EncStore's
     * saved value, so the two stay independent unless a caller copies one into the other.
     */
    public String getFingerprint() {
        return fingerprint;
    }

    public String getIMEI() {
        return IMEI;
    }

    public String getIMSI() {
        return IMSI;
    }

    public String getId() {
        return id;
    }

    public String getInstalltime() {
        return installtime;
    }

    public String getIp() {
        return ip;
    }

    public String getIsVPN() {
        return isVPN;
    }

    public String getMusicHash() { return musicHash;  }

    public String getNearbyBaseStation() {
        return nearbyBaseStation;
    }

    public String getNetworkCountryIso() {
        return networkCountryIso;
    }

    public String getNetworkOperator() {
        return networkOperator;
    }

    public String getNonSysteAppInfos() {
        return nonSysteAppInfos;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public String getPhotoHash() { return photoHash; }

    public String getProp() {
        return prop;
    }

    public String getRadio() {
        return radio;
    }

    public String getResolution() {
        return resolution;
    }

    public String getRooted() {
        return rooted;
    }

    public String getRunningList() {
        return runningList;
    }

    public String getSensorList() {
        return sensorList;
    }

    public String getSimCountryIso() {
        return simCountryIso;
    }

    public String getSimSerialNumber() {
        return simSerialNumber;
    }

    public String getStartupTime() {
        return startupTime;
    }

    public String getSysteAppInfos() {
        return systeAppInfos;
    }

    public String getTelephony() { return telephony; }

    public String getTimeZone() {
        return timeZone;
    }

    public String getTotalMemory() {
        return totalMemory;
    }

    public String getTotalSD() {
        return totalSD;
    }

    public String getTotalSystem() {
        return totalSystem;
    }

    public String getType() {
        return type;
    }

    public String getUevent() {
        return uevent;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getVersion() {
        return version;
    }

    public String getVoiceMailNumber() {
        return voiceMailNumber;
    }

    public String getWifiList() {
        return wifiList;
    }

    public String getWifiMacAddress() {
        return wifiMacAddress;
    }

    /**
     * The setters overwrite their field unconditionally: null, empty and repeated values are all
     * accepted, and the previous value is dropped.
     */
    public void setAccount(String account) {
        this.account = account;
    }

    public void setAppCache(String appCache) {
        this.appCache = appCache;
    }

    public void setApp_dection(String app_dection) { this.app_dection = app_dection; }

    public void setAvailableMemory(String availableMemory) {
        this.availableMemory = availableMemory;
    }

    public void setAvailableSD(String availableSD) {
        this.availableSD = availableSD;
    }

    public void setAvailableSystem(String availableSystem) {
        this.availableSystem = availableSystem;
    }

    public void setBaseStation(String baseStation) {
        this.baseStation = baseStation;
    }

    public void setBluetooth(String bluetooth) { this.bluetooth = bluetooth; }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    public void setCpu_core(String cpu_core) {
        this.cpu_core = cpu_core;
    }

    public void setCurrentWifi(String currentWifi) {
        this.currentWifi = currentWifi;
    }

    /**
     * Assigns the DATA field that data() returns.
     */
    public void setData(String data) {
        this.DATA = data;
    }

    public void setDpi(String dpi) {
        this.dpi = dpi;
    }

    /**
     * Replaces only the in-memory field; nothing is written to storage here.
     */
    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public void setIMSI(String IMSI) {
        this.IMSI = IMSI;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInstalltime(String installtime) {
        this.installtime = installtime;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setIsVPN(String isVPN) {
        this.isVPN = isVPN;
    }

    public void setMusicHash(String musicHash) { this.musicHash = musicHash; }

    public void setNearbyBaseStation(String nearbyBaseStation) {
        this.nearbyBaseStation = nearbyBaseStation;
    }

    public void setNetworkCountryIso(String networkCountryIso) {
        this.networkCountryIso = networkCountryIso;
    }

    public void setNetworkOperator(String networkOperator) {
        this.networkOperator = networkOperator;
    }

    public void setNonSysteAppInfos(String nonSysteAppInfos) {
        this.nonSysteAppInfos = nonSysteAppInfos;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public void setPhotoHash(String photoHash) { this.photoHash = photoHash; }

    public void setProp(String prop) {
        this.prop = prop;
    }

    public void setRadio(String radio) {
        this.radio = radio;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setRooted(String rooted) {
        this.rooted = rooted;
    }

    public void setRunningList(String runningList) {
        this.runningList = runningList;
    }

    public void setSensorList(String sensorList) {
        this.sensorList = sensorList;
    }

    public void setSimCountryIso(String simCountryIso) {
        this.simCountryIso = simCountryIso;
    }

    public void setSimSerialNumber(String simSerialNumber) {
        this.simSerialNumber = simSerialNumber;
    }

    public void setStartupTime(String startupTime) {
        this.startupTime = startupTime;
    }

    public void setSysteAppInfos(String systeAppInfos) {
        this.systeAppInfos = systeAppInfos;
    }

    /**
     * One-line form, but it behaves the same as the multi-line setters.
     */
    public void setTelephony(String telephony) { this.telephony = telephony; }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setTotalMemory(String totalMemory) {
        this.totalMemory = totalMemory;
    }

    public void setTotalSD(String totalSD) {
        this.totalSD = totalSD;
    }

    public void setTotalSystem(String totalSystem) {
        this.totalSystem = totalSystem;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUevent(String uevent) {
        this.uevent = uevent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVoiceMailNumber(String voiceMailNumber) {
        this.voiceMailNumber = voiceMailNumber;
    }

    public void setWifiList(String wifiList) {
        this.wifiList = wifiList;
    }

    /**
     * Each field has exactly one getter and one setter. A new field needs both added by hand,
     * because nothing in this class lists or copies the fields as a group.
     */
    public void setWifiMacAddress(String wifiMacAddress) {
        this.wifiMacAddress = wifiMacAddress;
    }
}
