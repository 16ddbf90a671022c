/*
 * Downloads the core main.js script into the app's files directory and records its hash in
 * SharedPreferences, so the same version is not fetched again. One shared instance holds the
 * OkHttp client, the preferences and the target folder, all set up from the Context passed on
 * first use. updateCoreJs compares the expected hash with the stored one, then fetches
 * asynchronously into a temporary file, checks that file's hash and renames it to main.js. The
 * stored hash changes only after a successful rename, so a failed attempt keeps the old value and
 * a later call tries again.
 */
package com.dianping.picasso.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dianping.imagemanager.utils.MD5Utils;
import com.dianping.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PicassoCoreJSManager {

    public final static String MAIN_FILE = "main.js";

    private final static String TEM_MAIN_FILE = "tem_main.js";

    public final static String JS_PATH = "picassoJs" + File.separator;

    /**
     * Static paths filled in by the constructor; both end with a separator, so file names can be
     * appended directly.
     */
    private static String fileDir;

    private static String jsfile;

    Request request;


    private static volatile PicassoCoreJSManager instance;


    OkHttpClient mOkHttpClient = new OkHttpClient();


    Context mContext;

    SharedPreferences preferences;

    private final static String PRE_TAG = "picassoJs";

    private final static String PRE_MD5_KEY = "mainJsMd5";


    /**
     * Double-checked locking over the volatile field; only the Context from the first call is
     * used, and later ones are ignored.
     */
    public static PicassoCoreJSManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PicassoCoreJSManager.class) {
                if (instance == null) {
                    instance = new PicassoCoreJSManager(context);
                }
            }
        }
        return instance;
    }


    private PicassoCoreJSManager(Context context) {
        mContext = context;
        preferences = mContext.getSharedPreferences(PRE_TAG, Context.MODE_PRIVATE);
        fileDir = context.getFilesDir() + File.separator;
        jsfile = fileDir + JS_PATH;
    }


    /**
     * Returns the first 16 characters of the file's MD5, or null when none is produced, so an
     * expected hash matches only when given in that 16-character form.
     */
    public String getJSMd5(String source) {
        String md5 = MD5Utils.getFileMD5(source);
        return TextUtils.isEmpty(md5) ? null : md5.substring(0, 16);
    }


    public void updateCoreJs(String url, final String jsMd5) {

        String localMd5 = preferences.getString(PRE_MD5_KEY, null);

        // Skips the download when no expected hash is given or when it equals, ignoring case, the
        // hash saved after the last successful update.
        if (TextUtils.isEmpty(jsMd5) || jsMd5.equalsIgnoreCase(localMd5)) {
            return;
        }

        request = new Request.Builder().url(url).build();
        // The response is handled on an OkHttp background thread, and updateCoreJs returns before
        // the download finishes.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                FileOutputStream fos = null;
                int len = 0;

                File file = new File(jsfile);
                if (!file.exists()) {
                    file.mkdir();
                }

                // Writes under a temporary name first, so main.js is only replaced by a file whose
                // hash has been checked.
                String mainPath = jsfile + TEM_MAIN_FILE;
                try {
                    is = response.body().byteStream();
                    File temMainFile = new File(mainPath);
                    fos = new FileOutputStream(temMainFile);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();

                    Log.d(getClass().getName(), "文件下载成功" + jsMd5);

                    boolean renamed = false;

                    //md5校验
                    if (jsMd5.equalsIgnoreCase(getJSMd5(mainPath))) {
                        //更名
                        renamed = temMainFile.renameTo(new File(jsfile, MAIN_FILE));
                        //判断重命名,交换本地缓存key

                        if (renamed) {
                            // The new hash is saved only once main.js is in place, which keeps the
                            // stored hash in step with the file on disk.
                            preferences.edit().putString(PRE_MD5_KEY, jsMd5).apply();
                            Log.d(getClass().getName(), "文件更新成功" + jsMd5);
                        } else {
                            Log.d(getClass().getName(), "文件重命名失败" + jsMd5);
                        }
                    } else {
                        Log.d(getClass().getName(), "文件校验失败" + jsMd5);
                    }

                    //删除临时文件
                    temMainFile.delete();

                } catch (Exception e) {
                    Log.d(getClass().getName(), "文件下载失败" + jsMd5);
                    // On any error, the partial temporary file is removed so the next attempt
                    // starts fresh.
                    new File(mainPath).delete();
                    e.printStackTrace();
                } finally {
                    // Both streams are closed whether or not copying succeeded, and errors from
                    // closing are ignored.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }






}
