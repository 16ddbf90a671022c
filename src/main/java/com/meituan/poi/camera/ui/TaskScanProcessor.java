package com.meituan.poi.camera.ui;

/**
 * The task camera's scan of a poi: the shot is stored under the poi's id (poi_ID_TIME.jpg).
 */
public class TaskScanProcessor extends ScanProcessor {
    private final String poiId;

    public TaskScanProcessor(CameraCallback callback, String poiId) {
        super(callback);
        this.poiId = poiId;
    }

    @Override
    protected String fileName(long time) {
        return "poi_" + poiId + "_" + time;
    }
}
