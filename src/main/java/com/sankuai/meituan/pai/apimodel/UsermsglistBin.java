/*
 * Lists the user's task messages through GET, decoded as UserMsgListRes. Page number, page size
 * and a message type code are each added to the query when they are set.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.UserMsgListRes;

/**
 *  用户消息列表 notice 查看用户任务消息列表
 */
public final class UsermsglistBin extends BaseGetRequestBin {

    private final String apiUrl = "http://mapi.service.example/poi/paipai/notice/usermsglist.bin";
    private final Integer idempotency = 0;
    private final Integer signature = 0;

    public UsermsglistBin() {
        protocolType = 1;
        decoder = UserMsgListRes.DECODER;
        isFailOver = false;
        isFabricate = false;
        isSignature = false;
    }

    public java.lang.Integer pageNo;

    public java.lang.Integer pageSize;

    /**
     *  消息类型  1发布差评提交成功  2发布差评审核不通过  3发布差评审核通过  4街景提交成功  5街景审核通过 6街景审核不通过
     */
    public java.lang.Integer msgTypeId;

    @Override
    protected String buildUrl() {
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        // For example, pageNo=1, pageSize=10 and msgTypeId=4 gives
        // "?pageNo=1&pageSize=10&msgTypeId=4", and leaving msgTypeId null omits the type
        // parameter. These keys are camelCase, unlike most other requests here, and must match the
        // server's names exactly.
        if (pageNo != null) {
            builder.appendQueryParameter("pageNo", pageNo.toString());
        }
        if (pageSize != null) {
            builder.appendQueryParameter("pageSize", pageSize.toString());
        }
        if (msgTypeId != null) {
            builder.appendQueryParameter("msgTypeId", msgTypeId.toString());
        }
        return builder.toString();
    }
}
