/*
 * Copies data-class instances by reflection, rebuilding each through its primary constructor from
 * same-named properties and recursing only into data-class parameters.
 */
package com.priberix.partner.framework.model

import kotlin.reflect.KClass
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor

fun <T : Any> T.deepCopy(): T {
    if (!this::class.isData)
        return this

    val primaryConstructor = this::class.primaryConstructor!!
    val args = primaryConstructor.parameters.map { parameter ->
        val value = (this::class as KClass<T>).memberProperties.first { it.name == parameter.name }.get(this)

        val paramType = parameter.type.classifier as? KClass<*>

        // Values whose declared type is not a data class, such as lists, are passed on as the same
        // reference and are not copied.
        parameter to if (paramType?.isData == true) {
            if (value == null) null else value.deepCopy()
        }  else {
            value
        }
    }.toMap()
    return primaryConstructor.callBy(args)
}
