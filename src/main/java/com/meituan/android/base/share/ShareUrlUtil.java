/*
 * Adds utm tracking query parameters to share links. The utm_term value encodes platform, app
 * version, share channel, business type and a token. The token is the device time, the device id
 * and three random digits. Both public methods build the same token through buildTimestampToken
 * and randomDigits.
 */
package com.meituan.android.base.share;

import android.net.Uri;

import com.meituan.android.base.BaseConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class ShareUrlUtil {

    private static final String ANDROID_WEB = "androidweb";
    private static final String APP_SHARE = "appshare";

    private static final String UTM_SOURCE = "utm_source";
    private static final String UTM_MEDIUM = "utm_medium";
    private static final String UTM_TERM = "utm_term";

    public static final String SHARE_WEIXIN = "weixin";
    public static final String SHARE_SYSTEM = "system";
    public static final String SHARE_SMS = "sms";
    public static final String SHARE_EMAIL = "email";
    public static final String SHARE_QQ = "qq";
    public static final String SHARE_QZONE = "qzone";
    public static final String SHARE_WEIXIN_MOMENTS = "weixinpengyouquan";
    public static final String SHARE_WEIBO = "weibo";
    public static final String SHARE_TENCENT_WEIBO = "tengxunweibo";
    public static final String SHARE_RENREN = "renren";

    public static final String TYPE_DEAL = "deal";
    public static final String TYPE_POI = "poi";
    public static final String TYPE_REVIEW = "review";
    public static final String TYPE_COUPONS = "coupons";
    public static final String TYPE_ORDER = "order";
    public static final String TYPE_RECOMMEND = "recommend";
    public static final String TYPE_TOPIC = "topic";
    public static final String TYPE_PROMOTION = "promotion";
    public static final String TYPE_YINGXUN = "yingxun";

    public static final String TYPE_GUIDE = "guanyingzhinan";

    public static final int DEFAULT_ICON_SIZE = 40;

    public static final String DEFAULT_IMAGE_URL = "http://p1.images.example/mmc/__32063339__5800600.png";

    /**
     * utm_term is built as A android B group C version D shareType E bizType G token. For
     * shareType "weixin" and bizType "deal" it reads
     * "AandroidBgroupC<versionName>DweixinEdealG<token>". The token is built even when utm_term is
     * not appended.
     */
    public static final String appendShareParams(String shareUrl, String shareType, String bizType) {
        // 解析原始的URL
        Uri uri = Uri.parse(shareUrl);
        Uri.Builder builder = uri.buildUpon();

        // 拼装UTM_TERM
        StringBuilder utmTermBuilder = new StringBuilder();
        utmTermBuilder.append("A").append("android").append("B").append("group")
                .append("C").append(BaseConfig.versionName).append("D").append(shareType).append("E").append(bizType).append("G")
                .append(buildTimestampToken());

        // These checks are plain substring tests on the whole URL string. Any occurrence of the
        // name, in the path or in another parameter's value, stops that parameter from being
        // appended.
        if (!shareUrl.contains(UTM_TERM)) {
            builder.appendQueryParameter(UTM_TERM, utmTermBuilder.toString());
        }
        if (!shareUrl.contains(UTM_SOURCE)) {
            builder.appendQueryParameter(UTM_SOURCE, APP_SHARE);
        }
        if (!shareUrl.contains(UTM_MEDIUM)) {
            builder.appendQueryParameter(UTM_MEDIUM, ANDROID_WEB);
        }
        return builder.toString();

    }

    /**
     * 与 appendShareParams 类似，utm_term 中额外带上 F 段（type），
     * 并且总是追加 utm 参数，不检查链接中是否已存在
     */
    public static final String appendShareParamsWithType(String url, String shareType, String bizType, int type) {
        // 拼装UTM_TERM
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        // Unlike appendShareParams, this one adds an F segment carrying the integer type. Because
        // appendQueryParameter always appends, a URL that already has utm parameters ends up with
        // duplicate keys.
        String param = "A" + "android" + "B" + "group" + "C" + BaseConfig.versionName + "D"
                + shareType + "E" + bizType + "F" + type + "G" + buildTimestampToken();
        builder.appendQueryParameter(UTM_TERM, param);
        builder.appendQueryParameter(UTM_SOURCE, APP_SHARE);
        builder.appendQueryParameter(UTM_MEDIUM, ANDROID_WEB);
        return builder.toString();
    }

    /**
     * The token is 14 digits of local device time, then the device id, then 3 random digits. With
     * no device id, 64 zeros stand in for it. A run at 2020-01-02 03:04:05 gives "20200102030405",
     * then 64 zeros, then e.g. "417": 81 characters.
     */
    private static String buildTimestampToken() {
        StringBuilder token = new StringBuilder();

        // 设备时间
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        token.append(timeFormat.format(date));

        // 设备ID，没有时补64个0
        if (BaseConfig.deviceId != null && BaseConfig.deviceId.length() > 0) {
            token.append(BaseConfig.deviceId);
        } else {
            for (int i = 0; i < 64; i++) {
                token.append("0");
            }
        }

        // 产生3位随机数
        token.append(randomDigits());

        return token.toString();
    }

    /**
     * 产生3位随机数
     */
    private static String randomDigits() {
        StringBuilder digits = new StringBuilder();
        Random rand = new Random();
        for (int i = 0; i < 3; i++) {
            digits.append(rand.nextInt(10));
        }
        return digits.toString();
    }
}
