package com.sankuai.meituan.pai.pkgtaskinfo;

import com.sankuai.meituan.pai.model.Task;

/**
 * What a row of the package detail list asks of its page.
 */
public interface TaskActionListener {
    /** The row's navigation button: the task's place. */
    void onLocationClick(Task task);
}
