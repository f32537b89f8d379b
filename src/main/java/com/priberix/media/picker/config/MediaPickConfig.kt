/*
 * Holds ChooseType, which says whether one item or several may be picked.
 */
package com.priberix.media.picker.config

/**
 * 选择方式
 */
interface MediaPickConfig {
    enum class ChooseType {
        SINGLE_CHOOSE_TYPE,
        MULTIPLE_CHOOSE_TYPE
    }
}
