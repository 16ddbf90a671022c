/*
 * Builds the mini-program part of a share. The constructor takes the ShareBaseBean from a
 * ShareDataBean. configure() sets the version, template and object parameters on that bean and
 * caches its mini-program bean. Each share* method then hands that cached bean to
 * MiniProgramDataCreatorImpl with the fields for one template. Call configure() before any share*
 * method, since miniProgramBean is only assigned there.
 */
package com.sankuai.android.share.publicapi;

import com.meituan.android.nom.lyingkit.base.LyingkitBaseCustom;
import com.sankuai.android.share.bean.MiniProgramBaseBean;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.entrance.MiniProgramDataCreatorImpl;

public class MiniProgramDataCreator implements LyingkitBaseCustom {
    public ShareBaseBean shareBean;
    public MiniProgramBaseBean miniProgramBean;

    /**
     * Version of the mini program, handed through configure() to the share bean unchanged.
     */
    public enum MiniProgramType {
        TYPE_MINI_PROGRAM_RELEASE, //生产
        TYPE_MINI_PROGRAM_TEST, //开发
        TYPE_MINI_PROGRAM_PREVIEW//体验版
    }

    /**
     * Template kind, handed through configure() unchanged; pick the share* method whose fields
     * match the chosen template.
     */
    public enum MiniProgramTemplateType {
        /**
         * 默认
         */
        TEMPLATE_NONE,
        /**
         * POI类型
         */
        TEMPLATE_POI,
        /**
         * 团单类型
         */
        TEMPLATE_DEAL,
        /**
         * 酒店类型
         */
        TEMPLATE_HOTEL,
        /**
         * 电影
         */
        TEMPLATE_MOVIE
    }


    /**
     * Only a null ShareDataBean is rejected. shareBean is the same object the ShareDataBean holds,
     * so later changes made through configure() are visible from that ShareDataBean too.
     */
    public MiniProgramDataCreator(ShareDataBean shareDataBean) throws Exception {
        if (shareDataBean == null) {
            throw new Exception("数据为空，请先构造ShareDataBuilder");
        }
        shareBean = shareDataBean.getShareBean();
    }

    /**
     * 设置小程序版本和模板类型，并取得小程序数据
     *
     * @param miniProgramType         小程序版本
     * @param miniProgramTemplateType Template类型
     *                                <p>
     *                                {@link MiniProgramDataCreator.MiniProgramType}
     *                                {@link MiniProgramDataCreator.MiniProgramTemplateType}
     */
    public void configure(
            MiniProgramType miniProgramType,
            MiniProgramTemplateType miniProgramTemplateType,
            boolean isVersionSupported,
            String objectId,
            String objectType) {
        shareBean.setMiniProgramParams(miniProgramType, miniProgramTemplateType, isVersionSupported, objectId, objectType);
        // Read back only after the parameters are set, so the cached bean reflects this call;
        // calling configure() again refreshes it.
        miniProgramBean = shareBean.getMiniProgramBean();
    }

    /**
     * POI类型
     */
    public void shareMiniProgram(
            String poiId,
            String originalId,
            String miniProgramPath) {
        // Passes the cached bean, so it depends on configure() having run first.
        MiniProgramDataCreatorImpl.fillAddressInfo(miniProgramBean, poiId, originalId, miniProgramPath);
    }

    /**
     * 团购信息
     */
    public void shareMiniProgramExtra(
            String dealId,
            String cityId,
            String userId,
            String authToken) {
        MiniProgramDataCreatorImpl.fillDealInfo(miniProgramBean, dealId, cityId, userId, authToken);
    }

    /**
     * 酒店预定
     */
    public void shareMiniProgramAlt(
            String poiId,
            String checkinDate,
            String checkoutDate,
            String userId) {
        MiniProgramDataCreatorImpl.fillHotelInfo(miniProgramBean, poiId, checkinDate, checkoutDate, userId);
    }

    /**
     * 带缩放值的位置信息
     */
    public void shareMiniProgramScaled(
            float scale,
            String lat,
            String lng,
            String mapZoom) {
        // scale is a float, while the coordinates and zoom are passed on as strings just as the
        // caller gave them.
        MiniProgramDataCreatorImpl.fillPoiInfo(miniProgramBean, scale, lat, lng, mapZoom);
    }


    /**
     * 电影推荐
     */
    public void shareMiniProgramFull(String sceneId, String cityId, String channelId, String marketingId,
                                     String type, String cinemaId, String movieId, String userId) {
        // All eight strings are forwarded in the same order to fillMovieInfo, together with the
        // cached bean.
        MiniProgramDataCreatorImpl.fillMovieInfo(miniProgramBean, sceneId, cityId, channelId, marketingId, type, cinemaId, movieId, userId);

    }
}
