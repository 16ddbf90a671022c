// Stand-in for the archive library's DecodingFactory (com.dianping.archive): makes the instance
// for a record's class hash and the arrays that hold them.
package com.dianping.archive;

public interface DecodingFactory<T> {

    T[] createArray(int size);

    T createInstance(int classHash);
}
