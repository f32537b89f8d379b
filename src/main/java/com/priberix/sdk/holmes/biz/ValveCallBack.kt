/*
 * Callback that receives a project name, its enable flag, a client string and an optional array of
 * Ignore entries.
 */
package com.priberix.sdk.holmes.biz

interface ValveCallBack {
    fun onValve(project: String, enable: Boolean, client: String, ignore: Array<Ignore>?)
}
