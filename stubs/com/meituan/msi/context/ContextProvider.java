/*
 * Stand-in for the MSI container (ContextProvider), a host that is not in the program: what gives a
 * component the context of its page.
 */
package com.meituan.msi.context;

import android.content.Context;

public interface ContextProvider {

    Context getContext();
}
