/*
 * Builds gallery-pick and camera-capture intents and later turns their activity results into a
 * file path for a PhotoResultListener. Building an intent stores the request code in the private
 * "photo_util" preferences, and for the camera it also stores the target file path.
 * handleCameraResult and handleGalleryResult read these values back and accept a result only when
 * the stored code matches and the result is RESULT_OK; otherwise they report an empty path.
 * Gallery results are resolved from a content Uri through getImageFilePath, and camera results
 * come from the stored file. Every report goes through returnPhotoResultAsync, which posts it to
 * the main thread.
 */
package com.sankuai.meituan.pai.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.UUID;

public class PhotoUtil {

    /**
     * The intent builders and the result handlers share this preferences file and these keys. Only
     * one request code and one file name are kept, so each new intent overwrites the previous
     * pending request.
     */
    public static final String PREFERENCE_NAME = "photo_util";
    public static final String PREFERENCE_KEY_FILE_NAME = "file_name";
    public static final String PREFERENCE_KEY_REQUEST_CODE = "request_code";
    /**
     * Bound to the main looper, so listeners always run on the UI thread. They run after the
     * posting call has returned, even when that call was itself made on the main thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private static final String GALLERY_TYPE = "image/*";
    private static final String GALLERY_NAME = "paidian";

    /**
     * Holder passed to listeners. When returnPhotoResultAsync builds it, the path is never null,
     * and an empty path means no photo.
     */
    public static class PhotoResult {

        private String mPhotoFilePath;

        public String getPhotoFilePath() {
            return mPhotoFilePath;
        }

        public void setPhotoFilePath(String photoFilePath) {
            this.mPhotoFilePath = photoFilePath;
        }
    }

    public interface PhotoResultListener {

        /**
         * 获取到照片路径后回调,有可能为空
         */
        void onPhotoResult(PhotoResult photoResult);
    }

