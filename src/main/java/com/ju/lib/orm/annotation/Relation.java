/*
 * Runtime annotation carrying a relation type; it has no @Target, so any declaration may use it.
 */
package com.ju.lib.orm.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import com.ju.lib.db.orm.enums.RelationType;

/**
 * 标记关联关系
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Relation {

	RelationType type();
}
