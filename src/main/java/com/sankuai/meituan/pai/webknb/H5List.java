package com.sankuai.meituan.pai.webknb;

/**
 * 专门存放Webview 路径
 */
public class H5List {
    /**
     * 扫街目录
     */
    public static final String scanGuideUrl = "https://h5.shopscout.example/app/app-poi-fe-pai/saojie.html";
    /**
     * 协议
     */
    public static final String protocolUrl = "https://h5.shopscout.example/app/app-poi-fe-pai/protocol.html";
    /**
     * 隐私权政策
     */
    public static final String privacyUrl = "https://h5.shopscout.example/app/app-poi-fe-pai/privacy.html";

    /**
     * 联系我们
     */
    public static final String connectUsUrl = "https://h5.shopscout.example/app/app-poi-fe-pai/connectus.html";

    /**
     * 作弊惩罚规则
     */
    public static final String cheatManagementUrl = "https://h5.shopscout.example/app/app-poi-fe-pai/cheatmanagement.html";

    /**
     * 提现提示
     */
    public static final String withdrawUrl = "https://h5.shopscout.example/app/app-poi-fe-pai/withdraw.html";

    /**
     * 发现新店落地页
     */
    public static final String discoveryUrl = " https://h5.shopscout.example/app/app-poi-fe-pai/faxianxindian.html";

    /**
     * 拍店小程序
     */
    public static final String paidianUrl = " https://h5.shopscout.example/app/app-poi-fe-pai/paidian.html";

    /**
     * 扫码领补贴软文
     */
    public static final String scanCodeUrl = "https://h5.shopscout.example/app/app-poi-fe-pai/saojie.html";

    /**
     * 联系我们副文
     */
    public static final String connectUsAltUrl = "https://h5.shopscout.example/app/app-poi-fe-pai/connectus.html";

    /**
     * 用户权益规则
     */
    public static String userGradeUrl = "https://h5.shopscout.example/app/app-poi-fe-pai/usergrade.html";

    /**
     * 每日福利落地页
     */
    public static final String dailyBenefitsUrl = "https://h5.shopscout.example/app/app-poi-fe-pai/dailybenifits.html";

    /**
     * 钱包明细落地页
     */
    public static final String walletDetailListUrl = "https://h5.shopscout.example/app/app-poi-fe-pai/walletdetaillist.html";

    /**
     * 待提交列表
     */
    public static final String nonSubmitListUrl = "https://h5.shopscout.example/app/app-poi-fe-pai/nonsubmitlist.html";



    /**
     * 等级
     */
    public static final String LEVEL_URL = "https://h5.shopscout.example/app/app-poi-fe-pai/level.html";
}
