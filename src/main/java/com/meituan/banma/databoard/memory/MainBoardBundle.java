/*
 * Holds one in-memory Bundle of keyed values and a map of per-key Rx subjects that announce
 * writes. Every put and removeValue changes the Bundle first and then calls notifySubject, so
 * subscribers receive the value as it stands after the change. Subjects are created lazily by
 * getSubject and are notified only for keys someone has asked about; a key with no subject is
 * written silently. The class is reached only through getInstance and its protected members, which
 * MemoryBoard in this package wraps.
 */
package com.meituan.banma.databoard.memory;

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
    private static MainBoardBundle instance;
    /**
     * Holds one value per key regardless of type: a put of any type replaces whatever was stored,
     * e.g. putInt("a", 1) then putString("a", "x") leaves "x".
     */
    protected Bundle extras = new Bundle();
    /**
     * Per-key streams; entries are never removed, so a subject stays in the map for the life of
     * the instance.
     */
    protected HashMap<String, Subject> subjects = new HashMap<>();

    /**
     * The constructor is private, so this is the only way to obtain the shared instance.
     */
    protected static MainBoardBundle getInstance() {
        if (instance == null) {
            synchronized (MainBoardBundle.class) {
                instance = new MainBoardBundle();
            }
        }
        return instance;
    }

    private MainBoardBundle() {

    }

    /**
     * A PublishSubject replays nothing, so a subscriber sees only values written after it
     * subscribes, never the value already stored.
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
     * Reads the value back from the Bundle rather than taking it as a parameter, so every caller
     * emits whatever is stored now.
     */
    protected void notifySubject(String key) {
        if (subjects.containsKey(key)) {
            // After removeValue the emitted item is null, which RxJava 1 permits, so subscribers
            // must treat null as removed.
            subjects.get(key).onNext(extras.get(key));
        }
    }

    /**
     * Removing an absent key still emits null to an existing subject for it.
     */
    protected void removeValue(String key) {
        extras.remove(key);
        notifySubject(key);
    }

    /**
     * Returns null both for an absent key and for a key stored with a null value; hasValue tells
     * these apart.
     */
    protected Object getValue(String key) {
        return extras.get(key);
    }

    protected boolean hasValue(String key) {
        return extras.containsKey(key);
    }

    /**
     * Each put below follows the same two steps, store then notify, so the emitted value is the
     * one just written.
     */
    protected void putBoolean(@Nullable String key, boolean value) {
        extras.putBoolean(key, value);
        notifySubject(key);
    }

    protected void putInt(@Nullable String key, int value) {
        extras.putInt(key, value);
        notifySubject(key);
    }

    protected void putLong(@Nullable String key, long value) {
        extras.putLong(key, value);
        notifySubject(key);
    }

    protected void putDouble(@Nullable String key, double value) {
        extras.putDouble(key, value);
        notifySubject(key);
    }

    protected void putString(@Nullable String key, @Nullable String value) {
        extras.putString(key, value);
        notifySubject(key);
    }

    protected void putBooleanArray(@Nullable String key, @Nullable boolean[] value) {
        extras.putBooleanArray(key, value);
        notifySubject(key);
    }

    protected void putIntArray(@Nullable String key, @Nullable int[] value) {
        extras.putIntArray(key, value);
        notifySubject(key);
    }

    protected void putLongArray(@Nullable String key, @Nullable long[] value) {
        extras.putLongArray(key, value);
        notifySubject(key);
    }

    protected void putDoubleArray(@Nullable String key, @Nullable double[] value) {
        extras.putDoubleArray(key, value);
        notifySubject(key);
    }

    protected void putStringArray(@Nullable String key, @Nullable String[] value) {
        extras.putStringArray(key, value);
        notifySubject(key);
    }

    protected void putByte(@Nullable String key, byte value) {
        extras.putByte(key, value);
        notifySubject(key);
    }

    protected void putChar(@Nullable String key, char value) {
        extras.putChar(key, value);
        notifySubject(key);
    }

    protected void putShort(@Nullable String key, short value) {
        extras.putShort(key, value);
        notifySubject(key);
    }

    protected void putFloat(@Nullable String key, float value) {
        extras.putFloat(key, value);
        notifySubject(key);
    }

    protected void putCharSequence(@Nullable String key, @Nullable CharSequence value) {
        extras.putCharSequence(key, value);
        notifySubject(key);
    }

    protected void putParcelable(@Nullable String key, @Nullable Parcelable value) {
        extras.putParcelable(key, value);
        notifySubject(key);
    }

    protected void putParcelableArray(@Nullable String key, @Nullable Parcelable[] value) {
        extras.putParcelableArray(key, value);
        notifySubject(key);
    }

    protected void putParcelableArrayList(@Nullable String key, @Nullable ArrayList<? extends Parcelable> value) {
        extras.putParcelableArrayList(key, value);
        notifySubject(key);
    }

    protected void putSparseParcelableArray(@Nullable String key, @Nullable SparseArray<? extends Parcelable> value) {
        extras.putSparseParcelableArray(key, value);
        notifySubject(key);
    }

    protected void putIntegerArrayList(@Nullable String key, @Nullable ArrayList<Integer> value) {
        extras.putIntegerArrayList(key, value);
        notifySubject(key);
    }

    protected void putStringArrayList(@Nullable String key, @Nullable ArrayList<String> value) {
        extras.putStringArrayList(key, value);
        notifySubject(key);
    }

    protected void putCharSequenceArrayList(@Nullable String key, @Nullable ArrayList<CharSequence> value) {
        extras.putCharSequenceArrayList(key, value);
        notifySubject(key);
    }

    protected void putSerializable(@Nullable String key, @Nullable Serializable value) {
        extras.putSerializable(key, value);
        notifySubject(key);
    }

    /**
     * Array and list puts notify only on this call; changing the passed array or list afterwards
     * sends nothing to subscribers.
     */
    protected void putByteArray(@Nullable String key, @Nullable byte[] value) {
        extras.putByteArray(key, value);
        notifySubject(key);
    }

    protected void putShortArray(@Nullable String key, @Nullable short[] value) {
        extras.putShortArray(key, value);
        notifySubject(key);
    }

    protected void putCharArray(@Nullable String key, @Nullable char[] value) {
        extras.putCharArray(key, value);
        notifySubject(key);
    }

    protected void putFloatArray(@Nullable String key, @Nullable float[] value) {
        extras.putFloatArray(key, value);
        notifySubject(key);
    }

    protected void putCharSequenceArray(@Nullable String key, @Nullable CharSequence[] value) {
        extras.putCharSequenceArray(key, value);
        notifySubject(key);
    }

    /**
     * As with the other puts, an existing subject for this key receives the stored Bundle itself
     * as its next item.
     */
    protected void putBundle(@Nullable String key, @Nullable Bundle value) {
        extras.putBundle(key, value);
        notifySubject(key);
    }
}
