/*
 * Background job that turns one image's metadata and warning code into a JSON record. It writes
 * that record to the code log under the context's class. The constructor takes every field from a
 * PicMonitorMetaData, and PicMonitorHelper.execute then runs the task on the monitor thread.
 */
package com.dianping.imagemanager.utils.monitor;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;

import org.json.JSONException;
import org.json.JSONObject;

public class PicMonitorTask implements Runnable {

    protected static final int LOG_LIMIT = 250;

    protected Context context;
    /**
     * A value of -1 means there is no view, so buildLogJson adds no viewId.
     */
    protected int resourceId;
    protected String url;
    protected DownloadContent downloadContent;
    protected int warningCode = 0;
    protected String business;
    protected String extra;
    protected int viewWidth;
    protected int viewHeight;

    public PicMonitorTask(PicMonitorMetaData metaData) {
        context = metaData.context;
        resourceId = metaData.resourceId;
        viewWidth = metaData.viewWidth;
        viewHeight = metaData.viewHeight;
        url = metaData.url;
        downloadContent = metaData.downloadContent;
        business = metaData.business;
        extra = metaData.extra;
        warningCode = metaData.warningCode;
    }

    /**
     * Any exception, including a null context or null download content, is caught and printed. The
     * JSON is then returned holding whatever keys were added before the failure.
     */
    protected JSONObject buildLogJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            /**
             * warningCode 问题码
             * activity 页面
             * business 业务
             * viewWidth 图片容器宽
             * viewHeight 图片容器高
             * originalWidth 图片原始宽
             * originalHeight 图片原始高
             * fileSize 图片文件大小
             * downloadTime 下载耗时
             * imageType 图片类型
             * url 图片链接
             * fullScheme url-scheme
             */
            jsonObject.put("warningCode", warningCode);
            jsonObject.put("activity", context.getClass().getSimpleName());
            jsonObject.put("viewWidth", viewWidth);
            jsonObject.put("viewHeight", viewHeight);
            jsonObject.put("originalWidth", downloadContent.frameCount);
            jsonObject.put("originalHeight", downloadContent.loopCount);
            jsonObject.put("fileSize", downloadContent.getFileSize());
            jsonObject.put("downloadTime", downloadContent.getDuration());
            jsonObject.put("imageType", downloadContent.getImageType().toString());
            jsonObject.put("url", url);
            // Host-supplied labels go in first so that non-empty business and extra values from
            // the metadata overwrite them, since put replaces an existing key.
            if (context instanceof PicMonitorHost) {
                jsonObject.put("business", ((PicMonitorHost) context).getBusiness());
                jsonObject.put("extra", ((PicMonitorHost) context).getExtra());
            }
            if (!TextUtils.isEmpty(business))
                jsonObject.put("business", business);
            if (!TextUtils.isEmpty(extra))
                jsonObject.put("extra", extra);
            if (context instanceof Activity) {
                // This has its own try block, so an Activity without an intent or intent data
                // fails here alone and the remaining keys are still added.
                try {
                    jsonObject.put("fullScheme", ((Activity) context).getIntent().getData().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (resourceId != -1)
                jsonObject.put("viewId", context.getResources().getResourceEntryName(resourceId));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void run() {
        // The JSON is built on the executor thread, then logged under the context's class with a
        // fixed tag.
        JSONObject json = buildLogJson();

        CodeLogUtils.logWithTag(context.getClass(), "PhotoDetetive", json.toString());
    }
}
