package com.sankuai.meituan.navigation.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A place of a navigation graph: its id, its label and the navigator that shows it.
 */
public class NavDestination {

    private final Navigator<? extends NavDestination> navigator;
    private int id;
    private CharSequence label;

    public NavDestination(Navigator<? extends NavDestination> navigator) {
        this.navigator = navigator;
    }

    protected static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * Reads the graph element's android:id and android:label (a string resource or plain text).
     */
    public void onInflate(Context context, AttributeSet attrs) {
        id = attrs.getAttributeResourceValue(ANDROID_NS, "id", 0);
        int labelRes = attrs.getAttributeResourceValue(ANDROID_NS, "label", 0);
        label = labelRes != 0 ? context.getText(labelRes) : attrs.getAttributeValue(ANDROID_NS, "label");
    }

    public Navigator<? extends NavDestination> getNavigator() {
        return navigator;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public CharSequence getLabel() {
        return label;
    }

    public void setLabel(CharSequence label) {
        this.label = label;
    }
}
