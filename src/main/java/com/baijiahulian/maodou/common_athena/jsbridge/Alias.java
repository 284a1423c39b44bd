/*
 * Runtime-retained annotation for types that carries one string value, readable through
 * reflection.
 */
package com.baijiahulian.maodou.common_athena.jsbridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Alias {
    public String value();
}
