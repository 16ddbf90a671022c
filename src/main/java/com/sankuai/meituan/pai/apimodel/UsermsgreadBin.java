/*
 * Marks one type of message as read by POSTing its type code, decoded as MsgReadRes. It uses the
 * same msgTypeId codes as the message list request.
 */
package com.sankuai.meituan.pai.apimodel;

import com.dianping.apimodel.BasePostRequestBin;
import com.sankuai.meituan.pai.model.MsgReadRes;

import java.util.ArrayList;
import java.util.List;

/**
 *  用户消息读 notice 查看用户某类消息后 调用该接口将消息置为已读
 */
public final class UsermsgreadBin extends BasePostRequestBin {

    private final String apiUrl = "http://mapi.service.example/poi/paipai/notice/usermsgread.bin";
    private final Integer idempotency = 0;
    private final Integer signature = 0;

    public UsermsgreadBin() {
        protocolType = 1;
        decoder = MsgReadRes.DECODER;
        isFailOver = false;
        isFabricate = false;
        isSignature = false;
    }

    /**
     *  消息类型  1发布差评提交成功  2发布差评审核不通过  3发布差评审核通过  4街景提交成功  5街景审核通过  6街景审核不通过
     */
    public java.lang.Integer msgTypeId;

    @Override
    protected String[] buildParams() {
        List<String> params = new ArrayList<String>();
        // msgTypeId=3 yields ["msgTypeId","3"]; with null the array is empty and no type is sent.
        // The code is not checked against the listed range.
        if (msgTypeId != null) {
            params.add("msgTypeId");
            params.add(msgTypeId.toString());
        }
        return params.toArray(new String[params.size()]);
    }

    @Override
    protected String buildUrl() {
        return apiUrl;
    }
}
