/*
 * Wraps one private SharedPreferences file with reads and writes chosen by the value's runtime
 * type. A single Editor is created in the constructor and reused, and every write method calls
 * commit. As a result, each change is written before the method returns.
 */
package com.sankuai.meituan.pai.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreferencesHelper {

	public static final String GUIDE_FILE_NAME = "guide_file_name";
	public static final String GUIDE_HASLOOK_KEY = "guide_haslook_key";
	private FileUploader sInstance;

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	public SharedPreferencesHelper(Context context, String fileName) {
		sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	public void clear() {
		editor.clear();
		editor.commit();
	}

	public boolean contain(String key) {
		return sharedPreferences.contains(key);
	}

	public Map<String, ?> getAll() {
		return sharedPreferences.getAll();
	}

	/**
	 * The default's type chooses the getter; for example, defValue 0 (an Integer) calls getInt. A
	 * null default, or one of any other type, falls back to getString with a null default.
	 */
	public Object getSharedPreference(String key, Object defValue) {
		if (defValue instanceof String) {
			return sharedPreferences.getString(key, (String)defValue);
		} else if (defValue instanceof Integer) {
			return sharedPreferences.getInt(key, (Integer)defValue);
		} else if (defValue instanceof Boolean) {
			return sharedPreferences.getBoolean(key, (Boolean)defValue);
		} else if (defValue instanceof Float) {
			return sharedPreferences.getFloat(key, (Float)defValue);
		} else if (defValue instanceof Long) {
			return sharedPreferences.getLong(key, (Long)defValue);
		}
		return sharedPreferences.getString(key, null);
	}

	/**
	 * Any type outside the five handled ones is stored as its toString(), so it can only be read
	 * back as a String.
	 */
	public void put(String key, Object value) {
		if (value instanceof String) {
			editor.putString(key, (String)value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer)value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean)value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float)value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long)value);
		} else {
			editor.putString(key, value.toString());
		}
		editor.commit();
	}

	public void remove(String key) {
		editor.remove(key);
		editor.commit();
	}
}
