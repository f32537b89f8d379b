/*
 * Serializable description of an app: its id, name, target environment, script resource domain,
 * SDK name and optional default dependencies.
 */
package com.priberix.web.blanquilla.common

import java.io.Serializable

data class ProjectInfo(
        var appId: String, // 应用的唯一id
        var name: String, // 应用的名字
        var target: String, // 应用的目标环境
        var domain: String, // 脚本下载的资源域名
        var sdkName: String, // 应用的sdk名字
        var sdkDependencies: List<String>?, // 应用默认的依赖
) : Serializable {
}
