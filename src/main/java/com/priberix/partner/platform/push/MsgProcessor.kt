package com.priberix.partner.platform.push

import com.facebook.react.bridge.Arguments
import com.priberix.partner.framework.page.rn.GlobalMessageUtils
import com.priberix.partner.framework.push.DMPushManager
import com.priberix.partner.framework.push.PushMsg
import org.json.JSONObject

/**
 * A push message the home page has received: its extras may carry the user's unread message,
 * task and approval counts, and every open page is told to refresh its message badge
 * ("taskMsgRefresh", which the RN, web and title pages handle) with the counts it came with.
 */
internal object MsgProcessor {

    /**
     * Absent extras still send the refresh, just with an empty map.
     */
    fun handleMessage(message: JSONObject) {
        val extras = message.optJSONObject(PushMsg.TAG_EXTRAS_EXTRAS)
        val counts = Arguments.createMap()
        // A key missing from extras is left out of the map rather than sent as 0; a non-numeric
        // value becomes 0 through optInt.
        listOf(DMPushManager.PUSH_UNREAD_KEY, DMPushManager.PUSH_UNTASK_KEY, DMPushManager.PUSH_UNAPPROVE_KEY).forEach { key ->
            if (extras != null && extras.has(key)) {
                counts.putInt(key, extras.optInt(key))
            }
        }
        GlobalMessageUtils.globalSendMessage(null, counts, DMPushManager.PUSH_TASK_UN_DO_REFRESH)
    }
}
