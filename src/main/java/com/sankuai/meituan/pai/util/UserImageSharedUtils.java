/*
 * Keeps a user's image URL and audit status values in one private SharedPreferences file, so they
 * persist across app restarts. The image URL lives under a fixed key, while audit statuses are
 * ints stored under keys the caller passes, with saveKey offered as a ready-made key. Every method
 * is synchronized on the class and writes with commit, which blocks until the file is written.
 * Reads return an empty string or 0 when nothing is stored.
 */
package com.sankuai.meituan.pai.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserImageSharedUtils {


    private static String prefsName = "userimage_file";//设置文件名称
    private static String imageUrlKey = "userimage_key";//图像路径key值
    public static String saveKey = "auditStatus_key";//存储审核状态key值

    public synchronized static void saveData(Context context, String backUpdate){

        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(imageUrlKey, backUpdate);
        editor.commit();
    }

    public synchronized static String getImageUrl( Context context){

        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String backUrl =  settings.getString(imageUrlKey, "");
        return backUrl;
    }

    /**
     * Deletes only the image URL, and audit statuses in the same file stay. Any exception is
     * printed and swallowed, so callers get no failure signal.
     */
    public synchronized static void remove(Context context){
        try{
            SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove(imageUrlKey);
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 存储审核状态
     * @param context
     * @param key 存储审核状态Key
     * @param status 审核状态
     */
    public synchronized static void saveAuditStatus(Context context, String key,int status){

        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, status);
        editor.commit();
    }

    /**
     * 获取审核状态
     * @param context
     * @param key
     * @return
     */
    public synchronized static int getAuditStatus( Context context, String key){

        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return settings.getInt(key,0);
    }
}
