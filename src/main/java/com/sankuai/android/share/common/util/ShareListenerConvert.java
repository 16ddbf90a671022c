/*
 * Bridges the legacy share listeners (OnShareListener and ShareChannelListener, using
 * IShareBase.ShareType) and the public OnShareListenerNew, which uses ShareDataBean.ShareType.
 * Each to*Listener method returns an adapter that converts type and status through the enum
 * mappers below, then forwards the call to the wrapped listener. A null wrapped listener is
 * allowed: the adapter still converts but forwards nothing. The mappers match constants by name
 * and fall back to a fixed default for any constant they do not list.
 */
package com.sankuai.android.share.common.util;

import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.ShareChannelListener;
import com.sankuai.android.share.publicapi.OnShareListenerNew;
import com.sankuai.android.share.publicapi.ShareDataBean;

public class ShareListenerConvert {

    /**
     * Adapter for callers that report through ShareChannelListener. Share results become
     * onShareFinished, and result codes pass unchanged to onShareEvent.
     */
    public static ShareChannelListener toChannelListener(final OnShareListenerNew l) {
        return new ShareChannelListener() {
            @Override
            public void onShareResult(
                    IShareBase.ShareType shareType, OnShareListener.ShareStatus shareStatus) {
                // Conversion runs before the null check on l, so a null type or status throws even
                // when l is null.
                OnShareListenerNew.ShareStatus shareStatusNew = ShareListenerConvert.toNewStatus(
                        shareStatus);
                ShareDataBean.ShareType shareTypeNew = ShareListenerConvert.toShareDataBeanType(
                        shareType);
                if (l != null) {
                    l.onShareFinished(shareTypeNew, shareStatusNew);
                }

            }

            @Override
            public void onResultCode(int code) {
                if (l != null) {
                    l.onShareEvent(code);
                }
            }
        };
    }

    /**
     * Works like toChannelListener, but only onShareResult is implemented, so only share results
     * reach l.
     */
    public static OnShareListener toOnShareListener(final OnShareListenerNew l) {
        return new OnShareListener() {
            @Override
            public void onShareResult(
                    IShareBase.ShareType shareType, OnShareListener.ShareStatus shareStatus) {
                OnShareListenerNew.ShareStatus shareStatusNew = ShareListenerConvert.toNewStatus(
                        shareStatus);
                ShareDataBean.ShareType shareTypeNew = ShareListenerConvert.toShareDataBeanType(
                        shareType);
                if (l != null) {
                    l.onShareFinished(shareTypeNew, shareStatusNew);
                }
            }
        };
    }

    /**
     * Reverse adapter: new-style results are mapped back to the legacy type and status for l.
     * onShareEvent codes are discarded and never reach l.
     */
    public static OnShareListenerNew toNewListener(final OnShareListener l) {
        return new OnShareListenerNew() {
            @Override
            public void onShareFinished(ShareDataBean.ShareType shareType, ShareStatus shareStatus) {
                OnShareListener.ShareStatus shareStatusOld = ShareListenerConvert.toLegacyStatus(
                        shareStatus);
                IShareBase.ShareType shareTypeOld =
                        ShareListenerConvert.toIShareBaseType(shareType);
                if (l != null) {
                    l.onShareResult(shareTypeOld, shareStatusOld);
                }
            }

            @Override
            public void onShareEvent(int code) {

            }
        };
    }

    /**
     * Reverse adapter for ShareChannelListener. Unlike toNewListener, it also passes event codes
     * on to onResultCode.
     */
    public static OnShareListenerNew toNewListenerFromChannel(final ShareChannelListener l) {
        return new OnShareListenerNew() {
            @Override
            public void onShareFinished(ShareDataBean.ShareType shareType, ShareStatus shareStatus) {
                OnShareListener.ShareStatus shareStatusOld = ShareListenerConvert.toLegacyStatus(
                        shareStatus);
                IShareBase.ShareType shareTypeOld =
                        ShareListenerConvert.toIShareBaseType(shareType);
                if (l != null) {
                    l.onShareResult(shareTypeOld, shareStatusOld);
                }
            }

            @Override
            public void onShareEvent(int code) {
                if (l != null) {
                    l.onResultCode(code);
                }
            }
        };
    }

