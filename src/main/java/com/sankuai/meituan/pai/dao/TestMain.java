/*
 * Entry point with an empty main; running it does nothing.
 */
package com.sankuai.meituan.pai.dao;

public class TestMain {
    public static void main(String[] args) {
    }
}
