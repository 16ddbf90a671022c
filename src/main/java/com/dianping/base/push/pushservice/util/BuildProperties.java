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

/**
 * Read-only view of build.prop in the system root directory, loaded once and then served from
 * memory.
 */
public class BuildProperties {

  private static BuildProperties instance;
  private final Properties properties;

  private BuildProperties() throws IOException {
      FileInputStream localFileInputStream = null;
      Exception localException;
      try {
          localFileInputStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
          Properties localProperties = new Properties();
          properties = localProperties;
          this.properties.load(localFileInputStream);

      } catch (Exception localException1) {
          localException = localException1;
          // Any load failure, including a missing or unreadable file, reaches the caller as an
          // IOException wrapping the cause.
          throw new IOException(localException);
      } finally {
          if (localFileInputStream != null)
              localFileInputStream.close();

      }
  }

  /**
   * A failed load throws and leaves instance null, so a later call tries to read the file again.
   */
  public static BuildProperties getInstance() throws IOException {
      if (instance == null)
          instance = new BuildProperties();

      return instance;
  }

  public String getProperty(String key) {
      Properties properties = this.properties;
      // Returns null when the key is absent.
      return properties.getProperty(key);
  }

  public String getPropertyWithDefault(String key, String defaultValue) {
      Properties properties = this.properties;
      return properties.getProperty(key, defaultValue);
  }

  public boolean hasKey(Object key) {
      Properties properties = this.properties;
      return properties.containsKey(key);
  }

  /**
   * The entry, key and value collections are live views of the loaded Properties, so changes made
   * through them show up in later lookups.
   */
  public Set<Map.Entry<Object, Object>> getEntrySet() {
      Properties properties = this.properties;
      return properties.entrySet();
  }

  public boolean hasValue(Object value) {
      Properties properties = this.properties;
      return properties.containsValue(value);
  }

  public boolean isEmpty() {
      Properties properties = this.properties;
      return properties.isEmpty();
  }

  public Enumeration getKeys() {
      Properties properties = this.properties;
      return properties.keys();
  }

  public Set getKeySet() {
      Properties properties = this.properties;
      return properties.keySet();
  }

  public int getSize() {
      Properties properties = this.properties;
      return properties.size();
  }

  public Collection getValues() {
      Properties properties = this.properties;
      return properties.values();
  }
}
