// Stand-in for the metricx SDK's user action recorder: the SDK that records the pages a user
// passed through is not in the program, so the trail it hands out holds nothing.
package com.meituan.android.common.metricx.helpers;

public class UserActionsProvider {

    private static final UserActionsProvider instance = new UserActionsProvider();

    public static UserActionsProvider getInstance() {
        return instance;
    }

    /** The user's recent page actions, one a line; none are recorded here. */
    public String getActions(boolean withTime) {
        return "";
    }
}
