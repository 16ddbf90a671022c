/*
 * Marks a public method for export from a module; ModuleInfo uses name() as the call name, or the
 * method name when empty.
 */
package com.dianping.picassocontroller.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PCSBMethod {
    String name() default "";
}
