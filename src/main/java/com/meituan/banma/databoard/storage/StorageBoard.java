package com.meituan.banma.databoard.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * The data board's values: held in memory and, once init has a context, kept in the app's
 * private preferences so they outlive the process. Each key has a subject for every change and
 * one for the changes made in this process.
 */
public class StorageBoard {
    private static final String PREFS = "databoard_storage";
    private static final String TYPE_SUFFIX = "#type";
    private static final StorageBoard INSTANCE = new StorageBoard();

    private final Map<String, Object> values = new ConcurrentHashMap<>();
    private final Map<String, Subject> subjects = new HashMap<>();
    private final Map<String, Subject> inProcessSubjects = new HashMap<>();
    private SharedPreferences prefs;

    public static StorageBoard getInstance() {
        return INSTANCE;
    }

    /**
     * Loads what an earlier process stored.
     */
    public synchronized void init(Context context) {
        if (context == null || prefs != null) {
            return;
        }
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Values put before init are stored and win over what an earlier process stored.
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            editor.putString(e.getKey(), e.getValue().toString())
                    .putString(e.getKey() + TYPE_SUFFIX, e.getValue().getClass().getSimpleName());
        }
        editor.apply();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (e.getKey().endsWith(TYPE_SUFFIX) || e.getValue() == null || values.containsKey(e.getKey())) {
                continue;
            }
            values.put(e.getKey(), restore(prefs.getString(e.getKey() + TYPE_SUFFIX, "String"), e.getValue().toString()));
        }
    }

    private void notifyChange(String key, Object value) {
        Subject subject = subjects.get(key);
        if (subject != null) {
            subject.onNext(value);
        }
        subject = inProcessSubjects.get(key);
        if (subject != null) {
            subject.onNext(value);
        }
    }

    private static Object restore(String type, String text) {
        switch (type) {
            case "Integer":
                return Integer.valueOf(text);
            case "Long":
                return Long.valueOf(text);
            case "Float":
                return Float.valueOf(text);
            case "Double":
                return Double.valueOf(text);
            case "Boolean":
                return Boolean.valueOf(text);
            default:
                return text;
        }
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public synchronized Observable observeKey(String key) {
        return subject(subjects, key);
    }

    public synchronized Observable observeKeyInProcess(String key) {
        return subject(inProcessSubjects, key);
    }

    private static Subject subject(Map<String, Subject> map, String key) {
        Subject subject = map.get(key);
        if (subject == null) {
            subject = PublishSubject.create();
            map.put(key, subject);
        }
        return subject;
    }

    /**
     * True when the value is not what the board already holds, so putting it is a change.
     */
    public boolean isInStorage(String key, Object value) {
        Object old = values.get(key);
        return old == null ? value != null : !old.equals(value);
    }

    /**
     * A null value removes the key.
     */
    public synchronized void put(String key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            remove(key);
            return;
        }
        values.put(key, value);
        if (prefs != null) {
            prefs.edit().putString(key, value.toString())
                    .putString(key + TYPE_SUFFIX, value.getClass().getSimpleName()).apply();
        }
        notifyChange(key, value);
    }

    public boolean hasValue(String key) {
        return values.get(key) != null;
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public Map<String, ?> getAll() {
        return new HashMap<>(values);
    }

    public synchronized void remove(String key) {
        values.remove(key);
        if (prefs != null) {
            prefs.edit().remove(key).remove(key + TYPE_SUFFIX).apply();
        }
        notifyChange(key, null);
    }

    public String getString(String key, String defaultVar) {
        Object v = values.get(key);
        return v == null ? defaultVar : v.toString();
    }

    public int getInt(String key, int defaultVar) {
        Object v = values.get(key);
        return v instanceof Number ? ((Number) v).intValue() : defaultVar;
    }

    public long getLong(String key, long defaultVar) {
        Object v = values.get(key);
        return v instanceof Number ? ((Number) v).longValue() : defaultVar;
    }

    public float getFloat(String key, float defaultVar) {
        Object v = values.get(key);
        return v instanceof Number ? ((Number) v).floatValue() : defaultVar;
    }

    public double getDouble(String key, double defaultVar) {
        Object v = values.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : defaultVar;
    }

    public boolean getBoolean(String key, boolean defaultVar) {
        Object v = values.get(key);
        return v instanceof Boolean ? (Boolean) v : defaultVar;
    }
}
