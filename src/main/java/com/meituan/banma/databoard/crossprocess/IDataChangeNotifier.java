package com.meituan.banma.databoard.crossprocess;

import android.content.Context;

/**
 * Carries the board's changes to the app's other processes.
 */
public interface IDataChangeNotifier {
    void init(Context context, IDataChangeListener listener);

    void notifyChange(String key, Object value, boolean changed);
}
