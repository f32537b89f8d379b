/*
 * Serves as a one-shot location listener: both callbacks hand the outcome to the held GALocation
 * and then call stop on it, so one result ends the session.
 */
package com.priberix.location

import com.priberix.location.common.bean.GALocationResult
import com.priberix.location.common.listener.OnLocatedListener

class LoopOnce(var gaLocation: GALocation) : OnLocatedListener {
    override fun onError(code: Int, msg: String?) {
        gaLocation.notifyLocationError(code, msg)
        gaLocation.stop()
    }

    override fun onLocated(result: GALocationResult?) {
        gaLocation.notifyLocationSuccess(result)
        gaLocation.stop()
    }
}
