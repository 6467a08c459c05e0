package com.mx.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Reaches methods and fields that the platform hides, searching the given class and its supers. */
public final class Reflect {

	private static Method findMethod(Class<?> cls, String name, Class<?>[] types) throws NoSuchMethodException {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, types);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		throw new NoSuchMethodException(cls.getName() + "." + name);
	}

	public static Object invokeMethod(Class<?> cls, Object target, String name, Class<?>[] types, Object[] args)
			throws ReflectException {
		try {
			return findMethod(cls, name, types == null ? new Class<?>[0] : types).invoke(target, args);
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | RuntimeException e) {
			throw new ReflectException(e);
		}
	}

	public static Object invokeMethod(Object target, String name, Class<?>[] types, Object[] args)
			throws ReflectException {
		return invokeMethod(target.getClass(), target, name, types, args);
	}

	/** Calls a method that takes no argument, ignoring any failure. */
	public static void invokeNoArgMethod(Class<?> cls, Object target, String name) {
		try {
			invokeMethod(cls, target, name, null, null);
		} catch (ReflectException e) {
			DebugLog.e();
		}
	}

	public static Field getField(Class<?> cls, String name) throws ReflectException {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (RuntimeException e) {
				throw new ReflectException(e);
			}
		}
		throw new ReflectException(new NoSuchFieldException(cls.getName() + "." + name));
	}

	public static Object getFieldValue(Field field, Object target) throws ReflectException {
		try {
			return field.get(target);
		} catch (IllegalAccessException | RuntimeException e) {
			throw new ReflectException(e);
		}
	}

	public static Object getFieldValue(Class<?> cls, Object target, String name) throws ReflectException {
		return getFieldValue(getField(cls, name), target);
	}

	public static Object getStaticFieldValue(Class<?> cls, String name) throws ReflectException {
		return getFieldValue(getField(cls, name), null);
	}

	public static void setFieldValue(Field field, Object target, Object value) throws ReflectException {
		try {
			field.set(target, value);
		} catch (IllegalAccessException | RuntimeException e) {
			throw new ReflectException(e);
		}
	}

	public static void setFieldValue(Class<?> cls, Object target, String name, Object value) throws ReflectException {
		setFieldValue(getField(cls, name), target, value);
	}
}
