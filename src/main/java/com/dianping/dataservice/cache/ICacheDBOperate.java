/*
 * Declares the storage operations a key-indexed cache needs: each entry has a string key, a byte
 * payload, a long timestamp and raw header text, with lookup, insert, update, delete by key or by
 * age, timestamp queries and a row count.
 */
package com.dianping.dataservice.cache;

import com.dianping.dataservice.cache.impl.Cache;

public interface ICacheDBOperate {

    public int deleteBefore(long timestamp);

    public Cache getEntry(String key);

    public int updateEntry(String key, byte[] buffer, long timestamp, String rawHeaders);

    public boolean insertEntry(String key, byte[] buffer, long timestamp, String rawHeaders);

    public long getTime(String key);

    public long getTimeByRank(int rank);

    public boolean touch(String key, long timestamp);

    public boolean removeEntry(String key);

    public void clearAll();

    public int getCount();
}
