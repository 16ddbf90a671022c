/*
 * Checks how PhotoInfo maps to and from CommitPhotoInfo: a commit's photo_url is taken from the
 * local path, not from url, and on the way back photo_url lands in url with path left as "".
 */
package com.sankuai.meituan.pai.model.datarequest.commit.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoInfoTest {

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
        // A null commit maps back to null rather than to an empty PhotoInfo.
        assertEquals(null, PhotoInfo.fromCommitPhotoInfo(null));
    }
}
