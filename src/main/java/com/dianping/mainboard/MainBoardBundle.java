/*
 * Keeps a single shared Android Bundle as a key-value store and pairs keys with RxJava publish
 * subjects so that writes can be observed. Callers register interest with getSubject; each put
 * then writes into the Bundle and, through notifySubject, emits the value now stored under that
 * key to its subject, if one exists. Long and String puts skip unchanged values, while every other
 * put, and remove, always stores and emits. All members are protected, so only this package and
 * subclasses use it.
 */
package com.dianping.mainboard;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class MainBoardBundle {
    protected Bundle bundle;
    /**
     * Maps a key to its subject; a key with no entry here is stored but never emitted.
     */
    protected HashMap<String, Subject> subjects;
    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully built
     * object.
     */
    private static volatile MainBoardBundle instance;

    private MainBoardBundle() {
        bundle = new Bundle();
        subjects = new HashMap<>();
    }

    /**
     * Checks once without the lock and again inside it, so two racing first callers do not each
     * build an instance.
     */
    protected static MainBoardBundle getInstance() {
        if (instance == null) {
            synchronized (MainBoardBundle.class) {
                if (instance == null) {
                    instance = new MainBoardBundle();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the same subject for a key on every call and creates a PublishSubject the first
     * time. It can run before any put, and subscribers get only later emissions, not the current
     * value.
     */
    protected Observable getSubject(String key) {
        Subject subject;
        if (subjects.containsKey(key)) {
            subject = subjects.get(key);
        } else {
            subject = PublishSubject.create();
            subjects.put(key, subject);
        }
        return subject;
    }

    /**
     * Unlike putLong and putString, this and the other plain puts emit on every call, even when
     * the value is unchanged.
     */
    protected void putByte(@Nullable String key, byte value) {
        bundle.putByte(key, value);
        notifySubject(key);
    }

    protected void putChar(@Nullable String key, char value) {
        bundle.putChar(key, value);
        notifySubject(key);
    }

    protected void putDouble(@Nullable String key, double value) {
        bundle.putDouble(key, value);
        notifySubject(key);
    }

    protected void putFloat(@Nullable String key, float value) {
        bundle.putFloat(key, value);
        notifySubject(key);
    }

    protected void putInt(@Nullable String key, int value) {
        bundle.putInt(key, value);
        notifySubject(key);
    }

    /**
     * Writes and emits only when the key is absent or holds a different Long; if the key holds
     * another type, nothing changes. Example: putLong("cityId", 1) twice stores 1 and emits once.
     */
    protected void putLong(@Nullable String key, long value) {
        if (bundle.containsKey(key)){
            if (bundle.get(key) instanceof Long){
                if (value != (Long)bundle.get(key)){
                    bundle.putLong(key, value);
                    notifySubject(key);
                }
            }
        }else {
            bundle.putLong(key, value);
            notifySubject(key);
        }
    }

    protected void putBundle(@Nullable String key, @Nullable Bundle value) {
        bundle.putBundle(key, value);
        notifySubject(key);
    }

    protected void putParcelable(@Nullable String key, @Nullable Parcelable value) {
        bundle.putParcelable(key, value);
        notifySubject(key);
    }

    protected void putSparseParcelableArray(@Nullable String key, @Nullable SparseArray<? extends Parcelable> value) {
        bundle.putSparseParcelableArray(key, value);
        notifySubject(key);
    }

    protected void putSerializable(@Nullable String key, @Nullable Serializable value) {
        bundle.putSerializable(key, value);
        notifySubject(key);
    }

    protected void putCharSequence(@Nullable String key, @Nullable CharSequence value) {
        bundle.putCharSequence(key, value);
        notifySubject(key);
    }

    /**
     * If the key is absent, the value is stored, even null, and emitted. If the key holds a
     * String, only a non-null, different value is stored and emitted. If it holds anything else,
     * nothing happens. This includes a key first set to null: get then returns null, which fails
     * instanceof, so later strings for that key are ignored.
     */
    protected void putString(@Nullable String key, @Nullable String value) {
        if (bundle.containsKey(key)) {
            if (bundle.get(key) instanceof String) {
                String v = (String) bundle.get(key);
                if (value != null && !value.equals(v)) {
                    bundle.putString(key, value);
                    notifySubject(key);
                }
            }
        } else {
            bundle.putString(key, value);
            notifySubject(key);
        }

    }

    protected void putParcelableArrayList(@Nullable String key, @Nullable ArrayList<? extends Parcelable> value) {
        bundle.putParcelableArrayList(key, value);
        notifySubject(key);
    }

    protected void putShort(@Nullable String key, short value) {
        bundle.putShort(key, value);
        notifySubject(key);
    }

    protected void putBoolean(@Nullable String key, boolean value) {
        bundle.putBoolean(key, value);
        notifySubject(key);
    }

    protected void putByteArray(@Nullable String key, @Nullable byte[] value) {
        bundle.putByteArray(key, value);
        notifySubject(key);
    }

    protected void putCharArray(@Nullable String key, @Nullable char[] value) {
        bundle.putCharArray(key, value);
        notifySubject(key);
    }

    protected void putDoubleArray(@Nullable String key, @Nullable double[] value) {
        bundle.putDoubleArray(key, value);
        notifySubject(key);
    }

    protected void putFloatArray(@Nullable String key, @Nullable float[] value) {
        bundle.putFloatArray(key, value);
        notifySubject(key);
    }

    protected void putIntArray(@Nullable String key, @Nullable int[] value) {
        bundle.putIntArray(key, value);
        notifySubject(key);
    }

    protected void putLongArray(@Nullable String key, @Nullable long[] value) {
        bundle.putLongArray(key, value);
        notifySubject(key);
    }

    protected void putParcelableArray(@Nullable String key, @Nullable Parcelable[] value) {
        bundle.putParcelableArray(key, value);
        notifySubject(key);
    }

    protected void putCharSequenceArray(@Nullable String key, @Nullable CharSequence[] value) {
        bundle.putCharSequenceArray(key, value);
        notifySubject(key);
    }

    protected void putStringArray(@Nullable String key, @Nullable String[] value) {
        bundle.putStringArray(key, value);
        notifySubject(key);
    }

    protected void putShortArray(@Nullable String key, @Nullable short[] value) {
        bundle.putShortArray(key, value);
        notifySubject(key);
    }

    protected void putBooleanArray(@Nullable String key, @Nullable boolean[] value) {
        bundle.putBooleanArray(key, value);
        notifySubject(key);
    }

    /**
     * Emits what the Bundle now holds rather than an argument, so after remove subscribers receive
     * null. It runs on the caller's thread, so subscriber work delays the put.
     */
    protected void notifySubject(String key) {
        if (subjects.containsKey(key)) {
            subjects.get(key).onNext(bundle.get(key));
        }
    }

    protected void putIntegerArrayList(@Nullable String key, @Nullable ArrayList<Integer> value) {
        bundle.putIntegerArrayList(key, value);
        notifySubject(key);
    }

    protected void remove(String key) {
        bundle.remove(key);
        notifySubject(key);
    }

    protected void putStringArrayList(@Nullable String key, @Nullable ArrayList<String> value) {
        bundle.putStringArrayList(key, value);
        notifySubject(key);
    }

    /**
     * Returns null both for a missing key and for a stored null; use containsKey to tell them
     * apart.
     */
    protected Object getValue(String key) {
        return bundle.get(key);
    }

    protected void putCharSequenceArrayList(@Nullable String key, @Nullable ArrayList<CharSequence> value) {
        bundle.putCharSequenceArrayList(key, value);
        notifySubject(key);
    }

    protected boolean containsKey(String key) {
        return bundle.containsKey(key);
    }
}
