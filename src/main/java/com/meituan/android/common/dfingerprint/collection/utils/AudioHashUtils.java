/*
 * Builds a summary of audio files from the external MediaStore: hashes of at most the five
 * oldest-modified entries, plus the total number of rows the query returned. Missing read-storage
 * permission, a null or empty cursor, or any Throwable returns whatever had been collected so far,
 * and the cursor is closed in finally.
 */
package com.meituan.android.common.dfingerprint.collection.utils;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.meituan.android.common.dfingerprint.collection.models.HashInfo;
import com.meituan.android.common.dfingerprint.collection.models.HashInfoWithNumber;
import com.meituan.android.common.dfingerprint.utils.Permissions;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "MissingPermission"})
public class AudioHashUtils {
    public AudioHashUtils() {
    }

    public static HashInfoWithNumber getAudioHashList(Context context) {
        Cursor cursor = null;
        int num = 0;
        List<HashInfo> audioHashList = new ArrayList<>();
        try {
            // Without permission the query is skipped entirely, and an empty list with count 0 is
            // returned.
            if (!Permissions.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE, context)) {
                return new HashInfoWithNumber(audioHashList, 0);
            }
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.SIZE};
            // Sorting by DATE_MODIFIED in ascending order is what makes the first rows the oldest
            // ones.
            cursor = context.getContentResolver().query(uri, projection,
                    null, null, MediaStore.Audio.Media.DATE_MODIFIED + " asc");
            // 找到了
            if (cursor != null && cursor.getCount() > 0) {
                // The count covers every row, not just the hashed ones: 12 audio files give number
                // 12 but only five hashes.
                num = cursor.getCount();
                cursor.moveToFirst();
                do {
                    // 只取最早修改的五个音频文件
                    if (cursor.getPosition() >= 5) {
                        break;
                    }
                    // 读取文件名、大小和修改时间
                    String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                    // The stored value is divided by 1000 before hashing. For the name "a.mp3",
                    // size 1024 and stored value 5000, the hashed string is "a.mp310245".
                    long modifiedTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED)) / 1000;
                    StringBuilder str = new StringBuilder();
                    str.append(fileName);
                    str.append(size);
                    str.append(modifiedTime);
                    // 添加列表
                    String md5 = StringUtils.md5(str.toString());
                    HashInfo hashInfoM = new HashInfo(md5, modifiedTime);
                    audioHashList.add(hashInfoM);
                } while (cursor.moveToNext());
            }

        } catch (Throwable e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return new HashInfoWithNumber(audioHashList, num);
    }
}