    /**
     * 异步返回结果
     *
     * @param photoResultListener
     * @param photoResult
     */
    private static void callPhotoResultAsync(final PhotoResultListener photoResultListener, final PhotoResult photoResult) {
        //在主线程回调
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (photoResultListener != null) {
                    photoResultListener.onPhotoResult(photoResult);
                }
            }
        });
    }

    /**
     * Queries the "_data" column of the first matching row. Returns null when the cursor is null
     * or empty or when anything throws, and the cursor is closed on every path.
     */
    private static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = { column };
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 根据uri获取照片的地址
     *
     * @param contentResolver
     * @param uri
     * @return 可能为空
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getImageFilePath(Context context, ContentResolver contentResolver, Uri uri) {
        // Returns null for a null or empty Uri. A file Uri gives its path directly. A document Uri
        // whose id holds a colon is resolved from that id. Anything else is queried for its DATA
        // column.
        if (uri == null || Uri.EMPTY.equals(uri)) {
            return null;
        }
        String data = "";
        if ("file".equals(uri.getScheme())) {
            /*如果是file类型的Uri，直接获取图片对应的文件路径*/
            return uri.getPath();
        }
        /*document类型的Uri，按id到图片库中查询路径*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)
                && DocumentsContract.getDocumentId(uri).contains(":")) {
            // The contains(":") test above guarantees that the split yields two parts. The limit
            // of 2 keeps any later colons in the second part, so "primary:DCIM/a:b.jpg" gives
            // "DCIM/a:b.jpg".
            final String docId = DocumentsContract.getDocumentId(uri);
            final String[] split = docId.split(":", 2);
            final String id = split[1];
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())
                    && "primary".equalsIgnoreCase(split[0])) {
                // An external storage id holds a volume and a relative path, such as "primary:DCIM/a.jpg".
                return Environment.getExternalStorageDirectory() + File.separator + id;
            }

            // Selects the image row whose _ID equals the part after the colon; for an id of
            // "image:42" this queries _ID = "42".
            final String selection = MediaStore.Images.Media._ID + "=?";
            final String[] selectionArgs = {
                    id
            };
            // Other documents are looked up in external images, whatever provider issued them.
            return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
        }
        if (contentResolver == null || uri == null) {
            return null;
        }
        // The Uri is queried with no projection, and the DATA column of the first row is returned.
        // The result is null when there is no cursor or no row, and an empty string when the query
        // or read throws, so callers must treat both as no path.
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null) {
                final int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    data = cursor.getString(columnIndex);
                    return data;
                }
            }
        } catch (Exception ex) {
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 获取相册
     *
     * @param context
     * @return
     */
    public static Intent getGalleryIntent(Context context, int requestCode) {
        // The code is saved with apply(), which updates the in-memory preferences at once, so
        // handleGalleryResult in the same process can read it before the disk write finishes.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PREFERENCE_KEY_REQUEST_CODE, requestCode);
        editor.apply();
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        // When the photo directory is available, it is set as the intent data alongside the image
        // type. If that throws, the intent keeps only the type.
        String path = getPhotoDirPath();
        try {
            if (TextUtils.isEmpty(path)) {
                i.setType(GALLERY_TYPE);
            } else {
                i.setDataAndType(Uri.parse(path), GALLERY_TYPE);
            }
        } catch (Exception e) {
            i.setType(GALLERY_TYPE);
        }
        return i;
    }

    /**
     * 获取拍照Intent，照片存于largebuilding目录
     *
     * @param context
     * @param requestCode
     * @return
     */
    public static Intent getCameraBuildIntent(Context context, int requestCode) {
        // Returns null when context is null or the directory cannot be made, and only the latter
        // shows a toast. Callers must check for null before starting the intent.
        Intent intent = null;
        if (context != null) {
            String mPhotoPath = getPhotoBuildGalleryDir();
            if (TextUtils.isEmpty(mPhotoPath)) {
                Toast.makeText(context, "打开相机失败.可能是存储卡不可用", Toast.LENGTH_SHORT).show();
            } else {
                // The directory already ends with a separator, so this gives a path like
                // ".../largebuilding/" plus a random UUID and ".jpg", and each capture gets a new
                // file.
                mPhotoPath = mPhotoPath + UUID.randomUUID().toString() + ".jpg";
                File file = new File(mPhotoPath);
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(PREFERENCE_KEY_REQUEST_CODE, requestCode);
                // The path is stored because handleCameraResult reads the photo from this file
                // rather than from the returned intent.
                editor.putString(PREFERENCE_KEY_FILE_NAME, mPhotoPath);
                editor.apply();
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                // getUriFormFile may add grant flags to this intent, so it must be given the same
                // intent that is later started.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriFormFile(file, context, intent));
            }

        }

        return intent;
    }

    /**
     * 打开相机
     *
     * @param context
     * @param requestCode
     * @return
     */
    public static Intent getCameraIntent(Context context, int requestCode) {
        // Same flow and the same null cases as getCameraBuildIntent, but the file goes under the
        // directory from getPhotoDirPath.
        Intent intent = null;
        if (context != null) {
            String mPhotoPath = getPhotoDirPath();
            if (TextUtils.isEmpty(mPhotoPath)) {
                Toast.makeText(context, "打开相机失败.可能是存储卡不可用", Toast.LENGTH_SHORT).show();
            } else {
                mPhotoPath = mPhotoPath + File.separator + UUID.randomUUID().toString() + ".jpg";
                File file = new File(mPhotoPath);
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(PREFERENCE_KEY_REQUEST_CODE, requestCode);
                editor.putString(PREFERENCE_KEY_FILE_NAME, mPhotoPath);
                editor.apply();
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriFormFile(file, context, intent));
            }

        }

        return intent;
    }

    /**
     * 文件File转Uri，API 23以上使用FileProvider
     *
     * @param file
     * @param intent
     * @return
     */
    public static Uri getUriFormFile(File file, Context mContext, Intent intent) {
        Uri uri;
        // Up to API 23 (M), a plain file Uri is used. From API 24 the Uri comes from FileProvider
        // under the app's provider authority, and read and write grants are added to the intent so
        // the receiving camera app can access the file.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
            uri = Uri.fromFile(file);
        else {
            uri = FileProvider.getUriForFile(mContext, "com.sankuai.meituan.pai.main.provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        return uri;
    }

    /**
     * 图片类型的图库目录
     *
     * @return 可能为空
     */
    public static String getPhotoDirPath() {
        String mPath;
        // With storage mounted, the directory is GALLERY_NAME at the storage root; otherwise it is
        // DCIM/Camera in public storage. A missing directory is created, and the path is returned
        // with a trailing separator, or null when creation fails.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            mPath = Environment.getExternalStorageDirectory() + File.separator + GALLERY_NAME;
        } else {
            mPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera";
        }
        File file = new File(mPath);
        if (!file.exists()) {
            if (file.mkdirs()) {
                return mPath + File.separator;
            }
        } else {
            return mPath + File.separator;
        }

        return null;
    }

    /**
     * 创建图片相册路径
     *
     * @return 可能为空
     */
    public static String getPhotoBuildGalleryDir() {
        String mPath;
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            // Follows the same rules as getPhotoDirPath, but both branches use a "largebuilding"
            // folder: at the storage root when mounted, and under DCIM otherwise.
            mPath = Environment.getExternalStorageDirectory() + File.separator + "largebuilding";
        } else {
            mPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "largebuilding";
        }
        File file = new File(mPath);
        if (!file.exists()) {
            if (file.mkdirs()) {
                return mPath + File.separator;
            }
        } else {
            return mPath + File.separator;
        }

        return null;
    }

    /**
     * 处理拍照结果,通过回调返回照片路径
     *
     * @param context
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void handleCameraResult(Context context, int requestCode, int resultCode, Intent data, PhotoResultListener photoResultListener) {
        // A null context returns without calling the listener at all, while every other failure
        // reports an empty path.
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // With nothing stored, the code defaults to 0, so a result for request code 0 can pass the
        // check even when no intent was built here.
        int requestCodeLocal = sharedPreferences.getInt(PREFERENCE_KEY_REQUEST_CODE, 0);
        String cameraFilePath = sharedPreferences.getString(PREFERENCE_KEY_FILE_NAME, "");
        File phFile = null;
        if (!TextUtils.isEmpty(cameraFilePath)) {
            phFile = new File(cameraFilePath);
        }
        if (!isParamAvailable(context, requestCode, resultCode, requestCodeLocal)) {
            returnPhotoResultAsync("", photoResultListener);
        } else {
            // The data intent is not used; success depends only on the stored file existing and
            // the check above. A cancelled capture fails that check and gives an empty path.
            if (phFile != null && phFile.exists()) {
                try {

                    String path = phFile.getAbsolutePath();
                    if (TextUtils.isEmpty(path)) {
                        returnPhotoResultAsync("", photoResultListener);
                    } else {
                        returnPhotoResultAsync(path, photoResultListener);
                    }
                } catch (Exception ex) {
                    returnPhotoResultAsync("", photoResultListener);
                }
            } else {
                returnPhotoResultAsync("", photoResultListener);
            }
        }

    }

    /**
     * Resolves the picked image's content Uri to a file path. A null data intent, a null Uri or an
     * unresolved Uri all end as an empty path, because returnPhotoResultAsync turns null into "".
     */
    public static void handleGalleryResult(Context context, int requestCode, int resultCode, Intent data, PhotoResultListener photoResultListener) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        int requestCodeLocal = sharedPreferences.getInt(PREFERENCE_KEY_REQUEST_CODE, 0);
        if (!isParamAvailable(context, requestCode, resultCode, requestCodeLocal)) {
            returnPhotoResultAsync("", photoResultListener);
        } else {
            if (data == null) {
                returnPhotoResultAsync("", photoResultListener);
            } else {
                Uri uri = data.getData();
                String path = getImageFilePath(context, context.getContentResolver(), uri);
                returnPhotoResultAsync(path, photoResultListener);
            }
        }

    }

    /**
     * @param context
     * @param requestCode
     * @param resultCode
     * @param requestCodeLocal
     * @return
     */
    private static boolean isParamAvailable(Context context, int requestCode, int resultCode, int requestCodeLocal) {
        // The result is accepted only when the codes match and the activity reported RESULT_OK, so
        // a cancel or any other result code fails.
        return context != null && requestCode == requestCodeLocal && Activity.RESULT_OK == resultCode;
    }

    private static void returnPhotoResultAsync(String path, PhotoResultListener photoResultListener) {
        // Null becomes "", so listeners receive a PhotoResult whose path is never null. A null
        // listener is tolerated and is simply not called.
        if (path == null) {
            path = "";
        }
        PhotoResult photoResult = new PhotoResult();
        photoResult.setPhotoFilePath(path);
        callPhotoResultAsync(photoResultListener, photoResult);
    }
}
