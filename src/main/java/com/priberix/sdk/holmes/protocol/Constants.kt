/*
 * Holds the key strings and fixed values used to build reported log records: top-level fields such
 * as session, user and event codes, keys nested under the $attrs and $system groups, and the
 * debug-mode markers. Every member is a compile-time constant except Type.apm_attrs_type, a
 * mutable var that can be reassigned at runtime.
 */
package com.priberix.sdk.holmes.protocol

object Constants {

    object Type {
        @JvmField
        var apm_attrs_type = "use_type"
    }

    const val apm_debug_mode = "debug_mode"
    /**
     * DEBUG_ON and DEBUG_OFF are the values stored under the debug_mode key. LogHeaderBean starts
     * at DEBUG_OFF.
     */
    const val apm_debug_mode_debug = "DEBUG_ON"
    const val apm_debug_mode_release = "DEBUG_OFF"

    //上报数据本地自定义id
    const val session_id = "session_id"

    const val unique_id = "unique_id"
    const val app_version = "app_version"
    const val sdk_version = "sdk_version"

    // 定义数据项目来源，接入具体项目后，自行定义项目名称
    const val apm_project = "project"
    /**
     * Default value for the project key.
     */
    const val apm_project_value = "partner_app"

    // 保存事件标识，对应表项分析
    const val apm_event_code = "event_code"

    // 定义事件code的属性属性,以及消息内容
    const val apm_apm_message = "apm_message"

    // 事件属性
    const val apm_attrs = "\$attrs"

    // 属性下-arrs-code
    const val apm_attrs_apm_code = "apm_code"
    // 属性下-arrs-bundleId
    const val apm_attrs_apm_pack = "apm_bundleId"
    // 属性下-arrs-appId
    const val apm_attrs_apm_appId = "appId"
    // 属性下-arrs-params 具体传递的参数
    const val apm_attrs_params = "params"

    // 用户唯一标识
    const val apm_user_id = "user_id"
    // 设备唯一标识--uuid
    const val apm_uuid = "uuid"

    // 系统属性
    const val apm_system = "\$system"
    /**
     * Same string as the top-level app_version key, but used inside the $system group.
     */
    const val apm_system_app_version = "app_version"
    // 分辨率width
    const val apm_system_screen_width = "screen_width"
    // 分辨率height
    const val apm_system_screen_height = "screen_height"
    const val apm_system_dev_type = "dev_type"
    const val apm_system_dev_platform = "dev_platform_version"
    const val apm_system_dev_manufacturer = "dev_manufacturer"
    const val apm_system_dev_carrier = "dev_carrier"
}
