package com.sankuai.meituan.pai.findstore;

/**
 * The store search that the package task's failure page holds. That page declares one and calls
 * nothing on it, so it has no members yet.
 */
public class StoreSearcher {
}
