/*
 * A Serializable pair of a ProjectInfo and a list of page hash strings.
 */
package com.priberix.web.blanquilla.common

import java.io.Serializable

data class AladdinData(
    var projectInfo: ProjectInfo,
    var pageHashList: List<String>,
) : Serializable
