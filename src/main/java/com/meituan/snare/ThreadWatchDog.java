/*
 * Every 20 seconds counts the threads of the current process and, at 300 or more, writes the
 * stacks from Utils.getThreadStacks to the thread dump path; attachFilesToTombstones later pairs
 * such files with tombstones and deletes the rest.
 */
package com.meituan.snare;

import android.content.Context;

import com.meituan.android.common.metricx.utils.ProcessUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * Snare 线程监测器，线程数较多时 dump 线程堆栈。
 */
class ThreadWatchDog {

  private static final int MAX_THREAD_COUNT = 300;
  private static final int CHECK_INTERVAL_MS = 20 * 1000;

  private static final ThreadWatchDog INSTANCE = new ThreadWatchDog();

  private LoopTaskManager.LoopTask loopTask;

  private ThreadWatchDog() {
  }

  static ThreadWatchDog getInstance() {
    return INSTANCE;
  }

  void start(final Context context, final SnareConfig config) {
    // The task is built once and reused; it returns true on every run, whether or not a dump was
    // written.
    if (loopTask == null) {
      loopTask = new LoopTaskManager.LoopTask() {
        @Override
        public boolean execute() {
          if (ProcessUtil.getThreadCount(android.os.Process.myPid()) >= MAX_THREAD_COUNT) {
            dumpThreads();
          }
          return true;
        }
      };
    }

    LoopTaskManager.getInstance().schedule(CHECK_INTERVAL_MS, loopTask);
  }

  /**
   * Opens the path without append, so an existing file there is replaced; passes 300 and 600
   * (twice the limit) to getThreadStacks, and any failure is swallowed.
   */
  private void dumpThreads() {
    BufferedWriter out = null;
    try {
      File result = new File(FileManager.getInstance().getThreadDumpPath());
      out = new BufferedWriter(new FileWriter(result));
      String data = Utils.getThreadStacks(android.os.Process.myPid(), MAX_THREAD_COUNT, MAX_THREAD_COUNT * 2, true);
      out.write(data);
      out.flush();
    } catch (Throwable throwable) {
      //ignored
    } finally {
      try {
        if (out != null) {
          out.close();
        }
      } catch (Throwable throwable) {
        //ignored
      }
    }
  }

  /**
   * At most one thread file per tombstone, each file used once; unmatched files, or all of them
   * when tombstones is empty, are deleted.
   */
  void attachFilesToTombstones(Tombstone[] tombstones) {
    File[] snareThreadFiles = FileManager.getInstance().getThreadFiles();
    if (snareThreadFiles == null || snareThreadFiles.length <= 0) {
      return;
    }

    for (Tombstone tombstone : tombstones) {
      for (int i = 0; i < snareThreadFiles.length; i++) {
        File file = snareThreadFiles[i];
        if (file != null && FileManager.getInstance().isTombstoneFile(tombstone.id, file.getAbsolutePath())) {
          tombstone.addThreadFile(file);
          snareThreadFiles[i] = null;
          break;
        }
      }
    }

    for (File file : snareThreadFiles) {
      if (file != null) {
        FileManager.getInstance().deleteFile(file.getAbsolutePath());
      }
    }
  }
}
