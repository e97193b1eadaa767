/*
 * Sets a field by reflection, walking from the object's class up through its superclasses until
 * one of them declares the name.
 */
package com.ixvator.sdk.api;

import java.lang.reflect.Field;

/** 反射工具 */
public class BeanUtils {

	/** 设置对象(含父类)中名为 fieldName 的字段; 找不到时不做任何事 */
	public static void setFieldValue(Object object, String fieldName, Object value) {
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(fieldName);
				field.setAccessible(true);
				field.set(object, value);
				return;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (Exception e) {
				// Any failure other than a missing field, such as a value of the wrong type, ends
				// the search instead of trying further superclasses.
				return;
			}
		}
	}
}
