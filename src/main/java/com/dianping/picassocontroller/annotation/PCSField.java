/*
 * Renames a model field on the wire: ModelInfo hashes name() in place of the field name whenever
 * it is not empty.
 */
package com.dianping.picassocontroller.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PCSField {
    String name() default "";
}
