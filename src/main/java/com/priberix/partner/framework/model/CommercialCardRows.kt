/*
 * Describes one card row; only abnormal has a default, an empty string.
 */
package com.priberix.partner.framework.model

data class CommercialCardRows(var abnormal: String?="",var color: String?,var prefix: String?,var name: String?,var value: String?)
