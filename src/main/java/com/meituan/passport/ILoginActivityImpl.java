package com.meituan.passport;

/**
 * Marks the activities that host the login steps.
 */
public interface ILoginActivityImpl {
}
