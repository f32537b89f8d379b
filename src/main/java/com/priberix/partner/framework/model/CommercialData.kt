/*
 * Pairs a name with CommercialOptions and a list of CommercialModules, each nullable.
 */
package com.priberix.partner.framework.model

import java.util.ArrayList

data class CommercialData(var name: String?,var options: CommercialOptions?,var modules: ArrayList<CommercialModules>?)
