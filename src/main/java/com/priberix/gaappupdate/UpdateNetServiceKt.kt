/*
 * Path constants appended by UpdateNetService to the environment base hosts.
 */
package com.priberix.gaappupdate

const val appVersion = "/app/appVersion"  //老的提供版本更新
const val isNeedUpdate = "/appInfo/isNeedUpdate"  //新的提供版本更新
