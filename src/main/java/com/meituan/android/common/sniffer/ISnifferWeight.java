/*
 * Only the weighted forms of normal and smell, matching the fullest ISniffer overloads.
 */
package com.meituan.android.common.sniffer;

public abstract interface ISnifferWeight
{
  public abstract void normal(String business, String module, String type, long weight);
  
  public abstract void smell(String business, String module, String type, String description, String log, long weight);
}
