package com.sankuai.meituan.pai.model.datarequest.commit.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoInfoTest {

    /** A saved photo goes into a screen's bundle as a parcel and comes back whole. */
    @Test
    public void aSavedPhotoSurvivesTheParcel() {
        SavePhotoInfo saved = new SavePhotoInfo();
        saved.setType(PhotoInfo.PHOTO_TYPE_NEW_FACADE);
        saved.setPath("/sdcard/p.jpg");
        saved.setHash("h1");
        PhotoInfo info = PhotoInfo.fromSavePhotoInfo(saved);

        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PhotoInfo back = PhotoInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(PhotoInfo.PHOTO_TYPE_NEW_FACADE, back.getType());
        assertEquals("/sdcard/p.jpg", back.getPath());
        assertEquals("h1", back.getHash());
        assertEquals("", back.getUrl());
    }

    @Test
    public void aCommitCarriesTheLocalPathAsItsPhotoAddress() {
        PhotoInfo info = new PhotoInfo();
        info.setType(3);
        info.setPath("/sdcard/q.jpg");
        info.setUrl("http://ignored");
        CommitPhotoInfo commit = info.toCommitPhotoInfo();
        assertEquals("/sdcard/q.jpg", commit.getPhoto_url());

        PhotoInfo fromServer = PhotoInfo.fromCommitPhotoInfo(commit);
        assertEquals("/sdcard/q.jpg", fromServer.getUrl());
        assertEquals("", fromServer.getPath());
        assertEquals(null, PhotoInfo.fromCommitPhotoInfo(null));
    }
}
