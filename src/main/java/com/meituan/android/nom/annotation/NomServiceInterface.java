package com.meituan.android.nom.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class as the service "name" of a module: the kernel reaches it under the service key
 * group + "_" + name.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface NomServiceInterface {
    String group();

    String module();

    String name();
}
