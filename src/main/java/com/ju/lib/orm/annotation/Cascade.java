package com.ju.lib.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import com.ju.lib.db.orm.enums.CascadeType;

/**
 * 设置外键字段的级联操作类型
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Cascade {

	/**
	 * 关联操作类型
	 */
	CascadeType cascadeType();
}
