/*
 * Lists the native, h5 and rn environments, each built from its lowercase name string.
 */
package com.priberix.sdk.holmes.protocol

/**
 * @file:   环境枚举
 */
enum class ApmEnv(c: String) {
    nativeEnum("native"),
    h5Enum("h5"),
    rnEnum("rn")
}
