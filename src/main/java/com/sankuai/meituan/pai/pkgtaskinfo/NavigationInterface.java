package com.sankuai.meituan.pai.pkgtaskinfo;

import com.sankuai.meituan.pai.model.Task;

/**
 * 导航界面监听接口
 */
public interface NavigationInterface {
    /**
     * 对指定的子任务进行导航
     * @param task 子任务
     */
    public void navigateToTask(Task task);
}
