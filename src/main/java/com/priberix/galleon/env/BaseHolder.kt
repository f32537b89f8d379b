/*
 * Base for row holders that look up views in an inflated item.
 */
package com.priberix.galleon.env

import android.view.View

abstract class BaseHolder {

    abstract fun bindView(view: View)

}
