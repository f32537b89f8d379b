/*
 * Listens for connectivity-change broadcasts and calls DSNetwortManager.init with the receiving
 * context each time one arrives. register builds a filter for CONNECTIVITY_ACTION and registers a
 * new receiver instance with it; a null context makes register do nothing.
 */
package com.priberix.dns.dnscache.netw

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.text.TextUtils
import com.priberix.gacommon.log.GALog
import com.priberix.gadns.network.DSNetwortManager

class NetworkStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // TextUtils.equals accepts a null intent or action, which just fails the match, so
        // unrelated or empty broadcasts are ignored.
        if (TextUtils.equals(intent?.action, ConnectivityManager.CONNECTIVITY_ACTION)) {
            log.debug("收到网络变化通知")
            DSNetwortManager.init(context)
        }
    }

    companion object {
        val log: GALog = GALog(NetworkStateReceiver::class.java)
        fun register(context: Context?) {
            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            context?.registerReceiver(NetworkStateReceiver(), filter)
        }
    }
}
