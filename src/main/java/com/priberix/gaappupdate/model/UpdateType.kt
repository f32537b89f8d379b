/*
 * Enumerates update types; their codes 3, 1 and 2 differ from the ordinals 0, 1 and 2.
 */
package com.priberix.gaappupdate.model

/**
 * 更新类型
 * */
enum class UpdateType(type: Int) {
     Update_Install(3), Update_Only(1), Update_No_Tip(2)
}
