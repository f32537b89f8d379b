/*
 * Marks functions for click tracking, visible to reflection at runtime.
 */
package com.priberix

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class PriberixOnclickTrack {
}
