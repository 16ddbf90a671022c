/*
 * A contract for storing and returning a cached configuration as JSON text.
 */
package com.dianping.logreportswitcher;

public interface SwitcherConfig {
    void setCachedConfig(String jsonConfig);

    String getCachedConfig();
}
