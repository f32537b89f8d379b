/*
 * Defines a callback type that receives a nullable list whose domain model entries may also be
 * null.
 */
package com.priberix.gadns.model

typealias DomainsListen = (activedList: List<DominModel?>?) -> Unit
