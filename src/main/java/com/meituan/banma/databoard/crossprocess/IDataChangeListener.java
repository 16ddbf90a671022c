package com.meituan.banma.databoard.crossprocess;

/**
 * Told of a value that another process put on the board.
 */
public interface IDataChangeListener {
    void onDataChange(String key, String typeName, boolean inStorage);
}
