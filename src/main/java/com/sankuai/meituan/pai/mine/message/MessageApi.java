/*
 * Each message call reports through a ResultCallback and uses one of two transports. The typed
 * MApi service handles the red dot, the list and marking all read; its handlers treat a null
 * result or a non-zero code as failure. JsonDataCall.get handles the detail, marking one read and
 * deleting; its answer is null when the call fails. The calls that only report success end in
 * answer, which tolerates a null callback. fetchRedDot, getMessageDetail and getMessages call
 * their callback directly, so they need a non-null one.
 */
package com.sankuai.meituan.pai.mine.message;

import android.content.Context;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.apimodel.MsgtotalunreadcountBin;
import com.sankuai.meituan.pai.apimodel.UsermsglistBin;
import com.sankuai.meituan.pai.apimodel.UsermsgreadBin;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.model.MsgNotification;
import com.sankuai.meituan.pai.model.MsgReadRes;
import com.sankuai.meituan.pai.model.MsgUnreadCount;
import com.sankuai.meituan.pai.model.UserMsgListRes;
import com.sankuai.meituan.pai.network.api.JsonDataCall;
import com.sankuai.meituan.pai.network.api.model.MessageInfo;
import com.sankuai.meituan.pai.network.api.model.RedDot;
import com.sankuai.meituan.pai.util.MApiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's messages as the home screen needs them: the red dot of the unread ones
 * (notice/msgtotalunreadcount; the answer carries no income dot), and one message by its id
 * (GET {server}/message/detail?msgId=..., {"data": MessageInfo}: no file names the path, it is a
 * guess); the list, paged, and marking all read are the app's notice requests with no message type
 * (notice/usermsglist, notice/usermsgread); marking one read and deleting are GET {server}/message/read
 * ?msgId=..., /message/deleteall and /message/delete?msgIds=1,2 answered {"data": true}: no file names
 * these paths, they are guesses.
 */
public class MessageApi {

    /**
     * The unread count becomes a message dot that is lit only when the count is above zero, and
     * the other part of RedDot is null. Example: a count of 3 gives MessageRedDot(3, true), and a
     * count of 0 gives MessageRedDot(0, false).
     */
    public static void fetchRedDot(Context context, final ResultCallback<RedDot> callback) {
        MsgtotalunreadcountBin bin = new MsgtotalunreadcountBin();
        bin.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(context).mApiService.exec(bin.getRequest(), new ModelRequestHandler<MsgUnreadCount>() {
            @Override
            public void onRequestFinish(MApiRequest<MsgUnreadCount> request, MsgUnreadCount res) {
                // A missing body and a non-zero code are both failures, the same as a transport
                // error in onRequestFailed.
                if (res == null || res.code != 0) {
                    callback.onFailure();
                    return;
                }
                callback.onSuccess(new RedDot(new RedDot.MessageRedDot(res.count, res.count > 0), null));
            }

            @Override
            public void onRequestFailed(MApiRequest<MsgUnreadCount> request, SimpleMsg msg) {
                callback.onFailure();
            }
        });
    }

    public static void getMessageDetail(Context context, long messageId, final ResultCallback<MessageInfo> callback) {
        JsonDataCall.get("/message/detail", Collections.singletonMap("msgId", String.valueOf(messageId)), context,
                MessageInfo.class, new JsonDataCall.Answer<MessageInfo>() {
                    @Override
                    public void onAnswer(MessageInfo data) {
                        // The null check turns a failed or empty JSON answer into onFailure, so
                        // onSuccess never receives null.
                        if (data == null) {
                            callback.onFailure();
                        } else {
                            callback.onSuccess(data);
                        }
                    }
                });
    }

