/*
 * Holds a fixed list of JavaScript bridge method names, each written as a prefix, a dot and a
 * method name, with entries grouped by prefix. The class and the field are both package-private,
 * so only code in this package can read the list. The list is built once when the class is
 * initialized, and no entry can be added or removed at run time. A lookup with List.contains
 * compares whole strings with equals, so matching is exact and case-sensitive. For example,
 * "pay.copy2Clipboard" matches, while "pay.copy2clipboard" or "copy2Clipboard" without its prefix
 * does not.
 */
package com.dianping.titans.js;

import java.util.Arrays;
import java.util.List;

/**
 * Final with no members besides the list, so the class exists only to hold this data; nothing here
 * creates or extends it.
 */
final class JSValidMethod {
    /**
     * Arrays.asList returns a list of fixed size backed by the array: set still works, but add and
     * remove throw UnsupportedOperationException, so a new name must be written into this literal.
     * Order and the blank lines between groups make no difference to a contains check, which scans
     * the entries one by one. A new entry must keep the full prefix and dot exactly as callers
     * send them, since two names that share a method part, such as "tower.setGData" and
     * "travel.setGData", are separate entries.
     */
    static final List<String> allowedMethods = Arrays.asList(
            "zhangyu.addGoodsToShoppingCart",
            "traffic.options",
            "traffic.timeTable",
            "traffic.selectDate",
            "traffic.selectDateStudent",
            "traffic.selectDateRush",
            "traffic.selectStation",
            "traffic.selectFlightDate",
            "traffic.selectFlightRoundDate",
            "traffic.getLinkman",
            "traffic.getExpress",
            "traffic.modal",
            "traffic.dismiss",
            "traffic.request",
            "traffic.loadHtml",
            "traffic.loadingStart",
            "traffic.loadingStop",
            "traffic.ringtone",
            "traffic.trainBaseInfo",
            "traffic.trainJsApiDecode",
            "traffic.operateStorageInfo",
            "traffic.identityCode",
            "traffic.catReport",

            "tripBiz.getAppInfo",
            "tripBiz.getPosInfo",
            "tripBiz.offline",
            "tripBiz.checkPrintStatus",
            "tripBiz.print",
            "tripBiz.tripBizLogin",
            "tripBiz.tripBizLogout",
            "tripBiz.tripBizSetTooBarInfo",
            "tripBiz.tripBizSetTabInfo",

            "tower.getUuid",
            "tower.comment",
            "tower.setGData",
            "waimai.waimaiGetPushToken",
            "waimai.waimaiPayForWMVIP",
            "waimai.waimaiSetTitleImageURL",
            "waimai.hertzMetric",
            "waimai.getRiderMessage",
            "waimai.shareCommon",
            "waimai.clearRiderMessage",
            "waimai.clearHistory",
            "waimai.passCrawlerVerification",
            "waimai.waimaieExit",
            "waimai.waimaieGetBdPhone",
            "waimai.waimaieGoSettingGuide",
            "waimai.getPoiMessage",
            "waimai.dailPrivacyTEL",
            "waimai.changeStealCouponStatus",


            "paotuib.getWebViewStackInfo",
            "paotuib.getQuickOrderDetail",
            "paotuib.getWaimaiFingerprint",
            "paotuib.getAbnormalWaybillInfo",
            "paotuib.uploadInfoToCat",

            "topstar.zzCertificate",
            "topstar.checkFavorite",
            "topstar.setFavorite",
            "pay.pickContactPhone",
            "pay.copy2Clipboard",
            "pay.open3rdPartyWallet",
            "pay.openWeixinNoPassword",
            "pay.noticeOpenCreditPayResult",
            "pay.identityAuthenticationUnregister",
            "pay.quickPassHCEManage",
            "pay.setCashierPayResult",
            "pay.startLivenessDetection",
            "pay.quickpassTrafficCard",
            "pay.isInAppProvisioningAvailable",
            "pay.startInAppProvisioning",
            "pay.startLotteryAnimation",
            "pay.syncBarCodeOffline",
            "pay.callMeituanPay",
            "pay.openMailLoginWebview",
            "dpwaimai.highlightedDialog",

            "phx.request",
            "phx.data",

            "legwork.getPushToken",
            "legwork.payForWMVIP",
            "dpmerchant.menuTitle",
            "dpmerchant.datePicker",
            "dpmerchant.cacheSave",
            "dpmerchant.cacheLoad",
            "dpmerchant.cacheDelete",
            "dpmerchant.cacheClear",
            "dpmerchant.setSegments",
            "dpmerchant.getWiFiInfo",
            "dpmerchant.getReplyLayout",
            "dpmerchant.stopMusic",
            "dpmerchant.queryCalendersEvent",
            "dpmerchant.deleteCalendersEvent",
            "dpmerchant.setCalendersEvent",
            "dpmerchant.getAppInfo",
            "dpmerchant.showImages",
            "dpmerchant.getPrintDevice",
            "dpmerchant.uploadImage",
            "dpmerchant.print",
            "dpmerchant.editPhoto",
            "dpmerchant.scanQRCode",
            "dpmerchant.selectTab",
            "dpmerchant.cancelUploadImage",
            "dpmerchant.setBadge",
            "dpmerchant.checkDeal",
            "dpmerchant.setTitleRedDot",
            "dpmerchant.getEnv",
            "dpmerchant.ajax",
            "dpmerchant.reuploadImage",
            "dpmerchant.getWebViewCapture",


            "overseas.getViewCity",

            "dx.getChatList",
            "dx.deleteChat",
            "dx.queryPeerInfoByChatID",

            "food.passCrawlerVerification",

            "gc.customEduShare",

            "eh.show",
            "eh.open",
            "eh.actionsheet",
            "eh.config",
            "eh.event",
            "eh.trans",
            "eh.transComplete",
            "eh.closeTrans",

            "meituan.pushGuideNotification",

            "mhotel.captureWebView",
            "mhotel.clearCapturedWebView",
            "mhotel.shareCapturedWebView",
            "mhotel.saveCapturedWebView",

            "travel.setGData",

            "seagull.getImage"
    );
}
