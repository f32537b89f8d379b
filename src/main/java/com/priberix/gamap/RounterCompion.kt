/*
 * Stores route segments by index as they arrive and passes them to the listener once
 * positions.size - 1 segments are stored.
 */
package com.priberix.gamap

import com.priberix.gamap.bean.GALatLng

class RounterCompion(
    var positions: List<GALatLng>,
    var listener: OnRoutesListener?
) {
    var routes = HashMap<Int, List<GALatLng>>()

    fun onFailed(code: Int) {
        listener?.onFailed(code)
    }

    fun onSuccess(latLngs: List<GALatLng>, index: Int) {
        routes[index] = latLngs
        // For three positions, indexes 0 and 1 yield [routes[1], routes[0]]; a repeated index
        // overwrites without growing the count.
        if (routes.size == positions.size - 1) {
            val rs = ArrayList<List<GALatLng>?>()
            for (i in routes.size - 1 downTo 0) {
                rs.add(routes[i])
            }
            listener?.onSuccess(rs)
        }
    }
}
