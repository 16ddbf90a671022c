package com.dianping.sdk.pike.message;

import java.util.List;

/**
 * 消息接收接口
 */
public interface MessageReceiver {

    /**
     * 接收到消息列表
     * @param messages
     */
    void onMessagesReceived(List<PikeRecvMessage> messages);
}
