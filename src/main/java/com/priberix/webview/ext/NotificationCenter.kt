/*
 * Keeps a process-wide registry of observers keyed by integer event ids and calls them back
 * synchronously. addObserver files an observer under an id, and postNotificationName passes the
 * given arguments to each observer registered for that id, in registration order. While any
 * broadcast is running, including nested posts made from inside a callback, adds and removes go
 * into side maps instead of changing the list being walked. When the outermost post finishes,
 * queued removals are applied first and queued additions second. Event ids come from incrementing
 * totalEvents when the object is initialised.
 */
package com.priberix.webview.ext

import android.util.SparseArray
import java.io.Serializable
import java.util.concurrent.atomic.AtomicInteger

object NotificationCenter {
    /**
     * Lists are created on first add and never taken out of the map, even once they are empty.
     */
    private val observers = SparseArray<ArrayList<Any>>()
    private val removeAfterBroadcast: SparseArray<ArrayList<Any>> by lazy{ SparseArray<ArrayList<Any>>() }
    private val addAfterBroadcast: SparseArray<ArrayList<Any>> by lazy{ SparseArray<ArrayList<Any>>() }
    private val stickyEvents: SparseArray<ArrayList<DelayedPost>> by lazy{ SparseArray<ArrayList<DelayedPost>>(10) }

    /**
     * Counts how many broadcasts are running, so nested posts push it above 1; deferred changes
     * apply only when it drops back to 0.
     */
    private var broadcasting = AtomicInteger(0)
    var totalEvents = 1

    /**
     * Post-increment hands out ids from 1, so SKELETON_READY is 1, BRIDGEJS_READY is 2, and
     * totalEvents is left at 3.
     */
    val SKELETON_READY = totalEvents++
    val BRIDGEJS_READY = totalEvents++

    data class DelayedPost(val id: Int, val args: Array<Any>?) : Serializable

    interface NotificationCenterDelegate {
        fun didReceivedNotification(id: Int, vararg args: Any)
    }

    /**
     * Queued adds skip the duplicate check here; they get it later, when replayed through this
     * method with the counter at 0.
     */
    fun addObserver(observer: NotificationCenterDelegate, id: Int) {
        if (broadcasting.get() != 0) {
            var objects = addAfterBroadcast.get(id)
            if (objects == null) {
                objects = ArrayList()
                addAfterBroadcast.put(id, objects)
            }
            objects.add(observer)
            return
        }
        var objects = observers.get(id)
        if (objects == null) {
            objects = ArrayList()
            observers.put(id, objects)
        }
        if (objects.contains(observer)) {
            return
        }
        objects.add(observer)
    }

    /**
     * Tests only that the key exists, so this stays true for an id after all of its observers have
     * been removed.
     */
    fun hasObservers(id: Int): Boolean {
        return observers.indexOfKey(id) >= 0
    }

    fun postNotificationName(id: Int, vararg args: Any) {
        broadcasting.incrementAndGet()
        val objects = observers.get(id)
        if (objects != null && objects.isNotEmpty()) {
            // The indices are fixed for the whole loop, which holds because adds and removes made
            // during the broadcast are deferred.
            for (a in objects.indices) {
                val obj = objects[a]
                (obj as NotificationCenterDelegate).didReceivedNotification(id, *args)
            }
        }
        broadcasting.decrementAndGet()

        // Observers added or removed while broadcasting are applied once the last broadcast ends
        if (broadcasting.get() == 0) {
            // Removals run before additions, so an observer queued for both during one broadcast
            // ends up registered.
            if (removeAfterBroadcast.size() != 0) {
                var a = 0
                val N = removeAfterBroadcast.size()
                while (a < N) {
                    val key = removeAfterBroadcast.keyAt(a)
                    val arrayList = removeAfterBroadcast.get(key)
                    for (b in arrayList.indices) {
                        // The counter is 0 here, so removeObserver changes the observer list
                        // directly instead of queueing again.
                        removeObserver(arrayList[b] as NotificationCenterDelegate, key)
                    }
                    a++
                }
                removeAfterBroadcast.clear()
            }
            if (addAfterBroadcast.size() != 0) {
                var a = 0
                val N = addAfterBroadcast.size()
                while (a < N) {
                    val key = addAfterBroadcast.keyAt(a)
                    val arrayList = addAfterBroadcast.get(key)
                    for (b in arrayList.indices) {
                        addObserver(arrayList[b] as NotificationCenterDelegate, key)
                    }
                    a++
                }
                addAfterBroadcast.clear()
            }
        }
    }

    /**
     * If no list exists for the id, nothing happens; otherwise the first equal entry is removed.
     */
    fun removeObserver(observer: NotificationCenterDelegate, id: Int) {
        if (broadcasting.get() != 0) {
            var objects = removeAfterBroadcast.get(id)
            if (objects == null) {
                objects = ArrayList()
                removeAfterBroadcast.put(id, objects)
            }
            objects.add(observer)
            return
        }
        val objects = observers.get(id)
        objects?.remove(observer)
    }

}
