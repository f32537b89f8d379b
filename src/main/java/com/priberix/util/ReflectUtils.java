/*
 * Wraps one object for reflective field access and chains reads, so
 * reflect(a).field("b").field("c") walks nested fields. Any reflection failure, including reading
 * through a null value, surfaces as the unchecked ReflectException.
 */
package com.priberix.util;

import java.lang.reflect.Field;

/**
 * Reads and writes fields by name, private ones and those of superclasses included:
 * reflect(obj).field("name").get() reads, reflect(obj).field("name", value) writes.
 */
public class ReflectUtils {

    private final Object object;

    private ReflectUtils(Object object) {
        this.object = object;
    }

    public static ReflectUtils reflect(Object object) {
        return new ReflectUtils(object);
    }

    /**
     * The named field's value, wrapped for further reflection.
     */
    public ReflectUtils field(String name) {
        try {
            // Returns a new wrapper around the field's value, so later calls act on that value; if
            // the value is null, the next field call fails in findField and is rethrown as
            // ReflectException.
            return new ReflectUtils(findField(name).get(object));
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    public ReflectUtils field(String name, Object value) {
        try {
            findField(name).set(object, value);
            // Returns this same wrapper, so several fields can be set in one chain.
            return this;
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }

    private Field findField(String name) throws NoSuchFieldException {
        // The search starts at the runtime class and walks up through its superclasses. A field in
        // a subclass therefore hides a field with the same name in a parent.
        Class<?> type = object.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
        // Reached once the walk passes Object without a match.
        throw new NoSuchFieldException(name);
    }

    public static class ReflectException extends RuntimeException {
        public ReflectException(Throwable cause) {
            super(cause);
        }
    }
}
