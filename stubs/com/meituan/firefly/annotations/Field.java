// Stand-in for the firefly (Thrift-style struct) library's field annotation: a struct's field, its
// number on the wire and its name.
package com.meituan.firefly.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Field {
    short id();

    String name();

    boolean required();
}
