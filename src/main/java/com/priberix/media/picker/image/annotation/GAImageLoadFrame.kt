/*
 * Declares a marker annotation, with no parameters, usable only on classes.
 */
package com.priberix.media.picker.image.annotation

@Target(AnnotationTarget.CLASS)
annotation class GAImageLoadFrame