    /**
     * Maps each listed IShareBase constant to the ShareDataBean constant of the same name, so
     * QZONE maps to QZONE. A constant not listed keeps the WEIXIN_FRIEDN default, and a null type
     * throws NullPointerException from the switch.
     */
    public static ShareDataBean.ShareType toShareDataBeanType(IShareBase.ShareType type) {
        ShareDataBean.ShareType result = ShareDataBean.ShareType.WEIXIN_FRIEDN;
        switch (type) {
            case WEIXIN_FRIEDN:
                result = ShareDataBean.ShareType.WEIXIN_FRIEDN;
                break;
            case WEIXIN_CIRCLE:
                result = ShareDataBean.ShareType.WEIXIN_CIRCLE;
                break;
            case QQ:
                result = ShareDataBean.ShareType.QQ;
                break;
            case QZONE:
                result = ShareDataBean.ShareType.QZONE;
                break;
            case SINA_WEIBO:
                result = ShareDataBean.ShareType.SINA_WEIBO;
                break;
            case TENCENT_WEIBO:
                result = ShareDataBean.ShareType.TENCENT_WEIBO;
                break;
            case RENREN:
                result = ShareDataBean.ShareType.RENREN;
                break;
            case SMS:
                result = ShareDataBean.ShareType.SMS;
                break;
            case EMAIL:
                result = ShareDataBean.ShareType.EMAIL;
                break;
            case PASSWORD:
                result = ShareDataBean.ShareType.PASSWORD;
                break;
            case COPY:
                result = ShareDataBean.ShareType.COPY;
                break;
            case MORE_SHARE:
                result = ShareDataBean.ShareType.MORE_SHARE;
                break;
            case INVALID:
                result = ShareDataBean.ShareType.INVALID;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Inverse of toShareDataBeanType, with the same WEIXIN_FRIEDN fallback and the same
     * NullPointerException on null.
     */
    public static IShareBase.ShareType toIShareBaseType(ShareDataBean.ShareType type) {
        IShareBase.ShareType result = IShareBase.ShareType.WEIXIN_FRIEDN;
        switch (type) {
            case WEIXIN_FRIEDN:
                result = IShareBase.ShareType.WEIXIN_FRIEDN;
                break;
            case WEIXIN_CIRCLE:
                result = IShareBase.ShareType.WEIXIN_CIRCLE;
                break;
            case QQ:
                result = IShareBase.ShareType.QQ;
                break;
            case QZONE:
                result = IShareBase.ShareType.QZONE;
                break;
            case SINA_WEIBO:
                result = IShareBase.ShareType.SINA_WEIBO;
                break;
            case TENCENT_WEIBO:
                result = IShareBase.ShareType.TENCENT_WEIBO;
                break;
            case RENREN:
                result = IShareBase.ShareType.RENREN;
                break;
            case SMS:
                result = IShareBase.ShareType.SMS;
                break;
            case EMAIL:
                result = IShareBase.ShareType.EMAIL;
                break;
            case PASSWORD:
                result = IShareBase.ShareType.PASSWORD;
                break;
            case COPY:
                result = IShareBase.ShareType.COPY;
                break;
            case MORE_SHARE:
                result = IShareBase.ShareType.MORE_SHARE;
                break;
            case INVALID:
                result = IShareBase.ShareType.INVALID;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Maps CANCEL, FAILED and COMPLETE by name; any other status becomes COMPLETE, so an unlisted
     * outcome is reported as a success. A null status throws from the switch.
     */
    public static OnShareListenerNew.ShareStatus toNewStatus(
            OnShareListener.ShareStatus status) {
        OnShareListenerNew.ShareStatus result =
                OnShareListenerNew.ShareStatus.COMPLETE;
        switch (status) {
            case CANCEL:
                result = OnShareListenerNew.ShareStatus.CANCEL;
                break;
            case FAILED:
                result = OnShareListenerNew.ShareStatus.FAILED;
                break;
            case COMPLETE:
                result = OnShareListenerNew.ShareStatus.COMPLETE;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Inverse of toNewStatus, with the same COMPLETE fallback for unlisted constants and the same
     * exception on null.
     */
    public static OnShareListener.ShareStatus toLegacyStatus(
            OnShareListenerNew.ShareStatus status) {
        OnShareListener.ShareStatus result =
                OnShareListener.ShareStatus.COMPLETE;
        switch (status) {
            case CANCEL:
                result = OnShareListener.ShareStatus.CANCEL;
                break;
            case FAILED:
                result = OnShareListener.ShareStatus.FAILED;
                break;
            case COMPLETE:
                result = OnShareListener.ShareStatus.COMPLETE;
                break;
            default:
                break;
        }
        return result;
    }
}
