/*
 * Reporting contract for two kinds of event, normal and smell, each keyed by business, module and
 * type. The overloads add a description, a log text and a long weight.
 */
package com.meituan.android.common.sniffer;

public abstract interface ISniffer
{
  public abstract void normal(String business, String module, String type);
  
  public abstract void normal(String business, String module, String type, long weight);
  
  public abstract void smell(String business, String module, String type);
  
  public abstract void smell(String business, String module, String type, String description);
  
  public abstract void smell(String business, String module, String type, String description, String log);
  
  public abstract void smell(String business, String module, String type, String description, String log, long weight);
}
