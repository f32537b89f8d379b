package com.priberix.media.picker.config

/**
 * 选择页面的主题色（#RRGGBB），按钮为 themeStartColor 到 themeEndColor 的渐变
 */
class MediaThemeConfig(
    val themeColor: String = "#FF6A00",
    val themeStartColor: String = "#FF8C00",
    val themeEndColor: String = "#FF5000"
)
