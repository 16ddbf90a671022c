/*
 * Makes sure the host's title bar is a SearchTitleBar, then applies the page's params and the UI
 * manager's search icon to it before calling back.
 */
package com.dianping.titans.js.jshandler;

import com.dianping.titans.widget.SearchTitleBar;

public class SetSearchBarJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        SearchTitleBar titleBar;
        // instanceof is false for null as well, so a missing or non-search title bar is replaced
        // by a new one installed on the host.
        if (!(jsHost().getTitleBar() instanceof SearchTitleBar)) {
            titleBar = new SearchTitleBar(jsHost().getContext());
            jsHost().setTitleBar(titleBar);
        } else {
            titleBar = (SearchTitleBar) jsHost().getTitleBar();
        }

        jsHost().getTitleBar().setTitleContentParams(jsBean().params);
        titleBar.setSearchIcon(jsHost().getUIManager().getSearchIcon());
        jsCallback();
    }
}
