package com.sankuai.meituan.pai.mine.message;

import android.content.Context;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.apimodel.MsgtotalunreadcountBin;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.model.MsgUnreadCount;
import com.sankuai.meituan.pai.network.api.model.RedDot;
import com.sankuai.meituan.pai.util.MApiUtils;

/**
 * The user's messages as the home screen needs them: the red dot of the unread ones
 * (notice/msgtotalunreadcount). The answer carries no income dot.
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
}
