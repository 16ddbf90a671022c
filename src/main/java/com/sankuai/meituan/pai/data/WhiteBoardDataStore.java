/*
 * Holds a WhiteBoard's values in one Bundle, plus a set of keys marked transient. Every typed put
 * stores into the Bundle and then marks or unmarks its key through keep; remove and putAll unmark
 * keys. onSaveInstanceState writes a copy of the Bundle, minus the marked keys, under one entry,
 * and onCreate merges that entry back. Primitive getters fall back through the Bundle's own
 * defaults. Object and array getters check containsKey first, so a key stored with a null value
 * returns null, not the default.
 */
package com.sankuai.meituan.pai.data;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The values of a WhiteBoard, kept in a Bundle. A value put with persistent false is left out of
 * the saved instance state; the others are saved and come back in onCreate.
 */
public class WhiteBoardDataStore {
    /**
     * The single entry under which the saved values sit in the state bundle, keeping them apart
     * from the host's other entries.
     */
    private static final String SAVED_STATE = "whiteboard_data";

    private Bundle data;
    /**
     * Keys whose values stay out of the saved state; a key is here only while its latest put asked
     * for persistent false.
     */
    private final Set<String> transientKeys = new HashSet<String>();

    public WhiteBoardDataStore() {
        this(null, false);
    }

    /**
     * With copy false the given bundle itself holds the values.
     */
    public WhiteBoardDataStore(Bundle bundle, boolean copy) {
        // Null gives an empty bundle; copy true builds a new Bundle from the given one, so later
        // puts don't land in the caller's bundle.
        data = bundle == null ? new Bundle() : copy ? new Bundle(bundle) : bundle;
    }

