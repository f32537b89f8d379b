package com.priberix.gamap.view

/**
 * PolyLine封装接口
 */
interface IPolyLine {
    /**
     * 移除PolyLine
     */
    fun remove()
}
