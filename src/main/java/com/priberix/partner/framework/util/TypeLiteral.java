package com.priberix.partner.framework.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type as a reflective {@link Type}: subclass it, e.g.
 * {@code object : TypeLiteral<List<Stores>>() {}.type}, and the type argument is kept.
 */
public abstract class TypeLiteral<T> {

    private final Type type;

    protected TypeLiteral() {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalStateException("TypeLiteral must be created with a type argument");
        }
        type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
