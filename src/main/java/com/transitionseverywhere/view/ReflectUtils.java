package com.transitionseverywhere.view;

import android.support.annotation.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection on hidden framework members. A member that is not found is null, and a call on a null
 * member (or one that fails) answers the default value.
 */
class ReflectUtils {

	@Nullable
	static Field getField(Class<?> clazz, String name) {
		try {
			Field field = clazz.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		} catch (Exception e) {
			return null;
		}
	}

	@Nullable
	static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
		try {
			Method method = clazz.getDeclaredMethod(name, parameterTypes);
			method.setAccessible(true);
			return method;
		} catch (Exception e) {
			return null;
		}
	}

	static Object getFieldValue(Object target, Object defaultValue, @Nullable Field field) {
		if (field == null) {
			return defaultValue;
		}
		try {
			return field.get(target);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	static void setFieldValue(Object target, @Nullable Field field, Object value) {
		if (field == null) {
			return;
		}
		try {
			field.set(target, value);
		} catch (Exception e) {
			// the value stays as it was
		}
	}

	static Object invokeMethod(Object target, Object defaultValue, @Nullable Method method, Object... args) {
		if (method == null) {
			return defaultValue;
		}
		try {
			return method.invoke(target, args);
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
