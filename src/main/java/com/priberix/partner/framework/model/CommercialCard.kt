/*
 * Holds a card's nullable text fields and optional row list; only format cannot be reassigned.
 */
package com.priberix.partner.framework.model

import java.util.ArrayList

data class CommercialCard(val format: String?, var unit: String?,var name: String?,var title: String?,var subTitle: String?,var prefix: String?,var value: String?,
                          var rows: ArrayList<CommercialCardRows>?)
