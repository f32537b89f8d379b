package com.baidu.idl.face.platform.network

/**
 * Which face platform the check goes to: the test or the release environment.
 */
enum class Evn {
    /**
     * TEST is declared first, so its ordinal is 0 and RELEASE's is 1.
     */
    TEST,
    RELEASE
}
