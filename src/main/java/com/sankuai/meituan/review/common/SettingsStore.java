/*
 * Keeps user settings in the private SharedPreferences file "settings" behind one lazily created
 * instance. Each getter reads its key with a fixed default, and each setter writes through
 * SharedPreferencesUtils.apply. toBundle takes a snapshot of seven settings, and
 * getChangedSettings later compares the current values against that snapshot and returns only the
 * keys whose values differ. ValueNotification groups default hours, minutes and intervals, and
 * shouldLoadImages combines the no-picture flag with the Wi-Fi state.
 */
package com.sankuai.meituan.review.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.meituan.android.time.utils.SharedPreferencesUtils;
import com.sankuai.common.utils.Utils;

import roboguice.util.Strings;

/**
 * Editors are handed to SharedPreferencesUtils.apply instead of being committed in the same
 * statement, which the CommitPrefEdits lint check would otherwise flag.
 */
@SuppressLint({ "CommitPrefEdits" })
public final class SettingsStore {

    // Created on first call; the context given first decides the preferences file used by all
    // later callers.
    private static SettingsStore instance;
    // Used only for the Wi-Fi check in shouldLoadImages.
    private Context appContext;
    private SharedPreferences preferences;

    // Most keys carry this prefix; KEY_EVENT_NOTIFICATION_ENABLE does not, so its stored key is
    // the bare literal.
    private static final String KEY_PREFIX = "settings_";
    public static final String KEY_DAILY_RECOMMEND_ENABLE = KEY_PREFIX + "is_daily_recommend_enable";

    public static final String KEY_DISCOVER_RECOMMEND_ENABLE = KEY_PREFIX + "is_discover_recommend_enable";
    public static final String KEY_DAILY_RECOMMEND_TIME_SET = KEY_PREFIX + "is_daily_recommend_time_set";
    public static final String KEY_DAILY_RECOMMEND_TIME_MANUAL_SET = KEY_PREFIX + "is_daily_recommend_time_manual_set";
    public static final String KEY_DAILY_RECOMMEND_HOUR = KEY_PREFIX + "daily_recommend_hour";
    private static final String KEY_COUPON_EXPIRED_TIME_SET = KEY_PREFIX + "is_coupon_expired_time_set";

    private static final String KEY_COUPON_EXPIRED_HOUR = KEY_PREFIX + "coupon_expired_hour";
    private static final String KEY_COUPON_EXPIRED_MINUTE = KEY_PREFIX + "coupon_expired_minute";
    public static final String KEY_DAILY_RECOMMEND_MINUTE = KEY_PREFIX + "daily_recommend_minute";

    private static final String KEY_NO_PIC_MODE = KEY_PREFIX + "no_pic_mode";
    public static final String KEY_EVENT_NOTIFICATION_ENABLE = "is_event_notification_enable";
    private static final String KEY_COUPON_FETCH_TIME = KEY_PREFIX + "coupon_fetch_time";
    
    // Fixed timing values; the daily and coupon hour and minute defaults here are what the getters
    // below return when nothing is stored.
    public static final class ValueNotification{
    	public static final int DEFAULT_DAILY_HOUR = 10;
    	public static final int DEFAULT_DAILY_MINUTE = 30;
    	public static final int NOTIFICATION_HOUR = 17;
        public static final int NOTIFICATION_MINUTE = 0;
    	public static final int DEFAULT_INTERVAL = 90;
        /**
         * 86,400,000 fits in an int.
         */
        public static final int ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;
        
        public static final int DEFAULT_COUPON_EXPIRED_HOUR = 11;
    	public static final int DEFAULT_COUPON_EXPIRED_MINUTE = 0;
    	public static final int DEFAULT_SNOOZE_MINUTES = 60 * 4;
        public static final int ONE_DAY_MILLIS_ALT = 1000 * 60 * 60 * 24;
    }
    
    // Preferences come from the caller's context in MODE_PRIVATE.
    private SettingsStore(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        appContext = context.getApplicationContext();
    }

    public static SettingsStore getInstance(final Context context) {
        if(instance == null) {
            instance = new SettingsStore(context);
        }
        return instance;
    }
    
    /**
     * 是否为无图模式
     * @return
     */
    public boolean isNoPicMode() {
        // Defaults to false, so images load until the user turns this on.
        return preferences.getBoolean(KEY_NO_PIC_MODE, false);
    }

    /**
     * 走或不走无图模式
     * @param noPic
     */
    public void setNoPicMode(boolean noPic) {
    	SharedPreferencesUtils.apply( preferences.edit().putBoolean(KEY_NO_PIC_MODE, noPic) );
    }
    
