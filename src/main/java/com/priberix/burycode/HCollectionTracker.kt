/*
 * Forwards tracking events to Logan.w once the APM code is checked as numeric; a null or
 * non-numeric code drops the event. The first overload passes null as the custom code, and the
 * second passes cusCode through.
 */
package com.priberix.burycode

import com.priberix.gacommon.util.StringUtils
import com.priberix.sdk.holmes.Logan

class HCollectionTracker {
    companion object{
        fun collect(usrType: String?, apmCode: String?, msg: HashMap<String, String>) {
            apmCode ?: return
            // A non-numeric code drops the event silently.
            if (!StringUtils.isNumeric(apmCode)) return
            Logan.w(msg, apmCode.toInt(), null, usrType)
        }

        fun collect(usrType: String?, apmCode: String?, cusCode: String?, msg: HashMap<String, String>) {
            apmCode ?: return
            if (!StringUtils.isNumeric(apmCode)) return
            Logan.w(msg, apmCode.toInt(), cusCode, usrType)
        }
    }
}
