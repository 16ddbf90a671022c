/*
 * Initialises RealTimeLocation with a fixed key at launch. It uses the context from
 * PaiApplication.getAppContext() rather than the Application passed to execute, and declares
 * dependencies on the tasks named UuidTask and PassportTask.
 */
package com.sankuai.meituan.pai.launcer;

import android.app.Application;

import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.launcer.boot.LaunchHost;
import com.sankuai.meituan.pai.launcer.boot.LaunchProcess;
import com.sankuai.meituan.pai.launcer.boot.LaunchTiming;
import com.sankuai.meituan.pai.launcer.boot.PaiLauncherTask;
import com.sankuai.meituan.pai.location.RealTimeLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationInitTask implements PaiLauncherTask {
    @Override
    public void execute(Application application) {
        RealTimeLocation.getInstance(PaiApplication.getAppContext()).init("YOUR_LOCATION_AUTH_KEY");

    }

    @Override
    public LaunchTiming timing() {
        return LaunchTiming.APPLICATION_CREATE_AFTER_AGREEMENT_BIZ;
    }

    @Override
    public List<String> dependsOn() {
        // A new mutable list is built on each call. The entries are plain strings, so nothing at
        // compile time checks them against real task names.
        List<String> dependsOnTask = new ArrayList<String>();
        dependsOnTask.add("UuidTask");
        dependsOnTask.add("PassportTask");
        return dependsOnTask;
    }

    @Override
    public LaunchHost host() {
        return LaunchHost.PAI_SOURCE;
    }

    @Override
    public List<LaunchProcess> process() {
        return Collections.singletonList(LaunchProcess.MAIN);
    }

    @Override
    public boolean async() {
        return false;
    }

    @Override
    public boolean blockIntoHomePage() {
        return false;
    }
}
