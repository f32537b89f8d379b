/*
 * Sets simple properties on an object by name through reflection, converting a string to the
 * property's type. setBasicPropertyValue drives the flow. getPropertyClass takes the target type
 * from the one-argument setter found by getSetterForProperty, or else from the field found by
 * getFieldForProperty, and convertBasicValue parses the string into that type. The value is then
 * written through the setter, or through the field when there is no setter or the setter call
 * fails. Lookup failures are logged and reported as null or false rather than thrown.
 */
package com.priberix.gacommon.base;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gacommon.log.GALog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GAReflectUtils {

    protected static  GALog logger = new GALog(GAReflectUtils.class);
    /**
     * 将字符串参数转换为基本类型值.
     */
    public static Object convertBasicValue(Class clazz, String value) {
        // Each branch accepts both the primitive and its wrapper. A malformed number throws
        // NumberFormatException to the caller. Boolean.parseBoolean gives true only for true in
        // any letter case and false for anything else. Enum.valueOf needs the exact constant name.
        // Types not listed, such as char or byte, give null.
        if (String.class.isAssignableFrom(clazz)) {
            return value;
        }
        else if (int.class.equals(clazz) || Integer.class.equals(clazz)) {
            return Integer.parseInt(value);
        }
        else if (float.class.equals(clazz) || Float.class.equals(clazz)) {
            return Float.parseFloat(value);
        }
        else if (double.class.equals(clazz) || Double.class.equals(clazz)) {
            return Double.parseDouble(value);
        }
        else if (long.class.equals(clazz) || Long.class.equals(clazz)) {
            return Long.parseLong(value);
        }
        else if (short.class.equals(clazz) || Short.class.equals(clazz)) {
            return Short.parseShort(value);
        }
        else if (boolean.class.equals(clazz) || Boolean.class.equals(clazz)) {
            return Boolean.parseBoolean(value);
        }
        else if (clazz.isEnum()) {
            return Enum.valueOf(clazz, value);
        }
        else {
            return null;
        }
    }

    /**
     * 获取属性的对应的成员变量.
     */
    public static Field getFieldForProperty(Class clazz, String field) {
        try {
            // getDeclaredField finds a field of any visibility, but only on this class. getField
            // then finds public fields, including inherited ones. The result is null when neither
            // finds the field.
            return clazz.getDeclaredField(field);
        }
        catch (NoSuchFieldException e) {
            logger.debug("NoSuchFieldException --->" + clazz.getSimpleName() + "."
                          + field);
        }
        try {
            return clazz.getField(field);
        }
        catch (NoSuchFieldException e) {
            CollectionTryCatchInfo.collectCatchException(e);

        }
        return null;
    }

    /**
     * 获取属性对应的setter文方法的参数类型, 若setter方法不存在则返回定义类型Field的类型.
     */
    public static Class getPropertyClass(Class clazz, String field) {

        // When both exist, the setter's parameter type takes priority over the field's declared
        // type.
        Method setter = getSetterForProperty(clazz, field);
        if (setter != null) {
            Class[] parameterTypes = setter.getParameterTypes();
            if ((parameterTypes != null) && (parameterTypes.length > 0)) {
                return parameterTypes[0];
            }
        }
        Field fileter = getFieldForProperty(clazz, field);
        if (fileter != null) {
            return fileter.getType();
        }
        else {
            return null;
        }
    }

    /**
     * 获取属性对应的set方法
     */
    public static Method getSetterForProperty(Class clazz, String field) {

        // Example: the property age gives setAge.
        String setterName = "set" + GAStringUtils.firstToUpper(field);

        try {
            // getMethods covers public methods, including inherited ones, and the first with the
            // right name and one parameter is returned. Their order is not specified, so an
            // overloaded setter may resolve to either overload.
            for (Method method : clazz.getMethods()) {
                if (method.getName().equals(setterName)
                    && method.getParameterTypes().length == 1) {
                    return method;
                }
            }
            // Thrown only to reach the shared catch below, which logs and returns null.
            throw new NoSuchMethodException(setterName);
        }
        catch (NoSuchMethodException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            logger.debug("NoSuchMethodException --->" + clazz.getSimpleName()
                                  + "." + field);
            return null;
        }
    }

    /**
     * 尝试通过属性的setter方法，或直接通过Field设置某个int,double等基本类型属性的值
     */
    public static boolean setBasicPropertyValue(Object obj,
                                                String propertyName, String value) {

        if (obj == null) {
            return false;
        }

        Class clazz = obj.getClass();
        // Example: for the property age with setAge(int) and the value 12, propertyClass is int
        // and the setter receives the Integer 12.
        Class propertyClass = getPropertyClass(clazz, propertyName);

        Method setter = getSetterForProperty(clazz, propertyName);
        if (setter != null) {
            try {
                setter.invoke(obj, convertBasicValue(propertyClass, value));
                return true;
            }
            catch (Throwable e) {
                // Any failure in the setter path, including a bad conversion, falls through to
                // writing the field directly.
                e.printStackTrace();
            }
        }

        Field field = getFieldForProperty(clazz, propertyName);

        if (field != null) {
            if (!field.isAccessible()) {
                // setAccessible lets a private field be written, and the field keeps this flag
                // afterwards.
                field.setAccessible(true);
            }
            try {
                // Unlike in the setter path, a NumberFormatException from the conversion here is
                // not caught and reaches the caller.
                field.set(obj, convertBasicValue(propertyClass, value));
                return true;
            }
            catch (IllegalAccessException e) {
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
                return false;
            }
        }
        else {
            return false;
        }
    }

}
