/*
 * Contract for attaching and detaching change listeners per config key, reading every config as
 * one JSON object, and a wildcard key constant "*".
 */
package com.dianping.configservice;

import org.json.JSONObject;

public interface ConfigService {

	public static final String WILDCARD_KEY = "*";

	public void addListener(String key, ConfigChangeListener listener);
	
	public void removeListener(String key, ConfigChangeListener listener);

	public void removeAllListeners();
	
	public JSONObject getAllConfigs();

}
