/*
 * A DNS debug page whose click handler looks up the cached entry for the domain typed into etDNS
 * through DSCache and shows it in a toast. It then fires a POST to a fixed gateway address.
 */
package com.priberix.partner.framework.page.debug

import android.content.Context
import android.widget.EditText
import android.widget.Toast
import com.priberix.gadns.DSCache
import com.priberix.gacommon.log.GALog
import com.priberix.ganetwork.GAHttpClient
import com.priberix.ganetwork.http.respone.GAHttpListener
import com.priberix.partner.framework.page.BasePage

class DebugPageDNS(context: Context?) : BasePage(
  context
) {
  private var etDNS: EditText? = null

  fun onClickDNS() {
    val ip = DSCache.getDominInfo(etDNS?.editableText.toString())
    Toast.makeText(context, "ip:$ip", Toast.LENGTH_SHORT).show()
    // The POST ignores the looked-up value and the typed text. Its outcome is only logged, and
    // onLoading does nothing.
    GAHttpClient.getHttpClient()
      .post(
        "http://gateway.example/app/proxy/fulfillment-pick-api-WorkStatusDubbo-changeWorkStatus",
        null,
        "",
        object : GAHttpListener<String?>() {
          override fun onLoading() {
          }

          override fun onError(code: String?, msg: String?) {
            GALog.d(msg)
          }

          override fun onSuccess(s: String?) {
            GALog.d("onsuccess")
          }
        })
  }
}
