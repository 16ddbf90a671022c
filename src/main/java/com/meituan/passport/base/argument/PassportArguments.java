package com.meituan.passport.base.argument;

import java.util.HashMap;

/**
 * The argument values of one screen, by key.
 */
public class PassportArguments extends HashMap<String, Object> {
}
