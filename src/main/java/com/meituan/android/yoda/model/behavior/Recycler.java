/*
 * Tears down all behavior collection: resets the DataKeeper singleton, resets ConsumerFinder and
 * TouchEventDispatcher, uninstalls the activity lifecycle hook, and empties the pools of the four
 * entry types.
 */
package com.meituan.android.yoda.model.behavior;

import com.meituan.android.yoda.model.behavior.collection.DataKeeper;
import com.meituan.android.yoda.model.behavior.entry.AcceleratorEntry;
import com.meituan.android.yoda.model.behavior.entry.ClickEntry;
import com.meituan.android.yoda.model.behavior.entry.InputEntry;
import com.meituan.android.yoda.model.behavior.entry.TouchEntry;
import com.meituan.android.yoda.model.behavior.tool.ActivityLifecycleHookTool;
import com.meituan.android.yoda.model.behavior.tool.ConsumerFinder;
import com.meituan.android.yoda.model.behavior.tool.TouchEventDispatcher;

class Recycler {

    public static void releaseAll() {
        // reset disables the current keeper and drops the singleton, so the next getInstance call
        // builds a fresh one with collection enabled.
        DataKeeper.getInstance().reset();

        ConsumerFinder.reset();
        TouchEventDispatcher.reset();
        ActivityLifecycleHookTool.uninstall();

        ClickEntry.clearPool();
        InputEntry.clearPool();
        TouchEntry.clearPool();
        AcceleratorEntry.clearPool();
    }
}
