package com.sankuai.meituan.pai.pkgtaskinfo;

import com.sankuai.meituan.pai.model.GenericTask;

/**
 * What the package detail list asks of the page that holds it.
 */
public class AdapterSupport {

    public interface AdapterCallback {
        /** A task row was tapped: the page brings it to the top of the tasks to do. */
        void onTaskSelected(GenericTask task);

        /** The phone's heading, in degrees. */
        float getAngle();
    }
}
