/*
 * Stand-in for the MSI container (the mini program it runs), a host that is not in the program: the app's
 * id and the container kind ("msc" or another) it runs in.
 */
package com.meituan.msi.context;

public class AppInfo {
    public String env;
    public String appId;
}
