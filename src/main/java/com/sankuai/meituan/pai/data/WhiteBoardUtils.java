/*
 * Publishes and observes app-wide messages through the WhiteBoard singleton. Each send method
 * stores a value under a fixed key, and the matching subscribe method attaches an Action1 to the
 * observable for that same key, so senders and subscribers meet only through the shared key
 * string.
 */
package com.sankuai.meituan.pai.data;

import rx.Subscription;
import rx.functions.Action1;

public class WhiteBoardUtils {

    /**
     * These public keys have no helpers here, so any code using them must pass the exact same
     * string to WhiteBoard.
     */
    public static final String MES_SEND_CHANGE_DAO = "MES_SEND_CHANGE_DAO";
    public static final String MES_DELETE_STREET_TASK = "MES_DELETE_STREET_TASK";

    /**
     * 首页初始化成功
     */
    public static final String MES_SEND_HOME_FRAG_INIT = "MES_SEND_HOME_FRAG_INIT";

    /**
     * 首页打开抽屉
     */
    public static final String MES_SEND_OPEN_DRAWER = "MES_SEND_OPEN_DRAWER";

    /**
     * Private keys are reachable only through the send and subscribe pairs below.
     */
    private static final String MES_CANCEL_TASK = "MES_CANCEL_TASK";

    private static final String MES_DELETE_TASK = "MES_DELETE_TASK";
    private static final String MES_BOOKING_TASK = "MES_BOOKING_TASK";

    private static final String MES_AD_PAGE_CLOSE = "MES_AD_PAGE_CLOSE";
    public static final String MES_RED_POINT = "MES_RED_POINT";

    public static void sendCancelTaskMessage(int realdelay) {
        WhiteBoard.getInstance().putInt(MES_CANCEL_TASK, realdelay);
    }

    /**
     * Returns the Subscription so the caller can unsubscribe when it no longer wants values; the
     * other subscribe methods work the same way.
     */
    public static Subscription subscribeCancelTaskMessage(Action1<Integer> next) {
        return WhiteBoard.getInstance().getObservable(MES_CANCEL_TASK).subscribe(next);
    }

    public static void sendDeleteTaskMessage(int realdelay) {
        WhiteBoard.getInstance().putInt(MES_DELETE_TASK, realdelay);
    }

    public static Subscription subscribeDeleteTaskMessage(Action1<Integer> next) {
        return WhiteBoard.getInstance().getObservable(MES_DELETE_TASK).subscribe(next);
    }

    /**
     * 发送预约任务消息
     */
    public static void sendBookingTaskMessage(int realdelay) {
        WhiteBoard.getInstance().putInt(MES_BOOKING_TASK, realdelay);
    }

    /**
     * 订阅预约任务消息
     */
    public static Subscription subscribeBookingTaskMessage(Action1<Integer> next) {
        return WhiteBoard.getInstance().getObservable(MES_BOOKING_TASK).subscribe(next);
    }

    /**
     * This message carries a boolean, so it is stored with putBoolean and its subscribers take an
     * Action1<Boolean>.
     */
    public static void sendAdPageCloseMessage(boolean realdelay) {
        WhiteBoard.getInstance().putBoolean(MES_AD_PAGE_CLOSE, realdelay);
    }

    public static Subscription subscribeAdPageCloseMessage(Action1<Boolean> next) {
        return WhiteBoard.getInstance().getObservable(MES_AD_PAGE_CLOSE).subscribe(next);
    }

}
