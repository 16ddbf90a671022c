/*
 * Exposes a single native entry point that takes an integer command code and an argument array and
 * returns a nullable result array.
 */
package com.meituan.android.common.mtguard

object NBridge {
    external fun main(code: Int, args: Array<Any?>): Array<Any?>?
}
