package com.sankuai.android.share.publicapi;

import android.util.SparseArray;

import com.meituan.android.nom.lyingkit.base.LyingkitBaseCustom;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.bean.ShareMgeParams;

import java.util.HashMap;

/**
 * 携带分享内容的实体类
 */
public class ShareDataBean implements LyingkitBaseCustom {

    // 是否可以分享
    public boolean enabled;
    // 存储分享内容的实体类对象
    public ShareBaseBean shareBean;
    // 不同渠道对应不同的分享参数
    public SparseArray<ShareBaseBean> shareBeans;

    // 定义分享平台的枚举类型
    public enum ShareType {
        // 微信好友
        WEIXIN_FRIEDN,
        // 微信圈
        WEIXIN_CIRCLE,
        // QQ
        QQ,
        // 人人
        RENREN,
        // 新浪微博
        SINA_WEIBO,
        // 腾讯微博
        TENCENT_WEIBO,
        // 邮件
        EMAIL,
        // 短信
        SMS,
        // QQ空间
        QZONE,
        // 更多
        MORE_SHARE,
        // 不可用
        INVALID,
        // 复制到剪切板
        COPY,
        // 口令
        PASSWORD;
    }

    // 判断该分享内容是否适用
    public boolean isEnabled() {
        // This flag is separate from the enabled passed to ShareBaseBean in the constructors;
        // those constructors never set it, so it stays false until setEnabled.
        return enabled;
    }

    // 设置该分享内容的适用性
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // 获取分享内容
    public ShareBaseBean getShareBean() {
        return shareBean;
    }

    // 设定分享内容
    public void setShareBean(ShareBaseBean shareBean) {
        this.shareBean = shareBean;
    }

    /**
     * Per-channel beans keyed by int channel; when non-null, ShareFragmentAgent sends these
     * instead of shareBean.
     */
    public SparseArray<ShareBaseBean> getShareBeans() {
        return shareBeans;
    }

    public void setShareBeans(SparseArray<ShareBaseBean> shareBeanSparse) {
        this.shareBeans = shareBeanSparse;
    }

    /**
     * Leaves shareBean null, so every delegating setter below throws a NullPointerException until
     * setShareBean is called.
     */
    public ShareDataBean() {

    }
    /**
     * 构造方法
     * @param title 分享的标题
     * @param content 分享的内容
     * @param contentUrl 相对应该分享内容的路径
     * @param enabled 该内容是否可分享
     */
    public ShareDataBean(String title, String content, String contentUrl, boolean enabled) {
        // enabled goes into the ShareBaseBean only, not into this.enabled.
        shareBean = new ShareBaseBean(title, content, contentUrl, enabled);
    }

    /**
     * 构造方法
     * @param content 分享的内容
     * @param enabled 该内容是否可分享
     */
    public ShareDataBean(String content, boolean enabled) {
        shareBean = new ShareBaseBean(content, enabled);
    }


    /**
     * 放入一些用于统计用户分享以后的用户行为的字段
     *
     * @param map 需要一个Map实例对象
     * @param key 需要增加一个关键字
     * @param value 对应关键字对应的值
     * @param mge_act mge分析需要使用的字段
     */
    public void setExtraParams(HashMap<String, String> map, String key, String value, String mge_act, boolean isNewYuanRen) {
        // Like every setter below, writes through to shareBean, which must already exist.
        shareBean.setExtraParams(map, key, value, mge_act, isNewYuanRen);
    }

    /**
     * 对于不同渠道，存储对应的统计参数
     * @param channel 渠道
     * @param mge_b_nm MGEID
     */
    public void setChannelParams(int channel, ShareMgeParams.Params beforeLogin, ShareMgeParams.Params afterLogin, String mge_b_nm) {
        // Before-login and after-login parameters are stored per channel.
        shareBean.setChannelParams(channel, beforeLogin, afterLogin, mge_b_nm);
    }

    /**
     * 统一制定分享平台都要使用的基础参数
     * @param title 分享参数的标题
     * @param content 分享内容的详细描述
     */
    public void setShareInfo(String title, String content, String imageUrl, int bottomPosition, String transaction_share_id) {
        shareBean.setShareInfo(title, content, imageUrl, bottomPosition, transaction_share_id);
    }

    /**
     * @param content 想要分享的内容
     */
    public void setShareTitle(String content) {
        shareBean.setShareTitle(content);
    }

    /**
     * @param optionalItem 可选分享参数的一层封装
     */
    public void setOptionalParams(ShareOptionalParams optionalItem) {
        shareBean.setOptionalParams(optionalItem);
    }

}
