/*
 * Builds a thumbnail for a SweetStreet record on the IntentService worker thread. It reads the
 * record from the EXTRA_THUMBNAIL extra, decodes the image at the record's path and scales it to a
 * square of 400 dp. It writes the result as a timestamped jpg in the photo directory and saves
 * that path back on the record through SweetStreetOperate. The other overrides only call super.
 */
package com.sankuai.meituan.pai.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.sankuai.meituan.pai.dao.SweetStreet;
import com.sankuai.meituan.pai.dao.SweetStreetOperate;
import com.sankuai.meituan.pai.util.DipAndPxUtils;
import com.sankuai.meituan.pai.util.ImageNewUtils;
import com.sankuai.meituan.pai.util.PhotoUtil;

import java.io.File;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */

public class SaveThumbnailIntentService extends IntentService {

    public SaveThumbnailIntentService() {
        super("SaveThumbnailIntentService");
    }
    public static final String EXTRA_THUMBNAIL = "thumbnail";
    private int thumbnailSize;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The record must be a SweetStreet parcelable under EXTRA_THUMBNAIL; when it is missing,
        // nothing happens.
        SweetStreet sweet = intent.getParcelableExtra(EXTRA_THUMBNAIL);
        if(sweet != null){
            thumbnailSize = DipAndPxUtils.dip2px(getApplicationContext(),400.0F);
            // The millisecond timestamp gives each thumbnail its own file name.
            String filename = "thumbnail"+System.currentTimeMillis()+".jpg";
            Bitmap oldBitmap = BitmapFactory.decodeFile(sweet.getPath());
            // A missing or undecodable source image ends the call, and the record is not updated.
            if(oldBitmap == null){
                return;
            }
            Bitmap newBitmap = ImageNewUtils.zoomBitmap(oldBitmap,thumbnailSize,thumbnailSize);
            String filePath = PhotoUtil.getPhotoDirPath() + File.separator + filename;
            ImageNewUtils.createFileWithByte(ImageNewUtils.Bitmap2Bytes(newBitmap),filePath);
            // Both bitmaps are recycled only after their bytes have been written, because
            // Bitmap2Bytes reads newBitmap.
            oldBitmap.recycle();
            newBitmap.recycle();
            sweet.setThumbnail(filePath);
            // Saves the record with the new thumbnail path.
            SweetStreetOperate.updateSweetWithTime(sweet);
        }
    }

    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
    }

}
