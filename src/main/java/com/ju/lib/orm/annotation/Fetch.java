package com.ju.lib.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import com.ju.lib.db.orm.enums.FetchType;

/**
 * 设置外键字段的关联抓取方式
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Fetch {
	
	/**
	 * 关联抓取方式
	 */
	FetchType fetchType();
}
