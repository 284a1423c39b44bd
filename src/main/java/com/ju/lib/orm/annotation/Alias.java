package com.ju.lib.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 为表定义的字段添加别名
 */
@Retention(RetentionPolicy.RUNTIME)		
@Target(ElementType.FIELD)
public @interface Alias {

	/** 字段别名 */
	String alias();
}
