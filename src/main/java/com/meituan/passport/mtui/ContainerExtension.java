/*
 * Lets a host context supply the FragmentStarter that JumpUtils uses to switch login pages.
 */
package com.meituan.passport.mtui;

import com.meituan.passport.FragmentStarter;

public interface ContainerExtension {
    FragmentStarter getFragmentStarter();
}