    public static void getMessages(Context context, int offset, int limit, final ResultCallback<List<MessageInfo>> callback) {
        UsermsglistBin bin = new UsermsglistBin();
        bin.cacheType = CacheType.DISABLED;
        // Converts the caller's offset and limit into the server's one-based page number. Example:
        // offset 40 with limit 20 asks for page 3. An offset that is not a multiple of limit
        // rounds down to its page, so offset 45 with limit 20 also gives page 3. A limit of 0
        // throws ArithmeticException.
        bin.pageNo = offset / limit + 1;
        bin.pageSize = limit;
        MApiUtils.getInstance(context).mApiService.exec(bin.getRequest(), new ModelRequestHandler<UserMsgListRes>() {
            @Override
            public void onRequestFinish(MApiRequest<UserMsgListRes> request, UserMsgListRes res) {
                if (res == null || res.code != 0) {
                    callback.onFailure();
                    return;
                }
                List<MessageInfo> messages = new ArrayList<MessageInfo>();
                // A successful answer with no data yields an empty list rather than null. The
                // notifications are wrapped in the server's order.
                if (res.data != null) {
                    for (MsgNotification notification : res.data) {
                        messages.add(new MessageInfo(notification));
                    }
                }
                callback.onSuccess(messages);
            }

            @Override
            public void onRequestFailed(MApiRequest<UserMsgListRes> request, SimpleMsg msg) {
                callback.onFailure();
            }
        });
    }

    /**
     * The bin's cacheType is left as the bin sets it, unlike the two reads above, which disable
     * caching.
     */
    public static void markAllAsRead(Context context, final ResultCallback<Void> callback) {
        MApiUtils.getInstance(context).mApiService.exec(new UsermsgreadBin().getRequest(), new ModelRequestHandler<MsgReadRes>() {
            @Override
            public void onRequestFinish(MApiRequest<MsgReadRes> request, MsgReadRes res) {
                // Only a present body with code 0 becomes Boolean.TRUE; everything else becomes
                // null, which answer reports as failure.
                answer(res != null && res.code == 0 ? Boolean.TRUE : null, callback);
            }

            @Override
            public void onRequestFailed(MApiRequest<MsgReadRes> request, SimpleMsg msg) {
                answer(null, callback);
            }
        });
    }

    public static void markAsRead(Context context, long messageId, ResultCallback<Void> callback) {
        done("/message/read", Collections.singletonMap("msgId", String.valueOf(messageId)), context, callback);
    }

    public static void deleteAllMessages(Context context, ResultCallback<Void> callback) {
        done("/message/deleteall", Collections.<String, String>emptyMap(), context, callback);
    }

    public static void deleteMessages(Context context, List<Long> messageIds, ResultCallback<Void> callback) {
        StringBuilder ids = new StringBuilder();
        for (Long id : messageIds) {
            // Joins the ids with commas and no spaces, so [1, 2, 3] becomes "1,2,3". The separator
            // is skipped while the builder is still empty. An empty list sends an empty msgIds,
            // and a null element is appended as "null".
            ids.append(ids.length() == 0 ? "" : ",").append(id);
        }
        done("/message/delete", Collections.singletonMap("msgIds", ids.toString()), context, callback);
    }

    /**
     * Shared by markAsRead and both delete calls. The answer's data is parsed as a Boolean and
     * handed to answer.
     */
    private static void done(String path, java.util.Map<String, String> query, Context context, final ResultCallback<Void> callback) {
        JsonDataCall.get(path, query, context, Boolean.class, new JsonDataCall.Answer<Boolean>() {
            @Override
            public void onAnswer(Boolean data) {
                answer(data, callback);
            }
        });
    }

    /** A null callback ignores the answer; no answer, or false, is a failure. */
    private static void answer(Boolean data, ResultCallback<Void> callback) {
        if (callback == null) {
            return;
        }
        // Comparing with Boolean.TRUE.equals makes a null answer count as not true, instead of
        // throwing when it is unboxed.
        if (Boolean.TRUE.equals(data)) {
            callback.onSuccess(null);
        } else {
            callback.onFailure();
        }
    }
}
