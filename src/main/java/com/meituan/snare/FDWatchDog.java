/*
 * Periodically samples this process's open file-descriptor count and, once it reaches a threshold,
 * dumps descriptor details to a file that can later be paired with native tombstones. start
 * schedules one shared loop task on the LoopTaskManager thread, running immediately and then every
 * 20 seconds; execute always returns true, so the loop continues until cancelled.
 * matchTombstoneFiles attaches matching dump files to tombstones and deletes the rest.
 */
package com.meituan.snare;

import android.content.Context;

import com.meituan.android.common.metricx.utils.ProcessUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

class FDWatchDog {

    /**
     * A count of 800 or more triggers a dump on every tick for as long as it stays that high.
     */
    private static final int MAX_FD_COUNT = 800;
    private static final int LOOP_INTERVAL_MS = 20000;
    private static final FDWatchDog INSTANCE = new FDWatchDog();

    private LoopTaskManager.LoopTask loopTask;

    private FDWatchDog() {
    }

    static FDWatchDog getInstance() {
        return INSTANCE;
    }

    void start(Context context, final SnareConfig config) {
        // The anonymous task is created only once, so repeated start calls hand the same key to
        // LoopTaskManager.
        if (loopTask == null) {
            loopTask = new LoopTaskManager.LoopTask() {
                @Override
                public boolean execute() {
                    int pid = android.os.Process.myPid();
                    int fdCount = ProcessUtil.getFdCount(pid);
                    if (fdCount >= MAX_FD_COUNT) {
                        writeFdInfo();
                    }
                    return true;
                }
            };
        }
        LoopTaskManager.getInstance().schedule(LOOP_INTERVAL_MS, loopTask);
    }

    private void writeFdInfo() {
        BufferedWriter bw = null;
        try {
            // FileWriter without append mode truncates any existing file at this path; every
            // failure here is silently ignored.
            File fdFile = new File(FileManager.getInstance().getFdFilePath());
            FileWriter fileWriter = new FileWriter(fdFile);
            bw = new BufferedWriter(fileWriter);
            bw.write(Utils.getFdInfo(android.os.Process.myPid()));
            bw.flush();
        } catch (Throwable t) {
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (Throwable t) {
                }
            }
        }
    }

    void matchTombstoneFiles(Tombstone[] tombstones) {
        File[] fdDir = FileManager.getInstance().listFdFiles();
        if (fdDir != null && fdDir.length > 0) {
            // Each tombstone takes the first unclaimed dump whose path FileManager matches to its
            // id; nulling the slot means a file goes to at most one tombstone.
            for (Tombstone tombstone : tombstones) {
                for (int i = 0; i < fdDir.length; i++) {
                    File reasonFile = fdDir[i];
                    if (reasonFile != null && FileManager.getInstance().isMatchedFile(tombstone.id, reasonFile.getAbsolutePath())) {
                        File targetFile = reasonFile;
                        tombstone.setFdFile(targetFile);
                        //目标匹配成功，把相应元素设置为null，避免删除文件
                        fdDir[i] = null;
                        break;
                    }
                }
            }
            // Every dump no tombstone claimed is deleted; with a null or empty listing nothing is
            // touched.
            for (File reasonFile : fdDir) {
                if (reasonFile != null) {
                    FileManager.getInstance().deleteFile(reasonFile.getAbsolutePath());
                }
            }
        }
    }
}
