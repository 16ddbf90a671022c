/*
 * Describes one startup task: when it runs, in which processes and host, whether it runs
 * asynchronously or holds back entry to the home page, and which named tasks must run before it.
 * It also carries the work itself, which receives the Application.
 */
package com.sankuai.meituan.pai.launcer.boot;

import android.app.Application;

import com.meituan.banma.base.common.NoProguard;

import java.util.List;

public interface PaiLauncherTask extends NoProguard {

    /**
     * 任务的执行时机
     */
    LaunchTiming timing();

    /**
     * 任务是否异步
     */
    boolean async();

    /**
     * 任务执行所在的进程
     */
    List<LaunchProcess> process();

    /**
     * 任务执行所在的宿主
     */
    LaunchHost host();

    /**
     * 任务是否阻碍进入首页
     */
    boolean blockIntoHomePage();

    /**
     * 执行当前任务需要前置的任务
     */
    List<String> dependsOn();

    /**
     * 执行任务的具体方法
     */
    void execute(Application application);
}
