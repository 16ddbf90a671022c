package com.sankuai.meituan.pai.mine.message;

import android.content.Context;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.apimodel.MsgtotalunreadcountBin;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.model.MsgUnreadCount;
import com.sankuai.meituan.pai.network.api.JsonDataCall;
import com.sankuai.meituan.pai.network.api.model.MessageInfo;
import com.sankuai.meituan.pai.network.api.model.RedDot;
import com.sankuai.meituan.pai.util.MApiUtils;

import java.util.Collections;

/**
 * The user's messages as the home screen needs them: the red dot of the unread ones
 * (notice/msgtotalunreadcount; the answer carries no income dot), and one message by its id
 * (GET {server}/message/detail?msgId=..., {"data": MessageInfo}: no file names the path, it is a
 * guess).
 */
public class MessageApi {

    public static void fetchRedDot(Context context, final ResultCallback<RedDot> callback) {
        MsgtotalunreadcountBin bin = new MsgtotalunreadcountBin();
        bin.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(context).mApiService.exec(bin.getRequest(), new ModelRequestHandler<MsgUnreadCount>() {
            @Override
            public void onRequestFinish(MApiRequest<MsgUnreadCount> request, MsgUnreadCount res) {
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
                        if (data == null) {
                            callback.onFailure();
                        } else {
                            callback.onSuccess(data);
                        }
                    }
                });
    }
}
