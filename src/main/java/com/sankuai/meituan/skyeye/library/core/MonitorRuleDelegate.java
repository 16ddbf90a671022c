/*
 * Gates reporting through one rule parser that all callers share and that is built on first use.
 * The first allow call fetches the raw rule configuration and builds the parser from it and the
 * app version name. It also registers a listener that passes later configuration changes into that
 * parser. After that, allow and isEnabled delegate to the parser.
 */
package com.sankuai.meituan.skyeye.library.core;

import android.text.TextUtils;

/**
 * 上报规则代理入口
 */
public class MonitorRuleDelegate implements IRuleParser {

    private static MonitorRuleDelegate instance;

    private RuleParserImpl parser;

    private volatile boolean initialized;

    private MonitorRuleDelegate() {}

    public static MonitorRuleDelegate getInstance() {
        if (instance == null) {
            synchronized (MonitorRuleDelegate.class) {
                if (instance == null) {
                    instance = new MonitorRuleDelegate();
                }
            }
        }
        return instance;
    }

    /**
     * 按模块与类型判断是否允许上报，首次调用时初始化规则解析器
     */
    @Override
    public boolean allow(String module, String type, boolean autoReport) {
        // Only the first caller builds the parser; other callers wait for it. The flag is set
        // before the parser exists, so a report made by the building itself is refused.
        if (parser == null) {
            synchronized (this) {
                // The flag is never reset, so if building the parser throws, that call fails and
                // every later call returns false.
                if (!initialized) {
                    initialized = true;
                    initParser();
                }
            }
        }
        if (null == parser) {
            return false;
        }
        return parser.allow(module, type, autoReport);
    }

    /**
     * Returns true for an empty module or while no parser exists; unlike allow, this never starts
     * initialization.
     */
    public boolean isEnabled(String module) {
        // 模块默认是生效的
        if (!TextUtils.isEmpty(module) && parser != null) {
            return parser.isEnabled(module);
        }
        return true;
    }

    private void initParser() {
        synchronized (this) {
            String rawRuleConfig = new ConfigFetcherImpl(new ConfigFetcherImpl.OnChangeListener() {
                @Override
                // 规则数据改变回调
                public void onChange(String newRuleConfig) {
                    // Changes that arrive before the parser is assigned are dropped.
                    if (parser != null) {
                        parser.updateRules(newRuleConfig);
                    }
                }
            }).fetchConfig();
            // The version is read from the context set by SkyeyeCenter.init, so before init it is
            // empty.
            parser = new RuleParserImpl(SkyeyeUtils.getVersion(SkyeyeCenter.getContext()), rawRuleConfig);
            notifyAll();
        }
    }

}
