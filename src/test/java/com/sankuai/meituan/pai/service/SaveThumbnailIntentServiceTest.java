/*
 * Writes a 2000 by 1500 blue JPEG to the cache directory and stores a SweetStreet record for task
 * 41 that points at it. It reads that record back and runs SaveThumbnailIntentService
 * synchronously on an intent carrying the record. Reading the latest record for task 41 again must
 * then give a thumbnail path that differs from the photo's path and names a non-empty file.
 */
package com.sankuai.meituan.pai.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sankuai.meituan.pai.dao.SweetStreet;
import com.sankuai.meituan.pai.dao.SweetStreetOperate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A street photo just taken gets its thumbnail: a smaller copy on disk, which the stored record
 * then points at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.service.thumb")
public class SaveThumbnailIntentServiceTest {

    @Test
    public void theThumbnailIsWrittenAndTheRecordPointsAtIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "street.jpg");
        Bitmap bitmap = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // try-with-resources closes the stream, so the whole JPEG is on disk before the
            // service reads it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SweetStreet street = new SweetStreet();
        street.setTaskid(41);
        street.setPath(photo.getPath());
        street.setNotFrontImage(-1);
        SweetStreetOperate.insertStreet(street);
        // The record passed to the service is the one read back from storage, not the object built
        // above.
        street = SweetStreetOperate.queryLastStreet(41);

        Intent intent = new Intent(app, SaveThumbnailIntentService.class);
        intent.putExtra(SaveThumbnailIntentService.EXTRA_THUMBNAIL, street);
        // onHandleIntent runs on the test thread, so the record is updated before the query below.
        Robolectric.buildIntentService(SaveThumbnailIntentService.class, intent).create().get().onHandleIntent(intent);

        String thumbnail = SweetStreetOperate.queryLastStreet(41).getThumbnail();
        assertNotNull(thumbnail);
        assertTrue(new File(thumbnail).length() > 0);
        // A path different from the photo's shows that a separate file was written.
        assertTrue(!thumbnail.equals(photo.getPath()));
    }
}
