/*
 * Stand-in for the MSI container (EventDispatcher), a host that is not in the program: hands a component's
 * events to the page's script.
 */
package com.meituan.msi.dispather;

import org.json.JSONObject;

public interface EventDispatcher {

    void dispatch(String event, JSONObject data);
}
