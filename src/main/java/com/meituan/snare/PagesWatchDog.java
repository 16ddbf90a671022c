/*
 * Keeps a text file of recent user actions plus the last resumed activity name, written by a
 * debounced task, and prunes such files when tombstones are attached. scheduleDump stamps
 * lastScheduleTime and queues a run one second later; only the run holding the newest stamp calls
 * dumpPages.
 */
package com.meituan.snare;

import android.os.SystemClock;

import com.meituan.android.common.metricx.helpers.UserActionsProvider;
import com.meituan.android.common.metricx.utils.Logger;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.FileUtils;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PagesWatchDog {

  private static final String TAG = "PagesWatchDog";
  private static final int DELAY_MS = 1000;

  private ScheduledExecutorService executor = Jarvis.c("snare-pages");
  /**
   * Set while dumpPages runs; a run that starts meanwhile returns without writing.
   */
  private volatile boolean dumpInProgress = false;
  private volatile long lastScheduleTime;

  public static PagesWatchDog getInstance() {
    return Inner.INSTANCE;
  }

  private static class Inner {
    private static final PagesWatchDog INSTANCE = new PagesWatchDog();
  }

  private PagesWatchDog() {
  }

  /**
   * Attaches nothing: a file is kept if it matches some tombstone id or if its path contains
   * getPagesPath(null), where dumpPages writes; every other pages file is deleted.
   */
  void attachFilesToTombstones(Tombstone[] tombstones) {
    File[] snarePagesFiles = FileManager.getInstance().getPagesFiles();
    if (snarePagesFiles == null || snarePagesFiles.length <= 0) {
      return;
    }

    for (Tombstone tombstone : tombstones) {
      for (int i = 0; i < snarePagesFiles.length; i++) {
        File file = snarePagesFiles[i];
        if (file != null) {
          if (FileManager.getInstance().isTombstoneFile(tombstone.id, file.getAbsolutePath())) {
            snarePagesFiles[i] = null;
          }
          if (file.getAbsolutePath().contains(FileManager.getInstance().getPagesPath(null))) {
            snarePagesFiles[i] = null;
          }
        }
      }
    }

    for (File file : snarePagesFiles) {
      if (file != null) {
        FileManager.getInstance().deleteFile(file.getAbsolutePath());
      }
    }
  }

  /**
   * A null process name and a missing file both give "", never null.
   */
  public String readPagesFile(String processName) {
    if (null == processName) {
      return "";
    }
    File pagesFile = new File(FileManager.getInstance().getPagesPath(processName));
    if (pagesFile.exists()) {
      return FileUtils.a(pagesFile);
    }
    return "";
  }

  private void dumpPages() throws Exception {
    String filePath = FileManager.getInstance().getPagesPath(null);
    File pagesFile = new File(filePath);
    String action = UserActionsProvider.getInstance().getActions(false) +
            UserActionsProvider.getInstance().getLastResumeActivityName();
    FileUtils.a(pagesFile, action, false);
  }

  public void scheduleDump() {
    // Calls at t=0 and t=400 ms stamp 1000 and 1400; the first run sees 1400 != 1000 and returns,
    // so only the second writes.
    lastScheduleTime = SystemClock.elapsedRealtime() + DELAY_MS;
    final long scheduledTime = lastScheduleTime;
    executor.schedule(new Runnable() {
      @Override
      public void run() {
        if (scheduledTime != lastScheduleTime) {
          return;
        }
        if (dumpInProgress) {
          return;
        }

        dumpInProgress = true;
        try {
          dumpPages();
        } catch (Exception e) {
          Logger.getSnareLogger().e(TAG, e);
        } finally {
          dumpInProgress = false;
        }
      }
    }, DELAY_MS, TimeUnit.MILLISECONDS);
  }
}
