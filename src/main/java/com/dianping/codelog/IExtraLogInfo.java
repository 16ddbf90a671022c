package com.dianping.codelog;

import org.json.JSONObject;

/**
 * 带入额外参数，可根据情况设置
 */
public interface IExtraLogInfo {

    /**
     * 添加额外的json数据
     */
    JSONObject getExtraJson();

    /**
     * 添加额外的消息数据
     */
    String getExtraMessage();

    /**
     * 添加额外的tag
     */
    String getExtraTag();

}