    public void onCreate(Bundle savedInstanceState) {
        // Nothing is restored on a first start, or when the state holds no saved entry.
        Bundle saved = savedInstanceState == null ? null : savedInstanceState.getBundle(SAVED_STATE);
        if (saved != null) {
            // Merged over the current values, so a restored key replaces one already put under the
            // same name; transient keys were never saved, so none come back.
            data.putAll(saved);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // Works on a copy, so removing the transient keys leaves the live values in place.
        Bundle saved = new Bundle(data);
        for (String key : transientKeys) {
            saved.remove(key);
        }
        outState.putBundle(SAVED_STATE, saved);
    }

    /**
     * Clears both the values and the transient marks, so a store used after onDestroy starts
     * empty.
     */
    public void onDestroy() {
        clear();
    }

    public void clear() {
        data.clear();
        transientKeys.clear();
    }

    public boolean containsKey(String key) {
        return data.containsKey(key);
    }

    public Set<String> keySet() {
        return data.keySet();
    }

    public Object get(String key) {
        return data.get(key);
    }

    public void remove(String key) {
        data.remove(key);
        // Unmarks the key as well, so the transient set never holds a name whose value is gone.
        transientKeys.remove(key);
    }

    public void putAll(Bundle bundle, boolean copy) {
        data.putAll(copy ? new Bundle(bundle) : bundle);
        // Every key of the given bundle becomes persistent; a key put earlier with persistent
        // false is saved again once putAll brings it in.
        transientKeys.removeAll(bundle.keySet());
    }

    /**
     * The latest put decides: putInt("a",1,false) marks a, and a following putInt("a",2,true)
     * unmarks it, so 2 is saved.
     */
    private void keep(String key, boolean persistent) {
        if (persistent) {
            transientKeys.remove(key);
        } else {
            transientKeys.add(key);
        }
    }

    /**
     * A missing key gives defaultValue from the Bundle itself, and so does a key holding another
     * type, as Bundle's typed primitive getters do.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return data.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value, boolean persistent) {
        data.putBoolean(key, value);
        keep(key, persistent);
    }

    public byte getByte(String key, byte defaultValue) {
        return data.getByte(key, defaultValue);
    }

    public void putByte(String key, byte value, boolean persistent) {
        data.putByte(key, value);
        keep(key, persistent);
    }

    public char getChar(String key, char defaultValue) {
        return data.getChar(key, defaultValue);
    }

    public void putChar(String key, char value, boolean persistent) {
        data.putChar(key, value);
        keep(key, persistent);
    }

    public double getDouble(String key, double defaultValue) {
        return data.getDouble(key, defaultValue);
    }

    public void putDouble(String key, double value, boolean persistent) {
        data.putDouble(key, value);
        keep(key, persistent);
    }

    public float getFloat(String key, float defaultValue) {
        return data.getFloat(key, defaultValue);
    }

    public void putFloat(String key, float value, boolean persistent) {
        data.putFloat(key, value);
        keep(key, persistent);
    }

    public int getInt(String key, int defaultValue) {
        return data.getInt(key, defaultValue);
    }

    public void putInt(String key, int value, boolean persistent) {
        data.putInt(key, value);
        keep(key, persistent);
    }

    public long getLong(String key, long defaultValue) {
        return data.getLong(key, defaultValue);
    }

    public void putLong(String key, long value, boolean persistent) {
        data.putLong(key, value);
        keep(key, persistent);
    }

    public short getShort(String key, short defaultValue) {
        return data.getShort(key, defaultValue);
    }

    public void putShort(String key, short value, boolean persistent) {
        data.putShort(key, value);
        keep(key, persistent);
    }

    /**
     * containsKey decides here because the Bundle's array getters return null for a missing key; a
     * stored null array comes back as null, not as defaultValue.
     */
    public boolean[] getBooleanArray(String key, boolean[] defaultValue) {
        return data.containsKey(key) ? data.getBooleanArray(key) : defaultValue;
    }

    public void putBooleanArray(String key, boolean[] value, boolean persistent) {
        data.putBooleanArray(key, value);
        keep(key, persistent);
    }

    /**
     * A key present with a value of another type gets the Bundle getter's null, not defaultValue,
     * since only presence is checked.
     */
    public Bundle getBundle(String key, Bundle defaultValue) {
        return data.containsKey(key) ? data.getBundle(key) : defaultValue;
    }

    public void putBundle(String key, Bundle value, boolean persistent) {
        data.putBundle(key, value);
        keep(key, persistent);
    }

    public byte[] getByteArray(String key, byte[] defaultValue) {
        return data.containsKey(key) ? data.getByteArray(key) : defaultValue;
    }

    public void putByteArray(String key, byte[] value, boolean persistent) {
        data.putByteArray(key, value);
        keep(key, persistent);
    }

    public char[] getCharArray(String key, char[] defaultValue) {
        return data.containsKey(key) ? data.getCharArray(key) : defaultValue;
    }

    public void putCharArray(String key, char[] value, boolean persistent) {
        data.putCharArray(key, value);
        keep(key, persistent);
    }

    public CharSequence getCharSequence(String key, CharSequence defaultValue) {
        return data.containsKey(key) ? data.getCharSequence(key) : defaultValue;
    }

    public void putCharSequence(String key, CharSequence value, boolean persistent) {
        data.putCharSequence(key, value);
        keep(key, persistent);
    }

    public CharSequence[] getCharSequenceArray(String key, CharSequence[] defaultValue) {
        return data.containsKey(key) ? data.getCharSequenceArray(key) : defaultValue;
    }

    public void putCharSequenceArray(String key, CharSequence[] value, boolean persistent) {
        data.putCharSequenceArray(key, value);
        keep(key, persistent);
    }

    public ArrayList<CharSequence> getCharSequenceArrayList(String key, ArrayList<CharSequence> defaultValue) {
        return data.containsKey(key) ? data.getCharSequenceArrayList(key) : defaultValue;
    }

    public void putCharSequenceArrayList(String key, ArrayList<CharSequence> value, boolean persistent) {
        data.putCharSequenceArrayList(key, value);
        keep(key, persistent);
    }

    public double[] getDoubleArray(String key, double[] defaultValue) {
        return data.containsKey(key) ? data.getDoubleArray(key) : defaultValue;
    }

    public void putDoubleArray(String key, double[] value, boolean persistent) {
        data.putDoubleArray(key, value);
        keep(key, persistent);
    }

    public float[] getFloatArray(String key, float[] defaultValue) {
        return data.containsKey(key) ? data.getFloatArray(key) : defaultValue;
    }

    public void putFloatArray(String key, float[] value, boolean persistent) {
        data.putFloatArray(key, value);
        keep(key, persistent);
    }

    public int[] getIntArray(String key, int[] defaultValue) {
        return data.containsKey(key) ? data.getIntArray(key) : defaultValue;
    }

    public void putIntArray(String key, int[] value, boolean persistent) {
        data.putIntArray(key, value);
        keep(key, persistent);
    }

    public ArrayList<Integer> getIntegerArrayList(String key, ArrayList<Integer> defaultValue) {
        return data.containsKey(key) ? data.getIntegerArrayList(key) : defaultValue;
    }

    public void putIntegerArrayList(String key, ArrayList<Integer> value, boolean persistent) {
        data.putIntegerArrayList(key, value);
        keep(key, persistent);
    }

    public long[] getLongArray(String key, long[] defaultValue) {
        return data.containsKey(key) ? data.getLongArray(key) : defaultValue;
    }

    public void putLongArray(String key, long[] value, boolean persistent) {
        data.putLongArray(key, value);
        keep(key, persistent);
    }

    public Parcelable[] getParcelableArray(String key, Parcelable[] defaultValue) {
        return data.containsKey(key) ? data.getParcelableArray(key) : defaultValue;
    }

    public void putParcelableArray(String key, Parcelable[] value, boolean persistent) {
        data.putParcelableArray(key, value);
        keep(key, persistent);
    }

    /**
     * Serializable values are saved in state like the others unless put with persistent false.
     */
    public Serializable getSerializable(String key, Serializable defaultValue) {
        return data.containsKey(key) ? data.getSerializable(key) : defaultValue;
    }

    public void putSerializable(String key, Serializable value, boolean persistent) {
        data.putSerializable(key, value);
        keep(key, persistent);
    }

    public short[] getShortArray(String key, short[] defaultValue) {
        return data.containsKey(key) ? data.getShortArray(key) : defaultValue;
    }

    public void putShortArray(String key, short[] value, boolean persistent) {
        data.putShortArray(key, value);
        keep(key, persistent);
    }

    public String getString(String key, String defaultValue) {
        return data.containsKey(key) ? data.getString(key) : defaultValue;
    }

    public void putString(String key, String value, boolean persistent) {
        data.putString(key, value);
        keep(key, persistent);
    }

    public String[] getStringArray(String key, String[] defaultValue) {
        return data.containsKey(key) ? data.getStringArray(key) : defaultValue;
    }

    public void putStringArray(String key, String[] value, boolean persistent) {
        data.putStringArray(key, value);
        keep(key, persistent);
    }

    public ArrayList<String> getStringArrayList(String key, ArrayList<String> defaultValue) {
        return data.containsKey(key) ? data.getStringArrayList(key) : defaultValue;
    }

    public void putStringArrayList(String key, ArrayList<String> value, boolean persistent) {
        data.putStringArrayList(key, value);
        keep(key, persistent);
    }

    /**
     * The explicit type argument picks Bundle's generic getter; the value comes back as Parcelable
     * and the caller casts it to its own type.
     */
    public Parcelable getParcelable(String key, Parcelable defaultValue) {
        return data.containsKey(key) ? data.<Parcelable>getParcelable(key) : defaultValue;
    }

    public void putParcelable(String key, Parcelable value, boolean persistent) {
        data.putParcelable(key, value);
        keep(key, persistent);
    }

    /**
     * T is not checked: the list comes back under whatever element type the caller asks for.
     */
    public <T extends Parcelable> ArrayList<T> getParcelableArrayList(String key, ArrayList<T> defaultValue) {
        return data.containsKey(key) ? data.<T>getParcelableArrayList(key) : defaultValue;
    }

    /**
     * Accepts a list of any Parcelable subtype; the matching getter hands it back typed by the
     * caller's T.
     */
    public void putParcelableArrayList(String key, ArrayList<? extends Parcelable> value, boolean persistent) {
        data.putParcelableArrayList(key, value);
        keep(key, persistent);
    }

    public <T extends Parcelable> SparseArray<T> getSparseParcelableArray(String key, SparseArray<T> defaultValue) {
        return data.containsKey(key) ? data.<T>getSparseParcelableArray(key) : defaultValue;
    }

    /**
     * Like every put here, it ends with keep, so whether this key is saved follows this call's
     * persistent flag.
     */
    public void putSparseParcelableArray(String key, SparseArray<? extends Parcelable> value, boolean persistent) {
        data.putSparseParcelableArray(key, value);
        keep(key, persistent);
    }
}
