/*
 * Stand-in for the MSI container's inner context (InnerContext), a host that is not in the program: the
 * page's context and the container's permission guard.
 */
package com.meituan.msi.context;

import com.meituan.msi.privacy.permission.MsiPermissionGuard;

public class InnerContext {
    private final ContextProvider contextProvider;
    private final MsiPermissionGuard permissionGuard;

    public InnerContext(ContextProvider contextProvider, MsiPermissionGuard permissionGuard) {
        this.contextProvider = contextProvider;
        this.permissionGuard = permissionGuard;
    }

    public ContextProvider getContextProvider() {
        return contextProvider;
    }

    public MsiPermissionGuard getPermissionGuard() {
        return permissionGuard;
    }
}
