/*
 * Front end over the shared MainBoardBundle for keyed in-memory values. putValue accepts String,
 * Integer, Long, Boolean, Float or Parcelable, keeps a key's first stored type, writes only when
 * the value differs, and treats a type change as a fatal error. The typed put methods write
 * straight through with no type or change check. The typed getters convert whatever is stored
 * through its string form, falling back to a default when nothing is stored. Two sets of streams
 * exist: observe hands out the bundle's, which fire on bundle writes, while getSubject hands out
 * this class's own, which fire at the end of each putValue call.
 */
package com.meituan.banma.databoard.memory;

import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.meituan.banma.base.common.log.LogUtils;

import java.util.HashMap;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class MemoryBoard {

    private static final String LOG_TAG = "MemoryBoard";

    /**
     * The JVM initializes the holder class once and thread-safely, so no locking is needed here.
     */
    public static final  MemoryBoard getInstance() {
        return MemoryBoardHolder.instance;
    }

    /**
     * 单例内部类的静态实例,只有内部类被使用了才会初始化这个静态变量
     * */
    private static class MemoryBoardHolder {
        private static final MemoryBoard instance = new MemoryBoard();
    }

    private MemoryBoard() {

    }

    /**
     * Every caller reads and writes the same bundle, since MainBoardBundle has a single instance.
     */
    private MainBoardBundle bundle = MainBoardBundle.getInstance();

    /**
     * Kept apart from the bundle's subjects; only notifySubject in this class feeds them.
     */
    protected HashMap<String, Subject> subjects = new HashMap<>();


    /**
     * Streams from here emit after each bundle write for the key, including the typed put methods,
     * but not when putValue skips an unchanged value.
     */
    public Observable observe(String key) {
        return bundle.getSubject(key);
    }

    /**
     * Synchronized with putValue, so two callers cannot create two subjects for one key.
     */
    public synchronized Observable getSubject(String key) {
        Subject subject;
        if (subjects.containsKey(key)) {
            subject = subjects.get(key);
        } else {
            subject = PublishSubject.create();
            subjects.put(key, subject);
        }
        return subject;
    }

    protected void notifySubject(String key) {
        if (subjects.containsKey(key)) {
            subjects.get(key).onNext(bundle.getValue(key));
        }
    }

    public boolean hasValue(String key) {
        return bundle.hasValue(key);
    }

    public synchronized void putValue(String key, Object value) {
        // Every branch follows one rule: a new key is stored, a key of the same type is stored
        // only when the value differs, and any other stored type is reported. E.g. with Integer 3
        // stored, putValue(k, 3) writes nothing, putValue(k, 4) writes 4, and putValue(k, "4")
        // throws.
        if (value instanceof String) {
            String valueStr = String.valueOf(value);
            if (bundle.hasValue(key)) {
                if (bundle.getValue(key) instanceof String) {
                    String oldValue = (String) bundle.getValue(key);
                    if (valueStr != null && !valueStr.equals(oldValue)) {
                        bundle.putString(key, valueStr);
                    }
                } else {
                    reportTypeMismatch("value type not match! " + key + ": " + valueStr);
                }
            } else {
                bundle.putString(key, valueStr);
            }

        } else if (value instanceof Integer) {
            // An int literal arrives as Integer, so a key first stored with 5 rejects 5L as a
            // mismatch.
            int valueInt = (int) value;
            if (bundle.hasValue(key)) {
                if (bundle.getValue(key) instanceof Integer) {
                    if (valueInt != (int) bundle.getValue(key)) {
                        bundle.putInt(key, valueInt);
                    }
                } else {
                    reportTypeMismatch("value type not match! " + key + ": " + valueInt);
                }
            } else {
                bundle.putInt(key, valueInt);
            }
        } else if (value instanceof Long) {
            long valueLong = (long) value;
            if (bundle.hasValue(key)) {
                if (bundle.getValue(key) instanceof Long) {
                    if (valueLong != (long) bundle.getValue(key)) {
                        bundle.putLong(key, valueLong);
                    }
                } else {
                    reportTypeMismatch("value type not match! " + key + ": " + valueLong);
                }
            } else {
                bundle.putLong(key, valueLong);
            }
        } else if (value instanceof Boolean) {
            boolean valueBoolean = (boolean) value;
            if (bundle.hasValue(key)) {
                if (bundle.getValue(key) instanceof Boolean) {
                    if (valueBoolean != (boolean) bundle.getValue(key)) {
                        bundle.putBoolean(key, valueBoolean);
                    }
                } else {
                    reportTypeMismatch("value type not match! " + key + ": " + valueBoolean);
                }
            } else {
                bundle.putBoolean(key, valueBoolean);
            }
        } else if (value instanceof Float) {
            float valueFloat = (float) value;
            if (bundle.hasValue(key)) {
                if (bundle.getValue(key) instanceof Float) {
                    if (valueFloat != (float) bundle.getValue(key)) {
                        bundle.putFloat(key, valueFloat);
                    }
                } else {
                    reportTypeMismatch("value type not match! " + key + ": " + valueFloat);
                }
            } else {
                bundle.putFloat(key, valueFloat);
            }
        } else if (value instanceof Parcelable) {
            Parcelable parcelable = (Parcelable) value;
            Parcelable oldValue;
            if (bundle.hasValue(key)) {
                if (bundle.getValue(key) instanceof Parcelable) {
                    oldValue = (Parcelable) bundle.getValue(key);
                    // Change is judged by hashCode only, so a different object with an equal hash
                    // is not stored.
                    if (parcelable != null && (parcelable.hashCode() != oldValue.hashCode())) {
                        bundle.putParcelable(key, parcelable);
                    }
                } else {
                    reportTypeMismatch("value type not match! " + key + ": " + parcelable);
                }
            } else {
                bundle.putParcelable(key, parcelable);
            }
        }

        // Reached on every call that does not throw, including unchanged values and unsupported
        // types such as Double, which store nothing; getSubject subscribers get the current stored
        // value each time.
        notifySubject(key);

    }

    /**
     * AssertionError is an Error, so a catch of Exception around putValue does not stop it.
     */
    private void reportTypeMismatch(String message) {
        LogUtils.errorObject(LOG_TAG, message);
        throw new AssertionError(message);
    }


    /**
     * These direct writes replace any stored type without checks and notify only the bundle's
     * subjects, not this class's.
     */
    public synchronized void putString(String key, String defaultValue) {
        bundle.putString(key, defaultValue);
    }

    public synchronized void putInt(String key, int defaultValue) {
        bundle.putInt(key, defaultValue);
    }

    public synchronized void putLong(String key, long defaultValue) {
        bundle.putLong(key, defaultValue);
    }

    public synchronized void putFloat(String key, float defaultValue) {
        bundle.putFloat(key, defaultValue);
    }

    public synchronized void putBoolean(String key, boolean defaultValue) {
        bundle.putBoolean(key, defaultValue);
    }

    public synchronized void putParcelable(@Nullable String key, @Nullable Parcelable value) {
        bundle.putParcelable(key, value);
    }

    public Object getValue(String key) {
        return bundle.getValue(key);
    }

    public synchronized String getString(String key, String defaultValue) {
        Object value = getValue(key);
        // null covers both an absent key and a key stored with null.
        if (value == null) {
            return defaultValue;
        } else {
            return value.toString();
        }
    }

    public synchronized int getInt(String key, int defaultValue) {
        Object value = getValue(key);
        if (value == null) {
            return defaultValue;
        } else {
            // Parses the stored value's text: Integer 7 or String "7" gives 7, while "abc" or a
            // Long of 3000000000 throws NumberFormatException.
            return Integer.valueOf(value.toString());
        }
    }

    public synchronized long getLong(String key, long defaultValue) {
        Object value = getValue(key);
        if (value == null) {
            return defaultValue;
        } else {
            return Long.valueOf(value.toString());
        }
    }

    public synchronized float getFloat(String key, float defaultValue) {
        Object value = getValue(key);
        if (value == null) {
            return defaultValue;
        } else {
            return Float.valueOf(String.valueOf(value));
        }
    }

    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        Object value = getValue(key);
        if (value == null) {
            return defaultValue;
        } else {
            // Boolean.valueOf gives true only for the text "true" in any case, so any other stored
            // value, such as Integer 1, gives false.
            return Boolean.valueOf(value.toString());
        }
    }

    public synchronized Parcelable getParcelable(String key, Parcelable defaultValue) {
        Object value = getValue(key);
        if (value == null) {
            return defaultValue;
        } else {
            // A stored value that is not a Parcelable makes this cast throw ClassCastException.
            return ((Parcelable) value);
        }
    }
}
