/*
 * Builds reply handlers for RawClient requests in three kinds: plain, retrying through a
 * RetryDelegate, and retrying on network or status failure. Each factory builds its handler from
 * the client, reply class, bizId and type, attaches the caller's block, and returns it as a
 * BaseHandler.
 */
package com.dianping.sdk.pike.util;

import com.dianping.sdk.pike.handler.BaseHandler;
import com.dianping.sdk.pike.handler.CommonHandler;
import com.dianping.sdk.pike.handler.CommonRetryHandler;
import com.dianping.sdk.pike.handler.NetworkOrStatusFailRetryHandler;
import com.dianping.sdk.pike.handler.RetryDelegate;
import com.dianping.sdk.pike.packet.BaseReplyBean;
import com.dianping.sdk.pike.service.RawClient;

public class PikeHandlerUtils {

    /**
     * Builds a CommonHandler with no retry and sets the block before returning, so the caller gets
     * a handler that is ready to use.
     */
    public static <R extends BaseReplyBean> BaseHandler<R> createHandler(RawClient client, Class<R> replyClass,
                                                                         String bizId, int type, BaseHandler.BaseHandlerBlock<R> block) {
        BaseHandler<R> handler = new CommonHandler<>(client, replyClass, bizId, type);
        handler.setHandlerBlock(block);
        return handler;
    }

    /**
     * Works like createHandler, except that the RetryDelegate is passed into CommonRetryHandler.
     */
    public static <R extends BaseReplyBean> BaseHandler<R> createRetryHandler(RawClient client, Class<R> replyClass,
                                                                              String bizId, int type, BaseHandler.BaseHandlerBlock<R> block,
                                                                              RetryDelegate delegate) {
        BaseHandler<R> handler = new CommonRetryHandler<>(client, replyClass, bizId, type, delegate);
        handler.setHandlerBlock(block);
        return handler;
    }

    /**
     * Takes the same arguments as createRetryHandler and differs only in building a
     * NetworkOrStatusFailRetryHandler.
     */
    public static <R extends BaseReplyBean> BaseHandler<R> createNetworkRetryHandler(RawClient client, Class<R> replyClass,
                                                                                     String bizId, int type, BaseHandler.BaseHandlerBlock<R> block,
                                                                                     RetryDelegate delegate) {
        BaseHandler<R> handler = new NetworkOrStatusFailRetryHandler<R>(client, replyClass, bizId, type, delegate);
        handler.setHandlerBlock(block);
        return handler;
    }
}
