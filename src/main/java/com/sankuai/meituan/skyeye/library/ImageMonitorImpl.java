/*
 * Reports Picasso image loads. onStart records which activity started a request; onResourceReady
 * or onException later look that activity up by tag, report, and drop the entry. Only URLs that
 * ImageCacheUtil holds a record for are reported, and each report removes that record. Successful
 * loads become a big-image event above a size limit and a normal success otherwise, and failures
 * become an "other" event.
 */
package com.sankuai.meituan.skyeye.library;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.sankuai.meituan.skyeye.library.core.MonitorRuleDelegate;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;
import com.sankuai.meituan.skyeye.library.image.ImageCacheUtil;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 图片下载监控实现
 */
class ImageMonitorImpl implements Picasso.RequestMonitor {

    /**
     * Weak keys let an entry disappear once its request object is no longer referenced elsewhere,
     * so requests that never finish do not keep entries alive.
     */
    private WeakHashMap<Object, String> requestBelongs = new WeakHashMap<Object, String>();

    @Override
    public void onStart(Object target) {
        if(MonitorRuleDelegate.getInstance().allow(SkyeyeConstants.imageDownloadModule, null, false)) {
            // Entries are stored under target here, while the later callbacks look them up and
            // remove them by their tag argument.
            requestBelongs.put(target, SkyeyeCenter.getCurrentActivityName());
        } else if (SkyeyeCenter.debug) {
            System.out.println(String.format( SkyeyeConstants.logTag + ":" + "Report-Block:[module:%s],[type:%s]" , SkyeyeConstants.imageDownloadModule , "null" ));
        }
    }

    @Override
    public void onException(Exception e, Object url, Object tag, boolean uiThread) {
        if(MonitorRuleDelegate.getInstance().allow(SkyeyeConstants.imageDownloadModule, null, false)) {
            reportImageException(e, url, tag, uiThread);
            // Removal comes after the report, so the lookup inside the report still finds the
            // page.
            requestBelongs.remove(tag);
        } else if (SkyeyeCenter.debug) {
            System.out.println(String.format( SkyeyeConstants.logTag + ":" + "Report-Block:[module:%s],[type:%s]" , SkyeyeConstants.imageDownloadModule , "null" ));
        }
    }

    @Override
    public void onResourceReady(Object data, Object url, Object tag, boolean uiThread, boolean fromCache) {
        if(MonitorRuleDelegate.getInstance().allow(SkyeyeConstants.imageDownloadModule, null, false)) {
            reportImageLoad(data, url, tag);
            requestBelongs.remove(tag);
        } else if (SkyeyeCenter.debug) {
            System.out.println(String.format( SkyeyeConstants.logTag + ":" + "Report-Block:[module:%s],[type:%s]" , SkyeyeConstants.imageDownloadModule , "null" ));
        }
    }

    private void reportImageException(Exception e, Object url, Object tag, boolean uiThread) {
        // Non-String URLs and URLs without a cache record are skipped silently. Width and height
        // go out as empty strings because no image was produced.
        if (url instanceof String) {
            String strUrl = (String) url;
            if (ImageCacheUtil.contains(strUrl)) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("belong", requestBelongs.get(tag));
                params.put("imageUrlString", url);
                params.put("imageDataSize", ImageCacheUtil.getDataSize(strUrl));
                params.put("imageWidth", "");
                params.put("imageHeight", "");
                if(SkyeyeCenter.isDebug()){
                    System.out.println(SkyeyeConstants.logTag + ":" + "Image:onException:" + params.toString());
                }
                SkyeyeCenter.getMonitor().reportWithExtra(SkyeyeConstants.sdkName,SkyeyeConstants.imageDownloadModule,SkyeyeConstants.imageDownloadOtherEvent,"图片下载监控-其他",params);
                ImageCacheUtil.remove(strUrl);
            }
        }
    }

    private void reportImageLoad(Object data, Object url, Object tag) {
        // Only Drawable or Bitmap results with a String URL are measured; a Drawable reports its
        // intrinsic size, which is -1 when it has none.
        if((data instanceof Drawable || data instanceof Bitmap) && url instanceof String) {
            String strUrl = (String)url;
            if(ImageCacheUtil.contains(strUrl)) {
                int width = 0;
                int height = 0;
                if(data instanceof Drawable) {
                    Drawable drawable = (Drawable)data;
                    width = drawable.getIntrinsicWidth();
                    height = drawable.getIntrinsicHeight();
                } else if(data instanceof Bitmap)
                {
                    Bitmap bitmap = (Bitmap) data;
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                }

                long size = ImageCacheUtil.getDataSize(strUrl);
                // 大小阈值以KB为单位
                if (size > ImageCacheUtil.getLargeImageLimit() * 1024L && !TextUtils.equals(ImageCacheUtil.getImageType(strUrl), "gif")) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("belong",requestBelongs.get(tag));
                    params.put("imageUrlString",url);
                    params.put("imageWidth",width);
                    params.put("imageHeight",height);
                    params.put("imageDataSize",size);

                    if(SkyeyeCenter.isDebug()){
                        System.out.println(SkyeyeConstants.logTag + ":" + "Image:Large:" + params.toString());
                    }
                    SkyeyeCenter.getMonitor().reportWithExtra(SkyeyeConstants.sdkName,SkyeyeConstants.imageDownloadModule,SkyeyeConstants.imageDownloadBigEvent,"图片下载监控-大图", params);
                } else {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("belong", requestBelongs.get(tag));

                    if(SkyeyeCenter.isDebug()){
                        System.out.println(SkyeyeConstants.logTag + ":" + "Image:Normal:");
                    }
                    SkyeyeCenter.getMonitor().report(SkyeyeConstants.sdkName,SkyeyeConstants.imageDownloadModule,SkyeyeConstants.imageDownloadSuccessEvent,params);
                }
                // The record is removed in both branches, so a repeated callback for the same URL
                // is not reported again unless a new record appears.
                ImageCacheUtil.remove(strUrl);
            }
        }
    }
}
