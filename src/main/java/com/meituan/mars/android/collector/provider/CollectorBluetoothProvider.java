/*
 * Empty class with no fields or methods.
 */
package com.meituan.mars.android.collector.provider;

public class CollectorBluetoothProvider {
}
