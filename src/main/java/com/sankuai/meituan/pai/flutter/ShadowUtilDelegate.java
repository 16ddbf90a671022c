/*
 * Forwards IShadowUtil reports to ShadowUtils.sniffAppEnv, passing the tag and message unchanged.
 */
package com.sankuai.meituan.pai.flutter;

import com.sankuai.meituan.pai.base.shadow.ShadowUtils;
import com.sankuai.pai.shadow.IShadowUtil;

public class ShadowUtilDelegate implements IShadowUtil {
    @Override
    public void report(String tag, String msg) {
        ShadowUtils.sniffAppEnv(tag, msg);
    }
}
