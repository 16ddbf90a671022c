package com.sankuai.meituan.pai.pkgtaskinfo.event;

/**
 * Posted on the event bus when a page of the shooting flow is left, named by pageName, so that the
 * pages under it can close too.
 */
public class PageEvent {

    public final String pageName;

    public PageEvent(String pageName) {
        this.pageName = pageName;
    }
}
