/*
 * Field record for one test key: title, default, server and choice values.
 */
package com.sankuai.meituan.pai.abtest.mode;


/**
 * abtest 配置bean
 */
public class ABTestDevBean {
    public String defaultValue;
    public String key;
    public String serverValue;
    public String title;
    public String[] values;
}
