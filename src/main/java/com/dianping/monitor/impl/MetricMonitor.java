/*
 * Declares a metric reporter: addTag and addValues return a MetricMonitor so calls can be chained,
 * and the remaining methods take a key with float values.
 */
package com.dianping.monitor.impl;

import java.util.List;

public abstract interface MetricMonitor {
  public abstract MetricMonitor addTag(String key, String value);
  
  public abstract MetricMonitor addValues(String key, List<Float> values);
  
  public abstract void send();
  
  public abstract void sendValues(String key, Float... values);
  
  public abstract void appendValues(String key, Float... values);
  
  public abstract void recordValues(String key, Float... values);
}
