/*
 * Stand-in for the MSI container (its runtime), a host that is not in the program: the mini program that
 * it runs.
 */
package com.meituan.msi.context;

public interface ContainerRuntime {

    AppInfo getAppInfo();
}
