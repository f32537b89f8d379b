/*
 * One ignore-list entry from the valve reply: a URL with codes.
 */
package com.priberix.sdk.holmes.biz

data class Ignore(var url: String, var code: Array<String> = arrayOf())
