package com.sankuai.meituan.pai.abtest.mode;

/**
 * app 端使用的最终实验类型 及对应实验策略的详细信息
 */
public class ABTestStrategy {
    // 实验id
    public String testKey;
    // 实验流
    public String flowKey;
    // 实验策略流
    public String flowStrategy;
    // 实验策略key
    public String strategyKey;
    //　实验策略value
    public String strategyInfo;
}
