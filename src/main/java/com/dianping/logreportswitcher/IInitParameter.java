/*
 * Supplies the app id and union id that config requests send.
 */
package com.dianping.logreportswitcher;

public interface IInitParameter {
    String getUnionId();

    boolean isEnabled();

    String getAppId();
}