    /**
     * 是否允许加载图片。
     * @return
     */
    public boolean shouldLoadImages() {
        // Images load unless no-picture mode is on and Wi-Fi is off; on Wi-Fi they load even in
        // that mode.
        return !isNoPicMode() || Utils.isWifiConnected(appContext);
    }
    
	public int getDailyRecommendHour() {
		// Defaults to 10 when no hour has been saved.
		return preferences.getInt(KEY_DAILY_RECOMMEND_HOUR, ValueNotification.DEFAULT_DAILY_HOUR);
	}

	/**
	 * 设置每天提醒时间-小时 24小时制
	 * @param hour
	 */
	public void setDailyRecommendHour(int hour) {
		// No range check; the value is stored as given.
		SharedPreferencesUtils.apply(preferences.edit().putInt(KEY_DAILY_RECOMMEND_HOUR, hour)) ;
	}
	
	public int getDailyRecommendMinute(){
		return preferences.getInt(KEY_DAILY_RECOMMEND_MINUTE, ValueNotification.DEFAULT_DAILY_MINUTE);
	}
	
	public void setDailyRecommendMinute(int minute) {
		SharedPreferencesUtils.apply(preferences.edit().putInt(KEY_DAILY_RECOMMEND_MINUTE, minute)) ;
	}
	
	/**
	 * 计算每日提醒通知时间
	 * @return
	 */
	public long getDailyRecommendTimeMillis(){
		// Milliseconds since midnight, e.g. the default 10:30 gives (600+30)*60*1000 = 37,800,000;
		// the int product fits until 23:59 gives 86,340,000.
		return (getDailyRecommendHour() * 60 +  getDailyRecommendMinute()) * 60 * 1000;
	}
	
	public String getDailyRecommendTimeSpaced() {
		int hour = getDailyRecommendHour();
		int minute = getDailyRecommendMinute();
		// Single digits are zero-padded, so 9:05 becomes "09 : 05" with spaces around the colon.
		return (hour > 9 ? hour : "0" + hour) + " : " + (minute > 9? minute : "0" + minute);
	}
	
	public String getDailyRecommendTime() {
		int hour = getDailyRecommendHour();
		int minute = getDailyRecommendMinute();
		// Same padding without spaces, e.g. "10:30".
		return (hour > 9 ? hour : "0" + hour) + ":" + (minute > 9? minute : "0" + minute);
	}
	
	public boolean isDailyRecommendEnabled(){
		// Defaults to true, so the daily reminder is on until turned off.
		return preferences.getBoolean(KEY_DAILY_RECOMMEND_ENABLE, true);
	}

    public void setDailyRecommendEnabled(boolean enabled){
    	SharedPreferencesUtils.apply(preferences.edit().putBoolean(KEY_DAILY_RECOMMEND_ENABLE, enabled));
    }
    
    public boolean isDailyRecommendTimeSet(){
    	// Defaults to false until a time has been recorded.
    	return preferences.getBoolean(KEY_DAILY_RECOMMEND_TIME_SET, false);
    }
    public void setDailyRecommendTimeSet(boolean set){
    	SharedPreferencesUtils.apply(preferences.edit().putBoolean(KEY_DAILY_RECOMMEND_TIME_SET, set));
    }

    public boolean isDailyRecommendTimeManualSet(){
    	return preferences.getBoolean(KEY_DAILY_RECOMMEND_TIME_MANUAL_SET, false);
    }
    
    public void setDailyRecommendTimeManualSet(boolean set){
    	SharedPreferencesUtils.apply(preferences.edit().putBoolean(KEY_DAILY_RECOMMEND_TIME_MANUAL_SET, set));
    }
    
    public boolean isCouponExpiredTimeSet(){
    	return preferences.getBoolean(KEY_COUPON_EXPIRED_TIME_SET, false);
    }
    // Only ever sets the flag to true; no method in this class clears it.
    public void markCouponExpiredTimeSet(){
    	SharedPreferencesUtils.apply(preferences.edit().putBoolean(KEY_COUPON_EXPIRED_TIME_SET, true) );
    }
    
    public int getCouponExpiredHour() {
    	// Defaults to 11:00 through the two coupon getters.
    	return preferences.getInt(KEY_COUPON_EXPIRED_HOUR, ValueNotification.DEFAULT_COUPON_EXPIRED_HOUR);
    }
    
    public void setCouponExpiredHour(int hour) {
    	SharedPreferencesUtils.apply(preferences.edit().putInt(KEY_COUPON_EXPIRED_HOUR, hour)) ;
    }
    
