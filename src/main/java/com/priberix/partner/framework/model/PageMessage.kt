/*
 * One page of MessageTaskType items, with the total count and the page's position.
 */
package com.priberix.partner.framework.model

data class PageMessage(
        val total: Int,
        val data: List<MessageTaskType>,
        val pageSize: Int,
        val pageNum: Int
)
