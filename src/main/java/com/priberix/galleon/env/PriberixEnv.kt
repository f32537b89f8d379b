package com.priberix.galleon.env

/**
 * Selection is mutable state shared between the adapter rows and the saved choice.
 */
class PriberixEnv(val label: String, val name: String) {

    /**
     * 是否被选中
     *
     * true 被选中
     *
     * false 没选中
     */
    var isSelected: Boolean = false


    /**
     * 所在环境组
     */
    lateinit var envGroup: PriberixEnvGroup

}
