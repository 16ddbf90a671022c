package com.meituan.poi.camera.ui;

import com.meituan.android.edfu.cardscanner.ScannerContext;
import com.sankuai.meituan.pai.camera.CameraNewActivity;
import com.sankuai.meituan.pai.camera.scanstreet.ScanStreetConfig;

/**
 * The street scan: each shot becomes a photo row of the street task (the next in order, at the
 * current location, with the street's name), as the street camera records its photos, and its
 * thumbnail is made.
 */
public class StreetScanProcessor extends ScanProcessor {
    private final ScanStreetConfig config;

    public StreetScanProcessor(CameraCallback callback, ScanStreetConfig config) {
        super(callback);
        this.config = config;
    }

    @Override
    protected void onShot(String path) {
        CameraNewActivity.recordPhoto(ScannerContext.context, config.getTaskId(), config.getStreetName(), path);
    }
}
