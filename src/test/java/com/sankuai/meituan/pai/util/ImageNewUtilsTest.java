/*
 * Checks ImageNewUtils.setCompressImage on a real JPEG in the cache folder and on a path with no
 * file. For the real photo, the returned ImageFileInfo points at a new file whose name is a
 * 40-character prefix followed by .jpg.pai.jpg. Its hash equals the Base64 of the MD5 of that
 * file's bytes, its URL is empty, and the source file is gone. For the missing path, both path and
 * hash come back as empty strings.
 */
package com.sankuai.meituan.pai.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;

/**
 * A photo is readied for upload: compressed into a file named by the SHA-1 of its content, with the
 * Base64 MD5 of that file as its hash; the original is removed. A missing photo gives empty fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.util.image")
public class ImageNewUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPhotoIsCompressedNamedByItsContentAndHashed() throws Exception {
        File photo = new File(app.getCacheDir(), "shot.jpg");
        // A 640x480 solid red bitmap saved as JPEG at quality 90 gives the compressor real image
        // data to decode.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        ImageFileInfo info = ImageNewUtils.setCompressImage(app, photo.getPath());

        File compressed = new File(info.getPath());
        assertTrue(compressed.isFile());
        // The original is removed once the compressed copy exists.
        assertFalse(photo.exists());
        assertTrue(info.getPath().endsWith(".jpg.pai.jpg"));
        // Stripping the 12-character suffix leaves the name prefix; a SHA-1 written in hex is 40
        // characters long.
        String sha1 = compressed.getName().substring(0, compressed.getName().length() - ".jpg.pai.jpg".length());
        assertEquals(40, sha1.length());
        // The hash is recomputed from the compressed file, since the original has been deleted by
        // now.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(java.nio.file.Files.readAllBytes(compressed.toPath()));
        assertEquals(java.util.Base64.getEncoder().encodeToString(md5), info.getHash());
        assertEquals("", info.getUrl());
    }

    @Test
    public void aMissingPhotoGivesEmptyFields() {
        // The path names a file that was never written, so nothing can be compressed.
        ImageFileInfo info = ImageNewUtils.setCompressImage(app, new File(app.getCacheDir(), "gone.jpg").getPath());
        assertEquals("", info.getPath());
        assertEquals("", info.getHash());
    }
}
