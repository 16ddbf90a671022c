package com.sankuai.meituan.pai.camera.mmp.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The camera page's worker: rotating, saving and answering for each shot run here, one after
 * another, off the main thread.
 */
public final class CameraExecutor {
    private static final CameraExecutor INSTANCE = new CameraExecutor();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private CameraExecutor() {
    }

    public static CameraExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
