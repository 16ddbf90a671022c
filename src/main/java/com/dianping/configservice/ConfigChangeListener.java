/*
 * Callback that receives a config key together with its previous and new value.
 */
package com.dianping.configservice;

public interface ConfigChangeListener {

	public void onConfigChanged(String key, Object oldValue, Object newValue);
}
