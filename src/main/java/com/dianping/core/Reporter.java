/*
 * Contract for reporting a crash of a given thread together with a schema string.
 */
package com.dianping.core;

public interface Reporter {

    void reportCrash(Thread thread, String schema);

}
