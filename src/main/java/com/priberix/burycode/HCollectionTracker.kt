package com.priberix.burycode

import com.priberix.gacommon.util.StringUtils
import com.priberix.sdk.holmes.Logan

class HCollectionTracker {
    companion object{
        fun collect(usrType: String?, apmCode: String?, msg: HashMap<String, String>) {
            // A null code drops the event silently.
            apmCode ?: return
            // The isNumeric result is ignored, so a non-numeric code throws NumberFormatException
            // on toInt.
            StringUtils.isNumeric(apmCode)
            Logan.w(msg, apmCode.toInt(), null, usrType)
        }

        fun collect(usrType: String?, apmCode: String?, cusCode: String?, msg: HashMap<String, String>) {
            apmCode ?: return
            StringUtils.isNumeric(apmCode)
            Logan.w(msg, apmCode.toInt(), cusCode, usrType)
        }
    }
}
