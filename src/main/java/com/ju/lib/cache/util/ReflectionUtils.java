/*
 * Writes a field declared directly on cls by reflection, opening access just for the write and
 * then restoring its earlier accessibility.
 */
package com.ju.lib.cache.util;

import java.lang.reflect.Field;

public class ReflectionUtils {

	public static final void setFieldValue(Class<?> cls, Object object,
			String fieldName, Object value) throws NoSuchFieldException,
			IllegalAccessException {

		Field field = cls.getDeclaredField(fieldName);

		boolean flag = field.isAccessible();
		if (!flag)
			field.setAccessible(true);
		field.set(object, value);
		if (!flag)
			field.setAccessible(flag);

	}

}
