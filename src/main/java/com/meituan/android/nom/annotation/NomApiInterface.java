package com.meituan.android.nom.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a service method as the api "name": the kernel reaches it under the alias
 * group + "_" + service name + "_" + name.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface NomApiInterface {
    String name();
}
