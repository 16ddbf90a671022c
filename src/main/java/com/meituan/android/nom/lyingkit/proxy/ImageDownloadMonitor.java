/*
 * Reports image-loading outcomes to SkyeyeCenter under the sly_image_download group, each tagged
 * with a business name and a page. A singleton hands out ImageMonitorImpl objects, Picasso request
 * monitors that keep those two labels and forward Picasso's exception and resource-ready callbacks
 * to the two report methods.
 */
package com.meituan.android.nom.lyingkit.proxy;

import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务相关：（图片下载）
 */
public class ImageDownloadMonitor {

    String tag = "ImageDownloadProxy:";

    /**
     * The holder class is initialised on the first call, so the single instance is created then,
     * once, by class initialisation.
     */
    public static ImageDownloadMonitor getInstance() {
        return InnerMonitorSingletion.instance;
    }

    /**
     * isSuccess picks the event: true sends sly_image_load_success, false sends
     * sly_image_download_success, and only belongPage is tagged.
     */
    public void reportImageLoad(String bussinessName,String belongPage,boolean isSuccess) {
        Map<String, String> tags = new HashMap<>();
        tags.put("belongPage", belongPage);
        if(isSuccess){
            SkyeyeCenter.report(bussinessName, "sly_image_download", "sly_image_load_success", tags);
        }else{
            SkyeyeCenter.report(bussinessName, "sly_image_download", "sly_image_download_success", tags);
        }
    }

    /**
     * When called from ImageMonitorImpl, url receives the exception message, which is sent as
     * failedURL beside a fixed error description.
     */
    public void reportImageDownloadFailure(String bussinessName,String belongPage,String url) {
        Map<String, String> tags = new HashMap<>();
        tags.put("belongPage", belongPage);
        tags.put("failedURL", url);
        tags.put("errorDesc", "图片下载失败");
        SkyeyeCenter.reportWithExtra(bussinessName, "sly_image_download", "sly_image_download_other", "null", tags);
    }

    public ImageMonitorImpl createMonitor(String bussinessName,  String belongPage){
        return new ImageMonitorImpl(bussinessName,belongPage);
    }

    class ImageMonitorImpl implements com.squareup.picasso.Picasso.RequestMonitor{

        String _bussinessName;
        String _belongPage;

        public ImageMonitorImpl(String bussinessName, String belongPage) {
            _bussinessName=bussinessName;
            _belongPage=belongPage;
        }

        @Override
        public void onException(Exception e, Object target, Object errorDrawable, boolean isObjectRef) {
            ImageDownloadMonitor.this.reportImageDownloadFailure(_bussinessName,_belongPage,e.getMessage());
        }

        @Override
        public void onStart(Object target) {

        }

        /**
         * Passes Picasso's isPlaceholder as isSuccess, so a placeholder is reported as
         * sly_image_load_success and a real resource as sly_image_download_success.
         */
        @Override
        public void onResourceReady(Object request, Object target, Object resource, boolean isPlaceholder, boolean isObjectRef) {
            //成功
            ImageDownloadMonitor.this.reportImageLoad(_bussinessName,_belongPage,isPlaceholder);
        }
    }

    private static class InnerMonitorSingletion {
        private static ImageDownloadMonitor instance = new ImageDownloadMonitor();
    }
}
