package com.priberix.gaimagepicker.manager

/**
 * The constructor value is not declared as a property, so it cannot be read back.
 */
enum class SelecteMode(value: Int) {
    /**
     * 单选模式
     */
    SINGLE(1),

    /**
     * 多选模式
     */
    MUTIL(2)
}
