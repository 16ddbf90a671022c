/*
 * Holds flags, limits and directory strings read by the Snare watchdogs; in the code shown,
 * StderrWatchDog reads stderrWatchEnabled to decide whether to redirect and check stderr at all.
 */
package com.meituan.snare;

/**
 * Snare 配置类，各设置方法返回自身以便链式调用。
 */
public class SnareConfig {

  /**
   * Defaults: the memory, thread and pages watches and the auto-upload, tombstone and log switches
   * start on; hprof, fd, verbose, stderr, jvm, thread-dump and memory-dump start off.
   */
  boolean memoryWatchEnabled = true;
  boolean threadWatchEnabled = true;
  boolean pagesWatchEnabled = true;
  boolean hprofEnabled = false;
  boolean fdWatchEnabled = false;
  boolean autoUploadEnabled = true;
  /**
   * Numeric limits are stored as given with no range check, so zero or negative values reach
   * whatever reads them.
   */
  int maxStackDepth = 200;
  boolean tombstoneEnabled = true;
  boolean logEnabled = true;
  boolean verboseEnabled = false;
  int maxFileCount = 20;
  boolean stderrWatchEnabled = false;
  boolean jvmWatchEnabled = false;
  boolean threadDumpEnabled = false;
  boolean memoryDumpEnabled = false;
  /**
   * Directory strings default to empty, and each setter maps null to empty, so the getters never
   * return null.
   */
  String tombstoneDir = "";
  String hprofDir = "";
  String stderrDir = "";

  public SnareConfig enableMemoryWatch() {
    this.memoryWatchEnabled = true;
    return this;
  }

  public SnareConfig disableMemoryWatch() {
    this.memoryWatchEnabled = false;
    return this;
  }

  public SnareConfig enableThreadWatch() {
    this.threadWatchEnabled = true;
    return this;
  }

  public SnareConfig disableThreadWatch() {
    this.threadWatchEnabled = false;
    return this;
  }

  public SnareConfig enablePagesWatch() {
    this.pagesWatchEnabled = true;
    return this;
  }

  public SnareConfig disablePagesWatch() {
    this.pagesWatchEnabled = false;
    return this;
  }

  public SnareConfig enableHprof() {
    this.hprofEnabled = true;
    return this;
  }

  public SnareConfig disableHprof() {
    this.hprofEnabled = false;
    return this;
  }

  public SnareConfig enableFdWatch() {
    this.fdWatchEnabled = true;
    return this;
  }

  public SnareConfig disableFdWatch() {
    this.fdWatchEnabled = false;
    return this;
  }

  public SnareConfig setAutoUploadEnabled(boolean autoUpload) {
    this.autoUploadEnabled = autoUpload;
    return this;
  }

  public SnareConfig setMaxStackDepth(int maxStackDepth) {
    this.maxStackDepth = maxStackDepth;
    return this;
  }

  public SnareConfig setTombstoneEnabled(boolean tombstoneEnabled) {
    this.tombstoneEnabled = tombstoneEnabled;
    return this;
  }

  public SnareConfig setLogEnabled(boolean logEnabled) {
    this.logEnabled = logEnabled;
    return this;
  }

  public SnareConfig setVerboseEnabled(boolean verboseEnabled) {
    this.verboseEnabled = verboseEnabled;
    return this;
  }

  public SnareConfig setMaxFileCount(int maxFileCount) {
    this.maxFileCount = maxFileCount;
    return this;
  }

  /**
   * The stderr, jvm, thread-dump and memory-dump flags can only be switched on here; no method in
   * this class turns them off.
   */
  public SnareConfig enableStderrWatch() {
    this.stderrWatchEnabled = true;
    return this;
  }

  public SnareConfig enableJvmWatch() {
    this.jvmWatchEnabled = true;
    return this;
  }

  public SnareConfig enableThreadDump() {
    this.threadDumpEnabled = true;
    return this;
  }

  public SnareConfig enableMemoryDump() {
    this.memoryDumpEnabled = true;
    return this;
  }

  @Deprecated
  public SnareConfig setTombstoneDir(String tombstoneDir) {
    this.tombstoneDir = tombstoneDir == null ? "" : tombstoneDir;
    return this;
  }

  @Deprecated
  public SnareConfig setHprofDir(String hprofDir) {
    this.hprofDir = hprofDir == null ? "" : hprofDir;
    return this;
  }

  @Deprecated
  public SnareConfig setStderrDir(String stderrDir) {
    this.stderrDir = stderrDir == null ? "" : stderrDir;
    return this;
  }

  public String getHprofDir() {
    return hprofDir;
  }

  public String getStderrDir() {
    return stderrDir;
  }

  public String getTombstoneDir() {
    return tombstoneDir;
  }

  /**
   * Accepts any argument, leaves the config unchanged, and returns this so chained calls keep
   * working.
   */
  @Deprecated
  public SnareConfig ignoreLegacyDir(String dir) {
    // nothing to do
    return this;
  }
}
