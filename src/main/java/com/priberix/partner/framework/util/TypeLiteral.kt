package com.priberix.partner.framework.util

// inline function to reify the typeliteral
inline fun <reified T> typeLiteral() = object: TypeLiteral<T>() { }
