/*
 * Reads and writes the app's settings in one private preferences file, looked up by name on each
 * call, and saves each change with apply. Per-task values use a key prefix followed by the task
 * id. The protocol flag is keyed by the current version name. Search history is kept as a single
 * newline-joined string.
 */
package com.sankuai.meituan.pai.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sankuai.meituan.pai.base.PaiApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's own small settings, kept in one preferences file: the chosen city, the guide and
 * protocol flags, the Flutter configuration, edit positions and prices by task, and the search
 * history (newest first).
 */
public class SharedPreferencesUtils {

    /**
     * Every method goes through this one file name, so renaming it leaves the values already
     * stored behind in the old file.
     */
    private static final String NAME = "pai_settings";
    private static final String KEY_CITY = "city";
    /**
     * A prefix with the version name appended, so each new version name starts with no record:
     * hasVersionProtocol reads false until saveVersionProtocol runs under that name.
     */
    private static final String KEY_VERSION_PROTOCOL = "version_protocol_";
    private static final String KEY_FLUTTER_HORN_CONFIG = "flutter_horn_config";
    private static final String KEY_FLUTTER_ENABLED = "flutter_enabled";
    private static final String KEY_PULL_AD = "should_pull_ad";
    private static final String KEY_NOVICE_GUIDE = "has_novice_guide";
    private static final String KEY_PIC_GUIDE = "pic_guide";
    private static final String KEY_SNAP_POSITION = "snap_position_";
    private static final String KEY_PRICE = "price_";
    private static final String KEY_SEARCH_HISTORY = "search_history";
    private static final String KEY_DEBUG = "debug_flag";
    private static final String KEY_STREET_CHECK = "street_photo_check";
    private static final String KEY_FLUTTER_SWITCH = "flutter_switch";
    /**
     * Entries are joined with a newline, so a word that itself holds one reads back as separate
     * entries.
     */
    private static final String HISTORY_SEPARATOR = "\n";
    /**
     * writeSearchHistory keeps at most this many entries, dropping the oldest from the end.
     */
    private static final int MAX_HISTORY = 20;

