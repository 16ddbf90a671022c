package com.meituan.android.common.kitefly.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class FileCountLimitedDiscCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Past seven files the least recently used one is deleted; a get counts as a use. */
    @Test
    public void keepsTheSevenLastUsedFiles() throws Exception {
        File dir = folder.newFolder("logs");
        FileCountLimitedDiscCache cache = new FileCountLimitedDiscCache(dir);
        long time = System.currentTimeMillis() - 100_000;
        for (int i = 0; i < 7; i++) {
            File file = cache.get("log" + i);
            assertTrue(file.createNewFile());
            cache.put("log" + i, file);
            file.setLastModified(time + i * 1000);
        }
        // the files as a new cache finds them on disk, oldest first
        cache = new FileCountLimitedDiscCache(dir);
        File first = cache.get("log0");
        File added = cache.get("log7");
        assertFalse(added.exists());
        assertTrue(added.createNewFile());
        cache.put("log7", added);

        assertEquals(7, dir.listFiles().length);
        assertTrue(first.exists());
        assertFalse(new File(dir, "log1").exists());
    }
}
