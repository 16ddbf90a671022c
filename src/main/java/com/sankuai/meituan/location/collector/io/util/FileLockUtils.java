/*
 * Gets an exclusive file lock without blocking. It opens the file for writing, which empties it,
 * and calls tryLock on the stream's channel. It returns a record holding both the stream and the
 * lock, so that unlockFile can later release the lock and close the stream. A null result means no
 * lock was taken, and in that case no stream is left open.
 */
package com.sankuai.meituan.location.collector.io.util;

import com.meituan.android.common.locate.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

public class FileLockUtils
{
    public static final String LOG_PREFIX = "FileLockUtils ";

    public static FileLockRecord lockFile(File f)
    {
        FileOutputStream stream = null;
        try
        {
            stream = new FileOutputStream(f);
            // tryLock returns null when another process holds an overlapping lock. It throws when
            // this JVM already holds one; that case goes to the catch below and also yields null.
            FileLock lock = stream.getChannel().tryLock();
            if (lock == null || !lock.isValid())
            {
                // Closing the stream also closes its channel, so a failed attempt leaves nothing
                // open.
                stream.close();
                return null;
            }
            LogUtils.d("file lock");
            FileLockRecord lockRecord = new FileLockRecord(stream, lock);
            return lockRecord;
        } catch (Exception e)
        {
            LogUtils.log(e);
            if (stream != null)
            {
                try
                {
                    stream.close();
                } catch (IOException ce)
                {
                    LogUtils.log(ce);
                }
            }
            return null;
        }
    }

    public static void unlockFile(FileLockRecord lockRecord)
    {
        if (lockRecord == null)
            return;
        // A null record, a null lock or an already released lock makes the call do nothing.
        if (lockRecord.lock == null || !lockRecord.lock.isValid())
            return;
        try
        {
            // Each failure is logged on its own, so the stream is still closed after a failed
            // release.
            lockRecord.lock.release();
        } catch (IOException e)
        {
            LogUtils.log(e);
        }
        try
        {
            lockRecord.stream.close();
        } catch (IOException e)
        {
            LogUtils.log(e);
        }
        return;
    }

    public static class FileLockRecord
    {
        public FileOutputStream stream;
        public FileLock lock;

        public FileLockRecord(FileOutputStream stream, FileLock lock)
        {
            this.stream = stream;
            this.lock = lock;
        }
    }
}
