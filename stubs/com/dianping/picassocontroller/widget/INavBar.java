// Stand-in for the Picasso controller's navigation bar contract (an engine host's widget).
package com.dianping.picassocontroller.widget;

public interface INavBar {
    void setHidden(boolean hidden);
}
