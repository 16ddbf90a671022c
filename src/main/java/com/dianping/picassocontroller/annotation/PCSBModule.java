/*
 * Marks a class as a bridge module; registerModule takes name(), or else the class name's last
 * segment, and copies stringify into ModuleInfo.
 */
package com.dianping.picassocontroller.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PCSBModule {
    String name() default "";
    boolean stringify() default false;
}
