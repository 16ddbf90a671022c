/*
 * Holds key/value data that components share, with change notifications and a named message
 * channel. Typed reads and writes go to a WhiteBoardDataStore. Every put overload, putAll and
 * removeData then call notifyDataChanged, which pushes the stored value into that key's RxJava
 * Subject if getObservable has created one. Message handler registration and queries are passed
 * straight to a WhiteBoardMessageManager. getInstance lazily builds one shared board, but the
 * public constructors also allow separate boards, and onCreate, onSaveInstanceState and onDestory
 * forward to the store and the manager so a board can follow its owner's lifecycle.
 */
package com.sankuai.meituan.pai.data;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class WhiteBoard {
    /**
     * Set only by getInstance. It is volatile so that a thread reading it outside the synchronized
     * block sees a fully built board under the double-checked locking there.
     */
    public static volatile WhiteBoard sInstance;

    protected WhiteBoardDataStore mData;
    /**
     * getObservable fills this lazily with one PublishSubject per key and reuses it on later
     * calls. notifyDataChanged reaches only keys present here, and both clear and onDestory empty
     * it.
     */
    protected HashMap<String, Subject> subjectMap;
    protected WhiteBoardMessageManager  messageManager;

    /**
     * Callbacks for named messages. The WithKey variant's handleMessage also takes a String key,
     * whose value the manager supplies.
     */
    public interface MessageHandler {
        Object handleMessage(Object message);
    }

    public interface MessageHandlerWithKey {
        Object handleMessage(String key, Object message);
    }

    public WhiteBoard() {
        this(null);
    }

    public WhiteBoard(Bundle bundle) {
        this(bundle, true);
    }

    /**
     * The bundle and copy flag are handed to the store unchanged. The no-argument constructor
     * passes a null bundle, and the one-argument constructor passes copy as true.
     */
    public WhiteBoard(Bundle bundle, boolean copy) {
        mData = new WhiteBoardDataStore(bundle, copy);
        subjectMap = new HashMap<String, Subject>();
        messageManager = new WhiteBoardMessageManager();
    }

    /**
     * The first null test runs without the lock, so calls after creation never synchronize. The
     * second test inside the lock stops two threads that both saw null from each creating a board.
     */
    public static WhiteBoard getInstance() {
        if (sInstance == null) {
            synchronized (WhiteBoard.class) {
                if (sInstance == null) {
                    sInstance = new WhiteBoard();
                }
            }
        }
        return sInstance;
    }

    /**
     * Drops every subject and empties the store without pushing anything. Observables handed out
     * earlier stay bound to subjects that no longer get values, and the next getObservable for a
     * key makes a fresh subject. Registered message handlers are left in place.
     */
    public void clear() {
        subjectMap.clear();
        mData.clear();
    }

    public boolean containsKey(String key) {
        return mData.containsKey(key);
    }

    /**
     * The single-argument getters fall back to false or zero for primitives, and to null for
     * objects and arrays, when the store has nothing usable for the key.
     */
    public boolean getBoolean(String key) {
        return mData.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mData.getBoolean(key, defaultValue);
    }

    public boolean[] getBooleanArray(String key) {
        return mData.getBooleanArray(key, null);
    }

    public Bundle getBundle(String key) {
        return mData.getBundle(key, null);
    }

    public byte getByte(String key) {
        return mData.getByte(key, (byte) 0);
    }

    public byte getByte(String key, byte defaultValue) {
        return mData.getByte(key, defaultValue);
    }

    public byte[] getByteArray(String key) {
        return mData.getByteArray(key, null);
    }

    public char getChar(String key) {
        return mData.getChar(key, (char) 0);
    }

    public char getChar(String key, char defaultValue) {
        return mData.getChar(key, defaultValue);
    }

    public char[] getCharArray(String key) {
        return mData.getCharArray(key, null);
    }

    public CharSequence getCharSequence(String key) {
        return mData.getCharSequence(key, null);
    }

    public CharSequence getCharSequence(String key, CharSequence defaultValue) {
        return mData.getCharSequence(key, defaultValue);
    }

    public CharSequence[] getCharSequenceArray(String key) {
        return mData.getCharSequenceArray(key, null);
    }

    public ArrayList<CharSequence> getCharSequenceArrayList(String key) {
        return mData.getCharSequenceArrayList(key, null);
    }

    /**
     * Builds a new HashMap on each call from the current key set, reading each value through
     * getData. Adding or removing entries in the returned map leaves the board unchanged.
     */
    public HashMap<String, Object> getContent() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Set<String> keySet = keySet();
        for (String key : keySet) {
            map.put(key, getData(key));
        }
        return map;
    }

    public WhiteBoardDataStore getData() {
        return mData;
    }

    public Object getData(String key) {
        return mData.get(key);
    }

    public double getDouble(String key) {
        return mData.getDouble(key, 0);
    }

    public double getDouble(String key, double defaultValue) {
        return mData.getDouble(key, defaultValue);
    }

    public double[] getDoubleArray(String key) {
        return mData.getDoubleArray(key, null);
    }

    public float getFloat(String key) {
        return mData.getFloat(key, 0);
    }

    public float getFloat(String key, float defaultValue) {
        return mData.getFloat(key, defaultValue);
    }

    public float[] getFloatArray(String key) {
        return mData.getFloatArray(key, null);
    }

    public int getInt(String key) {
        return mData.getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return mData.getInt(key, defaultValue);
    }

    public int[] getIntArray(String key) {
        return mData.getIntArray(key, null);
    }

    public ArrayList<Integer> getIntegerArrayList(String key) {
        return mData.getIntegerArrayList(key, null);
    }

    public long getLong(String key) {
        return mData.getLong(key, 0);
    }

    public long getLong(String key, long defaultValue) {
        return mData.getLong(key, defaultValue);
    }

    public long[] getLongArray(String key) {
        return mData.getLongArray(key, null);
    }

    /**
     * This accessor is package-private, so only code in this package reaches the manager directly.
     */
    WhiteBoardMessageManager getMessageManager() {
        return messageManager;
    }

    /**
     * The subject for a key is made on first request and kept, so later put calls and removeData
     * reach every observable returned for that key. startWith captures the value read at this
     * call, so a subscriber that joins later still receives that older value first, then live
     * updates.
     */
    public Observable getObservable(String key) {
        Observable observable;
        Subject subject;
        if (subjectMap.containsKey(key)) {
            subject = subjectMap.get(key);
            observable = subject;
        } else {
            subject = PublishSubject.create();
            observable = subject;
            subjectMap.put(key, subject);
        }
        // If a value is stored, the result comes from subject.startWith with that value. Otherwise it is
        // the bare PublishSubject, which delivers only values pushed after subscription.
        return getData(key) != null ? subject.startWith(getData(key)) : (observable);
    }

    /**
     * The cast is unchecked because the caller chooses T. A stored Parcelable of another type
     * fails with ClassCastException where the result is assigned, not inside this method.
     */
    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T getParcelable(String key) {
        return (T) mData.getParcelable(key, null);
    }

    public Parcelable[] getParcelableArray(String key) {
        return mData.getParcelableArray(key, null);
    }

    public <T extends Parcelable> ArrayList<T> getParcelableArrayList(String key) {
        return mData.getParcelableArrayList(key, null);
    }

    public Serializable getSerializable(String key) {
        return mData.getSerializable(key, null);
    }

    public short getShort(String key) {
        return mData.getShort(key, (short) 0);
    }

    public short getShort(String key, short defaultValue) {
        return mData.getShort(key, defaultValue);
    }

    public short[] getShortArray(String key) {
        return mData.getShortArray(key, null);
    }

    public <T extends Parcelable> SparseArray<T> getSparseParcelableArray(String key) {
        return mData.getSparseParcelableArray(key, null);
    }

    public String getString(String key) {
        return mData.getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return mData.getString(key, defaultValue);
    }

    public String[] getStringArray(String key) {
        return mData.getStringArray(key, null);
    }

    public ArrayList<String> getStringArrayList(String key) {
        return mData.getStringArrayList(key, null);
    }

    public Set<String> keySet() {
        return mData.keySet();
    }

    /**
     * Reads the value back from the store rather than taking it as an argument, so subscribers get
     * what the store holds after the write or removal. Keys with no subject, meaning no
     * getObservable call since the last clear or onDestory, are skipped silently.
     */
    protected void notifyDataChanged(String key) {
        if (subjectMap.containsKey(key)) {
            subjectMap.get(key).onNext(mData.get(key));
        }
    }

    /**
     * 初始化白板
     */
    public void onCreate(Bundle savedInstanceState) {
        // mData is protected, so a subclass may have set it to null. In that case it is rebuilt
        // with the no-argument store constructor before the store restores from
        // savedInstanceState.
        if (mData == null) {
            mData = new WhiteBoardDataStore();
        }
        mData.onCreate(savedInstanceState);

        // The manager is likewise created if missing, and its onCreate runs after the data has
        // been restored.
        if(messageManager == null){
            messageManager = new WhiteBoardMessageManager();
        }
        messageManager.onCreate();
    }

    /**
     * 销毁
     */
    public void onDestory() {
        // The subjects are removed without being completed, so existing subscribers never get a
        // completion signal and simply stop receiving values.
        subjectMap.clear();
        mData.onDestroy();
        messageManager.onDestroy();
    }

    /**
     * 保存数据到 Bundle 中
     */
    public void onSaveInstanceState(Bundle outState) {
        // A null outState is ignored rather than passed to the store.
        if (outState != null) {
            mData.onSaveInstanceState(outState);
        }
    }

    /**
     * This overload copies by default, matching the one-argument constructor.
     */
    public void putAll(Bundle bundle) {
        putAll(bundle, true);
    }

    /**
     * bundle must be non-null, because its key set is walked after the store call. Notification
     * starts only after every entry has been stored, so a subscriber reacting to one key already
     * sees the bundle's other values on the board.
     */
    public void putAll(Bundle bundle, boolean copy) {
        mData.putAll(bundle, copy);
        for (String key : bundle.keySet()) {
            notifyDataChanged(key);
        }
    }

    /**
     * Like every two-argument put overload here, this one forwards with persistent set to true.
     * Each three-argument form writes to the store first and then calls notifyDataChanged, so
     * subscribers see a value only after it is stored.
     */
    public void putBoolean(@Nullable String key, boolean value) {
        putBoolean(key, value, true);
    }

    public void putBoolean(@Nullable String key, boolean value, boolean persistent) {
        mData.putBoolean(key, value, persistent);
        notifyDataChanged(key);
    }

    public void putBooleanArray(@Nullable String key, @Nullable boolean[] value) {
        putBooleanArray(key, value, true);
    }

    public void putBooleanArray(@Nullable String key, @Nullable boolean[] value, boolean persistent) {
        mData.putBooleanArray(key, value, persistent);
        notifyDataChanged(key);
    }

    public void putBundle(@Nullable String key, @Nullable Bundle value) {
        putBundle(key, value, true);
    }

    public void putBundle(@Nullable String key, @Nullable Bundle value, boolean persistent) {
        mData.putBundle(key, value, persistent);
        notifyDataChanged(key);
    }

    public void putByte(@Nullable String key, byte value) {
        putByte(key, value, true);
    }

    public void putByte(@Nullable String key, byte value, boolean persistent) {
        mData.putByte(key, value, persistent);
        notifyDataChanged(key);
    }

    public void putByteArray(@Nullable String key, @Nullable byte[] value) {
        putByteArray(key, value, true);
    }

    public void putByteArray(@Nullable String key, @Nullable byte[] value, boolean persistent) {
        mData.putByteArray(key, value, persistent);
        notifyDataChanged(key);
    }

    public void putChar(@Nullable String key, char value) {
        putChar(key, value, true);
    }

    public void putChar(@Nullable String key, char value, boolean persistent) {
        mData.putChar(key, value, persistent);
        notifyDataChanged(key);
    }

    public void putCharArray(@Nullable String key, @Nullable char[] value) {
        putCharArray(key, value, true);
    }

    public void putCharArray(@Nullable String key, @Nullable char[] value, boolean persistent) {
        mData.putCharArray(key, value, persistent);
        notifyDataChanged(key);
    }

    public void putCharSequence(@Nullable String key, @Nullable CharSequence value) {
        putCharSequence(key, value, true);
    }

    public void putCharSequence(@Nullable String key, @Nullable CharSequence value, boolean persistent) {
        mData.putCharSequence(key, value, persistent);
        notifyDataChanged(key);
    }

    public void putCharSequenceArray(@Nullable String key, @Nullable CharSequence[] value) {
        putCharSequenceArray(key, value, true);
    }

    public void putCharSequenceArray(@Nullable String key, @Nullable CharSequence[] value,
                                     boolean persistent) {
        mData.putCharSequenceArray(key, value, persistent);
        notifyDataChanged(key);
    }

    public void putCharSequenceArrayList(@Nullable String key, @Nullable ArrayList<CharSequence> value) {
        putCharSequenceArrayList(key, value, true);
    }

    public void putCharSequenceArrayList(@Nullable String key,
                                         @Nullable ArrayList<CharSequence> value, boolean persistent) {
        mData.putCharSequenceArrayList(key, value, persistent);
        notifyDataChanged(key);
    }

    public void putDouble(@Nullable String key, double value) {
        putDouble(key, value, true);
    }

    public void putDouble(@Nullable String key, double value, boolean persistent) {
        mData.putDouble(key, value, persistent);
        notifyDataChanged(key);
    }

    public void putDoubleArray(@Nullable String key, @Nullable double[] value) {
        putDoubleArray(key, value, true);
    }

    public void putDoubleArray(@Nullable String key, @Nullable double[] value, boolean persistent) {
        mData.putDoubleArray(key, value, persistent);
        notifyDataChanged(key);
    }

    public void putFloat(@Nullable String key, float value) {
        putFloat(key, value, true);
    }

    public void putFloat(@Nullable String key, float value, boolean persistent) {
        mData.putFloat(key, value, persistent);
        notifyDataChanged(key);
    }

    public void putFloatArray(@Nullable String key, @Nullable float[] value) {
        putFloatArray(key, value, true);
    }

    public void putFloatArray(@Nullable String key, @Nullable float[] value, boolean persistent) {
        mData.putFloatArray(key, value, persistent);
        notifyDataChanged(key);
    }

    public void putInt(@Nullable String key, int value) {
        putInt(key, value, true);
    }

    public void putInt(@Nullable String key, int value, boolean persistent) {
        mData.putInt(key, value, persistent);
        notifyDataChanged(key);
    }

    public void putIntArray(@Nullable String key, @Nullable int[] value) {
        putIntArray(key, value, true);
    }

    public void putIntArray(@Nullable String key, @Nullable int[] value, boolean persistent) {
        mData.putIntArray(key, value, persistent);
        notifyDataChanged(key);
    }

    public void putIntegerArrayList(@Nullable String key, @Nullable ArrayList<Integer> value) {
        putIntegerArrayList(key, value, true);
    }

    public void putIntegerArrayList(@Nullable String key, @Nullable ArrayList<Integer> value,
                                    boolean persistent) {
        mData.putIntegerArrayList(key, value, persistent);
        notifyDataChanged(key);
    }

    public void putLong(@Nullable String key, long value) {
        putLong(key, value, true);
    }

    public void putLong(@Nullable String key, long value, boolean persistent) {
        mData.putLong(key, value, persistent);
        notifyDataChanged(key);
    }

    public void putLongArray(@Nullable String key, @Nullable long[] value) {
        putLongArray(key, value, true);
    }

    public void putLongArray(@Nullable String key, @Nullable long[] value, boolean persistent) {
        mData.putLongArray(key, value, persistent);
        notifyDataChanged(key);
    }

    public void putParcelable(@Nullable String key, @Nullable Parcelable value) {
        putParcelable(key, value, true);
    }

    public void putParcelable(@Nullable String key, @Nullable Parcelable value, boolean persistent) {
        mData.putParcelable(key, value, persistent);
        notifyDataChanged(key);
    }

    public void putParcelableArray(@Nullable String key, @Nullable Parcelable[] value) {
        putParcelableArray(key, value, true);
    }

    public void putParcelableArray(@Nullable String key, @Nullable Parcelable[] value,
                                   boolean persistent) {
        mData.putParcelableArray(key, value, persistent);
        notifyDataChanged(key);
    }

    public void putParcelableArrayList(@Nullable String key,
                                       @Nullable ArrayList<? extends Parcelable> value) {
        putParcelableArrayList(key, value, true);
    }

    public void putParcelableArrayList(@Nullable String key,
                                       @Nullable ArrayList<? extends Parcelable> value, boolean persistent) {
        mData.putParcelableArrayList(key, value, persistent);
        notifyDataChanged(key);
    }

    public void putSerializable(@Nullable String key, @Nullable Serializable value) {
        putSerializable(key, value, true);
    }

    public void putSerializable(@Nullable String key, @Nullable Serializable value, boolean persistent) {
        mData.putSerializable(key, value, persistent);
        notifyDataChanged(key);
    }

    public void putShort(@Nullable String key, short value) {
        putShort(key, value, true);
    }

    public void putShort(@Nullable String key, short value, boolean persistent) {
        mData.putShort(key, value, persistent);
        notifyDataChanged(key);
    }

    public void putShortArray(@Nullable String key, @Nullable short[] value) {
        putShortArray(key, value, true);
    }

    public void putShortArray(@Nullable String key, @Nullable short[] value, boolean persistent) {
        mData.putShortArray(key, value, persistent);
        notifyDataChanged(key);
    }

    public void putSparseParcelableArray(@Nullable String key,
                                         @Nullable SparseArray<? extends Parcelable> value) {
        putSparseParcelableArray(key, value, true);
    }

    public void putSparseParcelableArray(@Nullable String key,
                                         @Nullable SparseArray<? extends Parcelable> value, boolean persistent) {
        mData.putSparseParcelableArray(key, value, persistent);
        notifyDataChanged(key);
    }

    public void putString(@Nullable String key, @Nullable String value) {
        putString(key, value, true);
    }

    public void putString(@Nullable String key, @Nullable String value, boolean persistent) {
        mData.putString(key, value, persistent);
        notifyDataChanged(key);
    }

    public void putStringArray(@Nullable String key, @Nullable String[] value) {
        putStringArray(key, value, true);
    }

    public void putStringArray(@Nullable String key, @Nullable String[] value, boolean persistent) {
        mData.putStringArray(key, value, persistent);
        notifyDataChanged(key);
    }

    public void putStringArrayList(@Nullable String key, @Nullable ArrayList<String> value) {
        putStringArrayList(key, value, true);
    }

    public void putStringArrayList(@Nullable String key, @Nullable ArrayList<String> value,
                                   boolean persistent) {
        mData.putStringArrayList(key, value, persistent);
        notifyDataChanged(key);
    }

    /**
     * Forwards to the manager and returns its list unchanged. The list's contents depend on the
     * handlers registered for messageName.
     */
    public ArrayList<Object> queryMessage(@NonNull String messageName, Object message){
        return messageManager.queryMessage(messageName, message);
    }

    /**
     * Both void overloads discard the string the manager returns. The registerMessageHandlerWithId
     * forms return that string to the caller instead.
     */
    public void registerMessageHandler(@NonNull String messageName, @NonNull MessageHandler handler){
        messageManager.registerMessageHandler(messageName, handler);
    }

    public void registerMessageHandler(@NonNull String messageName, @NonNull MessageHandlerWithKey handler){
        messageManager.registerMessageHandler(messageName, handler);
    }

    public String registerMessageHandlerWithId(@NonNull String messageName, @NonNull MessageHandler handler){
        return messageManager.registerMessageHandler(messageName, handler);
    }

    public String registerMessageHandlerWithId(@NonNull String messageName, @NonNull MessageHandlerWithKey handler){
        return messageManager.registerMessageHandler(messageName, handler);
    }

    /**
     * The key is removed before notifying, so any subject for it receives whatever the store now
     * returns for the removed key.
     */
    public void removeData(String key) {
        mData.remove(key);
        notifyDataChanged(key);
    }

    /**
     * A handler can be removed by instance, by message name, or by a key-and-handler pair. Each
     * overload only forwards to the manager.
     */
    public void removeMessageHandler(@NonNull MessageHandler handler){
        messageManager.removeMessageHandler(handler);
    }

    public void removeMessageHandler(@NonNull MessageHandlerWithKey handler){
        messageManager.removeMessageHandler(handler);
    }

    public void removeMessageHandler(@NonNull String messageName){
        messageManager.removeMessageHandler(messageName);
    }

    public void removeMessageHandler(@NonNull String key, @NonNull MessageHandler handler){
        messageManager.removeMessageHandler(key, handler);
    }

    public void removeMessageHandler(@NonNull String key, @NonNull MessageHandlerWithKey handler){
        messageManager.removeMessageHandler(key, handler);
    }
}
