/*
 * Lets callers show, hide or refresh a host's navigation bar.
 */
package com.dianping.titans.ui;

/*
* 标题可见性管理接口
* */

public interface NavigateBarHost {

    void showNavigateBar();

    void hideNavigateBar();

    void refreshNavigateBar();

}
