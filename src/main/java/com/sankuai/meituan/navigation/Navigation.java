/*
 * Stores a NavController in a view tag, and looks one up by walking from a view through its
 * parents to the first view that holds one. The nearest holder wins, so a nested host shadows an
 * outer one.
 */
package com.sankuai.meituan.navigation;

import android.view.View;
import android.view.ViewParent;

import com.sankuai.meituan.pai.R;

/**
 * Finds the NavController that a view or one of its parents holds.
 */
public final class Navigation {

    private Navigation() {
    }

    public static NavController findNavController(View view) {
        View current = view;
        // The walk stops at the first parent that is not a View, such as the window root above the
        // top view.
        while (current != null) {
            Object tag = current.getTag(R.id.nav_controller_view_tag);
            if (tag instanceof NavController) {
                return (NavController) tag;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        // Reaching the top without a tagged view is treated as an error, never as a null result.
        throw new IllegalStateException("View " + view + " does not have a NavController set");
    }

    public static void setViewNavController(View view, NavController controller) {
        // Passing null clears the tag, so the search goes on past this view.
        view.setTag(R.id.nav_controller_view_tag, controller);
    }
}
