/*
 * Server payload: an isolate flag and the list of strategy entries.
 */
package com.sankuai.meituan.pai.abtest.mode;

import java.util.List;

public class ABTestServerData {

    public boolean isolate;
    public List<ABTestStrategyBean> tasks;
}
