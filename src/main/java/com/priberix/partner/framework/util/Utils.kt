/*
 * Declares an empty class Utils with no members or behaviour.
 */
package com.priberix.partner.framework.util

class Utils
