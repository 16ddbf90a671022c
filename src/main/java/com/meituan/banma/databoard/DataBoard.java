/*
 * Process-wide facade over StorageBoard for typed key-value data that callers read, write and
 * observe. A lazily created singleton forwards every read, write and observation to StorageBoard,
 * while static state keeps the cross-process flag, the change notifier and an optional
 * DataboardConfig used for reporting. The init methods hand a Context to StorageBoard and decide
 * whether the notifier is started. In cross-process mode put broadcasts each change, and changes
 * arriving from other processes are fed back into local observables through dispatchChange.
 */
package com.meituan.banma.databoard;

import android.content.Context;

import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.banma.databoard.crossprocess.BroadCastDataChange;
import com.meituan.banma.databoard.crossprocess.IDataChangeListener;
import com.meituan.banma.databoard.crossprocess.IDataChangeNotifier;
import com.meituan.banma.databoard.storage.StorageBoard;

import java.util.Map;

import rx.Observable;
import rx.subjects.Subject;

public class DataBoard {

    private static final String logTag = "DataBoard";

    /**
     * Set only by the init methods; while false, put sends no broadcast.
     */
    private static boolean crossProcessEnabled;
    private static IDataChangeNotifier notifier = new BroadCastDataChange();
    /**
     * Stays null unless initWithConfig was called; CipsMonitor checks for null before reporting.
     */
    private static DataboardConfig config;
    /**
     * Registered with the notifier only in cross-process mode; forwards remote changes to
     * dispatchChange.
     */
    private static IDataChangeListener changeListener = new IDataChangeListener() {
        @Override
        public void onDataChange(String key, String typeName, boolean inStorage) {
            getInstance().dispatchChange(key, typeName, inStorage);
        }
    };

    private DataBoard() {
    }

    public static DataBoard getInstance() {
        return DataBoardHolder.instance;
    }

    public static void init(Context context) {
        initWithCrossProcess(context, false);
    }
    public static void initWithConfig(Context context, boolean crossProcess, DataboardConfig dataBoard) {
        config = dataBoard;
        initWithCrossProcess(context, crossProcess);
    }

    public static void initWithCrossProcess(Context context, boolean crossProcess) {
        StorageBoard.getInstance().init(context);
        crossProcessEnabled = crossProcess;
        if (crossProcessEnabled) {
            notifier.init(context, changeListener);
        } else {
            LogUtils.verbose(logTag, "CrossProcess is not allowed, will not notify cross processes");
        }
    }

    public boolean isEmpty() {
        return StorageBoard.getInstance().isEmpty();
    }

    public Observable observeKey(String key) {
        return StorageBoard.getInstance().observeKey(key);
    }

    public Observable observeKeyInProcess(String key) {
        return StorageBoard.getInstance().observeKeyInProcess(key);
    }

    public String getString(String key, String defaultVar) {
        return StorageBoard.getInstance().getString(key, defaultVar);
    }

    public int getInt(String key, int defaultVar) {
        return StorageBoard.getInstance().getInt(key, defaultVar);
    }

    public long getLong(String key, long defaultVar) {
        return StorageBoard.getInstance().getLong(key, defaultVar);
    }

    public float getFloat(String key, float defaultVar) {
        return StorageBoard.getInstance().getFloat(key, defaultVar);
    }

    public boolean getBoolean(String key, boolean defaultVar) {
        return StorageBoard.getInstance().getBoolean(key, defaultVar);
    }

    public double getDouble(String key, double defaultVar) {
        return StorageBoard.getInstance().getDouble(key, defaultVar);
    }

    public void put(String key, Object value) {
        // inStorage is computed before the write, so it describes the key as it was before this
        // put and travels with the broadcast.
        boolean inStorage = StorageBoard.getInstance().isInStorage(key, value);
        StorageBoard.getInstance().put(key, value);

        if (crossProcessEnabled) {
            notifier.notifyChange(key, value, inStorage);
        }
    }
    /**
     * Same local write as put but never broadcasts; the switches, migration markers and mirrored
     * values use it.
     */
    public void putWithoutStorage(String key, Object value) {
        StorageBoard.getInstance().put(key, value);
    }

    public boolean hasValue(String key) {
        return StorageBoard.getInstance().hasValue(key);
    }

    public Map<String, ?> getAll() {
        return StorageBoard.getInstance().getAll();
    }

    public void remove(String key) {
        StorageBoard.getInstance().remove(key);
    }

    public boolean containsKey(String key) {
        return StorageBoard.getInstance().containsKey(key);
    }

    /**
     * Re-reads the value from local storage by its type name and pushes it to the key's observers.
     * For example, type "Long" reads getLong(key, 0L), a missing key yields that default, and any
     * unknown name is read as a String. The observables are cast to Subject, and the in-process
     * stream gets the value only when inStorage is true.
     */
    private void dispatchChange(String key, String type, boolean inStorage) {
        Object value;
        switch (type) {
            case "Integer":
                value = getInt(key, 0);
                break;
            case "Long":
                value = getLong(key, 0L);
                break;
            case "Float":
                value = getFloat(key, 0F);
                break;
            case "Boolean":
                value = getBoolean(key, false);
                break;
            case "Double":
                value = getDouble(key, 0);
                break;
            case "String":
            default:
                value = getString(key, "");
        }

        ((Subject) observeKey(key)).onNext(value);
        if (inStorage) {
            ((Subject) observeKeyInProcess(key)).onNext(value);
        }
    }

    public static DataboardConfig getConfig() {
        return config;
    }

    private static class DataBoardHolder {
        private static DataBoard instance = new DataBoard();
    }
}