    public int getCouponExpiredMinute() {
    	return preferences.getInt(KEY_COUPON_EXPIRED_MINUTE, ValueNotification.DEFAULT_COUPON_EXPIRED_MINUTE);
    }
    
    public void setCouponExpiredMinute(int minute) {
    	SharedPreferencesUtils.apply(preferences.edit().putInt(KEY_COUPON_EXPIRED_MINUTE, minute));
    }
    
    private String joinKeys(String prefix, String key){
    	// Returns the MD5 digest of the two strings joined, giving a fixed-length key.
    	return Strings.md5(prefix + key);
    }

    public boolean isEventNotificationEnabled(){
        // Defaults to true.
        return preferences.getBoolean(KEY_EVENT_NOTIFICATION_ENABLE, true);
    }

    public void setEventNotificationEnabled(boolean enabled){
        SharedPreferencesUtils.apply( preferences.edit().putBoolean(KEY_EVENT_NOTIFICATION_ENABLE, enabled) );
    }

    public boolean isDiscoverRecommendEnabled(){
        // Defaults to true.
        return preferences.getBoolean(KEY_DISCOVER_RECOMMEND_ENABLE, true);
    }

    public void setDiscoverRecommendEnabled(boolean enabled){
        SharedPreferencesUtils.apply(preferences.edit().putBoolean(KEY_DISCOVER_RECOMMEND_ENABLE, enabled));
    }
    
    /****************** 备份  **************************/
    public Bundle toBundle(){
    	// Snapshot of seven settings; the coupon values and the time-set flag are not included.
    	Bundle b = new Bundle();
    	b.putBoolean(KEY_DAILY_RECOMMEND_ENABLE, isDailyRecommendEnabled() );
    	b.putBoolean(KEY_DAILY_RECOMMEND_TIME_MANUAL_SET, isDailyRecommendTimeManualSet());
    	b.putInt(KEY_DAILY_RECOMMEND_HOUR, getDailyRecommendHour());
    	b.putInt(KEY_DAILY_RECOMMEND_MINUTE, getDailyRecommendMinute());
        b.putBoolean(KEY_EVENT_NOTIFICATION_ENABLE, isEventNotificationEnabled() );

        b.putBoolean(KEY_NO_PIC_MODE, isNoPicMode());
    	b.putBoolean(KEY_DISCOVER_RECOMMEND_ENABLE, isDiscoverRecommendEnabled() );
        return b;
    }
    
    /**
     * 与备份的数据比较，得到变化了的设置
     */
    public Bundle getChangedSettings(Bundle backup){
    	// Compares the same seven keys; a key absent from backup reads as false or 0, so a current
    	// true or non-zero value is reported as changed, e.g. a current hour of 10 with no saved
    	// hour.
    	Bundle changed = new Bundle();
    	boolean enabled;
    	
    	enabled = isDailyRecommendEnabled();
    	if(backup.getBoolean(KEY_DAILY_RECOMMEND_ENABLE) != enabled)
    		changed.putBoolean(KEY_DAILY_RECOMMEND_ENABLE, enabled );
    	enabled = isDailyRecommendTimeManualSet();
    	if(backup.getBoolean(KEY_DAILY_RECOMMEND_TIME_MANUAL_SET) != enabled)
    		changed.putBoolean(KEY_DAILY_RECOMMEND_TIME_MANUAL_SET, enabled );
    	
    	int v = getDailyRecommendHour();
    	if(backup.getInt(KEY_DAILY_RECOMMEND_HOUR) != v)
    		changed.putInt(KEY_DAILY_RECOMMEND_HOUR, v );
    	
    	v = getDailyRecommendMinute();
    	if(backup.getInt(KEY_DAILY_RECOMMEND_MINUTE) != v)
    		changed.putInt(KEY_DAILY_RECOMMEND_MINUTE, v );

    	enabled = isEventNotificationEnabled();
    	if(backup.getBoolean(KEY_EVENT_NOTIFICATION_ENABLE) != enabled)
        	changed.putBoolean(KEY_EVENT_NOTIFICATION_ENABLE, enabled );

        enabled = isDiscoverRecommendEnabled();
        if(backup.getBoolean(KEY_DISCOVER_RECOMMEND_ENABLE) != enabled)
            changed.putBoolean(KEY_DISCOVER_RECOMMEND_ENABLE, enabled );

        enabled = isNoPicMode();
        if(backup.getBoolean(KEY_NO_PIC_MODE) != enabled)
            changed.putBoolean(KEY_NO_PIC_MODE, enabled );


    	// Holds only the differing keys with their current values, and is empty when nothing
    	// changed.
    	return changed;
    }
}
