/*
 * Field record of one strategy entry; Gson keeps canUpdateCache at its default of true when the
 * JSON omits it.
 */
package com.sankuai.meituan.pai.abtest.mode;


public class ABTestStrategyBean {
    public String linkId;
    public String strategyKey;
    public int bucket;
    public String platform;
    public String strategyInfo;
    public String testKey;
    public String flowKey;
    public String app;
    public String layerKey;

    /**
     * 是否可以进行缓存覆盖,默认为可以
     */
    public boolean canUpdateCache = true;
}
