package com.sankuai.meituan.pai.abtest.mode;

import com.meituan.android.turbo.annotations.JsonType;

/**
 * abtest 配置bean
 */
@JsonType
public class ABTestDevBean {
    public String defaultValue;
    public String key;
    public String serverValue;
    public String title;
    public String[] values;
}
