package com.meituan.poi.camera.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.meituan.android.edfu.cardscanner.ScannerContext;
import com.sankuai.meituan.pai.camera.scanstreet.ScanStreetConfig;
import com.sankuai.meituan.pai.dao.SweetStreet;
import com.sankuai.meituan.pai.dao.SweetStreetOperate;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.service.SaveThumbnailIntentService;

import java.util.List;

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
        Context context = ScannerContext.context;
        Location location = RealTimeLocation.getInstance(context).getLocation();
        List<SweetStreet> photos = SweetStreetOperate.queryLove(config.getTaskId());
        long order = 0;
        if (photos != null && photos.size() > 0) {
            order = photos.get(photos.size() - 1).getOrder() + 1;
        }
        SweetStreet photo = new SweetStreet();
        photo.setTaskid(config.getTaskId());
        photo.setNotFrontImage(-1);
        photo.setLat(location.getLatitude());
        photo.setLng(location.getLongitude());
        photo.setTime(System.currentTimeMillis());
        photo.setPath(path);
        photo.setOrder(order);
        photo.setStreetName(config.getStreetName());
        photo.setPoiName("");
        SweetStreetOperate.insertStreet(photo);

        Intent intent = new Intent(context, SaveThumbnailIntentService.class);
        intent.putExtra("thumbnail", photo);
        context.startService(intent);
    }
}
