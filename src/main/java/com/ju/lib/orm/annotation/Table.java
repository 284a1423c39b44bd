/*
 * Runtime annotation on a type that gives its table name; name has no default, so every use must
 * set it.
 */
package com.ju.lib.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 描述{@link Entity}映射的表名称
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	
	String name();
}
