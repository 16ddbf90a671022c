/*
 * Pairs an interface address with the number of times it was reported; it is a plain holder that
 * only its constructor sets.
 */
package com.meituan.banma.shadow.bean.collect;

public class NetworkInterface {
    public String api; //接口地址
    public long count; //上报次数

    public NetworkInterface(String api, long count) {
        this.api = api;
        this.count = count;
    }
}