    private static SharedPreferences prefs(Context context) {
        // Goes through the application context, so any Context of the app reaches the same file;
        // apply updates the in-memory values at once and writes to disk in the background.
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getCity(Context context) {
        return prefs(context).getInt(KEY_CITY, -1);
    }

    public static void saveCity(Context context, int cityId) {
        prefs(context).edit().putInt(KEY_CITY, cityId).apply();
    }

    /** Whether the user protocol of this app version is already recorded. */
    public static boolean hasVersionProtocol(Context context) {
        return prefs(context).getBoolean(KEY_VERSION_PROTOCOL + com.sankuai.meituan.pai.common.BaseConfigCommon.getInstance(context).getVersionName(), false);
    }

    public static void saveVersionProtocol(Context context) {
        prefs(context).edit().putBoolean(KEY_VERSION_PROTOCOL + com.sankuai.meituan.pai.common.BaseConfigCommon.getInstance(context).getVersionName(), true).apply();
    }

    public static String getFlutterHornConfig(Context context) {
        return prefs(context).getString(KEY_FLUTTER_HORN_CONFIG, "");
    }

    public static void setFlutterHornConfig(Context context, String config) {
        prefs(context).edit().putString(KEY_FLUTTER_HORN_CONFIG, config).apply();
    }

    public static void setFlutterEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_FLUTTER_ENABLED, enabled).apply();
    }

    public static boolean shouldPullAd(Context context) {
        return prefs(context).getBoolean(KEY_PULL_AD, true);
    }

    public static void saveShouldPullAd(Context context, boolean pull) {
        prefs(context).edit().putBoolean(KEY_PULL_AD, pull).apply();
    }

    public static boolean shouldNoviceGuide(Context context) {
        // What is stored is whether the guide was done, so the answer is inverted: true until
        // savaHasNoviceGuide stores true.
        return !prefs(context).getBoolean(KEY_NOVICE_GUIDE, false);
    }

    public static void savaHasNoviceGuide(Context context) {
        prefs(context).edit().putBoolean(KEY_NOVICE_GUIDE, true).apply();
    }

    public static boolean getPicGuideState(Context context) {
        // Defaults to true, and reads true until savaPicGuideState stores false.
        return prefs(context).getBoolean(KEY_PIC_GUIDE, true);
    }

    public static void savaPicGuideState(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_PIC_GUIDE, show).apply();
    }

    public static int getSnapEditPosition(Context context, String taskId) {
        return prefs(context).getInt(KEY_SNAP_POSITION + taskId, -1);
    }

    public static void savaSnapEditPositon(Context context, String taskId, int position) {
        prefs(context).edit().putInt(KEY_SNAP_POSITION + taskId, position).apply();
    }

    public static String getPriceById(Context context, String userTaskId) {
        // An empty string when no price was saved for this task; StringUtils.valueOfPrice reads
        // that as "0".
        return prefs(context).getString(KEY_PRICE + userTaskId, "");
    }

    public static void setPriceById(Context context, String userTaskId, String price) {
        prefs(context).edit().putString(KEY_PRICE + userTaskId, price).apply();
    }

    public static void deletePriceById(Context context, String userTaskId) {
        prefs(context).edit().remove(KEY_PRICE + userTaskId).apply();
    }

    /** The debug page's Debug switch. */
    public static void setDebugFlag(boolean enabled) {
        // Uses PaiApplication's instance instead of a passed context, so callers need no Context
        // of their own.
        prefs(PaiApplication.getInstance()).edit().putBoolean(KEY_DEBUG, enabled).apply();
    }

    static boolean getDebugFlag(Context context) {
        return prefs(context).getBoolean(KEY_DEBUG, false);
    }

    /** The debug page's street photo check switch: street photos are checked unless it is off. */
    public static boolean isStreetPhotoNeedCheck() {
        return prefs(PaiApplication.getInstance()).getBoolean(KEY_STREET_CHECK, true);
    }

    public static void setStreetCheckFlag(boolean needCheck) {
        prefs(PaiApplication.getInstance()).edit().putBoolean(KEY_STREET_CHECK, needCheck).apply();
    }

    /** The debug page's Flutter switch: the position chosen in its list, 0 before any. */
    public static int getFlutterSwitchValue(Context context) {
        return prefs(context).getInt(KEY_FLUTTER_SWITCH, 0);
    }

    public static void setFlutterSwitchValue(Context context, int position) {
        prefs(context).edit().putInt(KEY_FLUTTER_SWITCH, position).apply();
    }

    public static List<String> readSearchHistory(Context context) {
        String saved = prefs(context).getString(KEY_SEARCH_HISTORY, "");
        List<String> history = new ArrayList<>();
        // An empty string means no history; without this check, split would return one empty
        // entry.
        if (saved.length() > 0) {
            // Arrays.asList is fixed-size, so its items are copied into an ArrayList that
            // writeSearchHistory and deleteSearchHistory can change.
            history.addAll(Arrays.asList(saved.split(HISTORY_SEPARATOR)));
        }
        return history;
    }

    /** Puts the word first; an earlier entry of the same word is dropped. */
    public static void writeSearchHistory(Context context, String word) {
        List<String> history = readSearchHistory(context);
        // Drops the first equal entry, so a repeated search moves to the front instead of
        // appearing twice.
        history.remove(word);
        history.add(0, word);
        // With 20 saved and a new word, the list reaches 21 and the last, oldest entry is dropped;
        // a repeated word leaves the size unchanged.
        while (history.size() > MAX_HISTORY) {
            history.remove(history.size() - 1);
        }
        saveSearchHistory(context, history);
    }

    public static void deleteSearchHistory(Context context, String word) {
        List<String> history = readSearchHistory(context);
        // A word not in the list leaves it unchanged, though the list is still written back.
        history.remove(word);
        saveSearchHistory(context, history);
    }

    public static void clearSearchHistory(Context context) {
        // With the key removed, readSearchHistory gets the default "" and returns an empty list.
        prefs(context).edit().remove(KEY_SEARCH_HISTORY).apply();
    }

    private static void saveSearchHistory(Context context, List<String> history) {
        StringBuilder builder = new StringBuilder();
        for (String word : history) {
            // Separators go only between entries, so an empty list is stored as "" and reads back
            // empty; trailing empty words are lost, because split drops trailing empty strings.
            if (builder.length() > 0) {
                builder.append(HISTORY_SEPARATOR);
            }
            builder.append(word);
        }
        prefs(context).edit().putString(KEY_SEARCH_HISTORY, builder.toString()).apply();
    }
}
