/*
 * Redirects stderr to a file through NativeCrashHandler and, every 30 seconds, redirects it again
 * once the file passes 50 KB; stop cancels the check and restores stderr. start, with
 * stderrWatchEnabled set, must come first: it stores the config and path that scheduleCheck, the
 * loop and stop depend on.
 */
package com.meituan.snare;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Stderr 监测器：将 stderr 重定向到文件，文件过大时重新重定向。
 */
class StderrWatchDog {

  private static final int CHECK_INTERVAL_MS = 30 * 1000;
  /**
   * 50 * 1024 = 51200 bytes; a file of exactly that size is not yet too large.
   */
  private static final int MAX_STDERR_SIZE_BYTES = 50 * 1024;

  private static final StderrWatchDog INSTANCE = new
      StderrWatchDog();

  private SnareConfig config;
  private LoopTaskManager.LoopTask loopTask;
  private String stderrPath;

  private StderrWatchDog() {
  }

  static StderrWatchDog getInstance() {
    return INSTANCE;
  }

  void start(Context context, SnareConfig config) {
    if (!config.stderrWatchEnabled) {
      return;
    }

    this.config = config;

    stderrPath = FileManager.getInstance().getStderrPath();

    scheduleCheck();
  }

  void stop() {
    if (config == null || !config.stderrWatchEnabled) {
      return;
    }

    if (loopTask != null) {
      LoopTaskManager.getInstance().cancel(loopTask);
    }

    restoreStderr();
  }

  void scheduleCheck() {
    if (config == null || !config.stderrWatchEnabled) {
      return;
    }

    if (TextUtils.isEmpty(stderrPath)) {
      return;
    }

    // A failed redirect (negative result) returns before scheduling, so no size check ever runs
    // for it.
    if (redirectStderr(stderrPath) < 0) {
      return;
    }

    if (loopTask == null) {
      loopTask = new LoopTaskManager.LoopTask() {
        @Override
        public boolean execute() {
          if (isStderrTooLarge()) {
            // Rotation restores stderr and redirects it to the same path again; execute returns
            // false if either step fails.
            return rotateStderr();
          }
          return true;
        }
      };
    }
    LoopTaskManager.getInstance().schedule(CHECK_INTERVAL_MS, loopTask);
  }

  private boolean isStderrTooLarge() {
    File stderrFile = new File(stderrPath);
    if (stderrFile.exists()) {
      return stderrFile.length() > MAX_STDERR_SIZE_BYTES;
    }

    return false;
  }

  private boolean rotateStderr() {
    if (restoreStderr() < 0) {
      return false;
    }

    return redirectStderr(stderrPath) >= 0;
  }

  /**
   * Both native calls are synchronized so a rotation from the loop and a restore from stop don't
   * interleave; any Throwable becomes -1.
   */
  private synchronized int redirectStderr(String filePath) {
    try {
      return NativeCrashHandler.redirectStderrJava(filePath);
    } catch (Throwable ignored) {
      //ignored
    }
    return -1;
  }

  private synchronized int restoreStderr() {
    try {
      return NativeCrashHandler.restoreStderrJava();
    } catch (Throwable ignored) {
      //ignored
    }
    return -1;
  }

  /**
   * At most one stderr file per tombstone, each file used once; unmatched files are deleted.
   */
  void attachFilesToTombstones(Tombstone[] tombstones) {
    File[] snareStderrFiles = FileManager.getInstance().getStderrFiles();
    if (snareStderrFiles == null || snareStderrFiles.length <= 0) {
      return;
    }

    for (Tombstone tombstone : tombstones) {
      for (int i = 0; i < snareStderrFiles.length; i++) {
        File file = snareStderrFiles[i];
        if (file != null && FileManager.getInstance().isTombstoneFile(tombstone.id, file.getAbsolutePath())) {
          tombstone.addStderrFile(file);
          snareStderrFiles[i] = null;
          break;
        }
      }
    }

    for (File file : snareStderrFiles) {
      if (file != null) {
        FileManager.getInstance().deleteFile(file.getAbsolutePath());
      }
    }
  }
}
