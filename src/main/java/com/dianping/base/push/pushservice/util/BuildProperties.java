/*
 * Reads the system build.prop file under the Android root directory once and answers lookups
 * against the key-value pairs it holds in a single Properties object. The first successful
 * getInstance call loads the file, and later calls return that same object.
 */
package com.dianping.base.push.pushservice.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class BuildProperties {

  private static BuildProperties instance;
  private final Properties properties;

  /**
   * Any failure while opening or parsing, including runtime errors, is rethrown as an IOException
   * that wraps the cause. The stream is closed in finally whether or not loading succeeded.
   */
  private BuildProperties() throws IOException {
      FileInputStream in = null;
      try {
          in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
          properties = new Properties();
          this.properties.load(in);

      } catch (Exception e) {
          throw new IOException(e);
      } finally {
          if (in != null)
              in.close();

      }
  }

  public static BuildProperties getInstance() throws IOException {
      // If construction throws, instance stays null, so the next call tries to read the file
      // again.
      if (instance == null)
          instance = new BuildProperties();

      return instance;
  }

  public String getProperty(String key) {
      return properties.getProperty(key);
  }

  public String getPropertyWithDefault(String key, String defaultValue) {
      return properties.getProperty(key, defaultValue);
  }

  public boolean hasKey(Object key) {
      return properties.containsKey(key);
  }

  public Set<Map.Entry<Object, Object>> getEntrySet() {
      return properties.entrySet();
  }

  public boolean hasValue(Object value) {
      return properties.containsValue(value);
  }

  public boolean isEmpty() {
      return properties.isEmpty();
  }

  public Enumeration getKeys() {
      return properties.keys();
  }

  public Set getKeySet() {
      return properties.keySet();
  }

  public int getSize() {
      return properties.size();
  }

  public Collection getValues() {
      return properties.values();
  }
}
