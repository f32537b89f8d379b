package com.priberix.gaappupdate

import android.app.Activity
import android.app.Application
import android.os.Bundle

object ActivityCompat : Application.ActivityLifecycleCallbacks {
    private var application: Application? = null
    /**
     * Kept in creation order, so the last entry is the most recently created activity that is
     * still alive.
     */
    private val activityList: MutableList<Activity> = mutableListOf()
    fun exitApp() {
        System.exit(0)
    }

    fun getCurrentActivity(): Activity? {
        // Returns null when no tracked activity remains.
        return if (activityList.isEmpty()) null else activityList.last()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // The contains check keeps an activity from being listed twice if it is created again.
        if (activityList.contains(activity).not()) activityList.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activityList.contains(activity)) activityList.remove(activity)
        // Once the last tracked activity is destroyed for good (not recreated for a configuration
        // change), the update manager is released and these callbacks are unregistered, so
        // activities created later are not tracked until register is called again.
        if (activityList.isEmpty() && !activity.isChangingConfigurations) {
            ApkVersionManager.releaseObj()
            application?.unregisterActivityLifecycleCallbacks(this)
            this.releaseObj()
        }
    }

    /**必须在你的Main Application中的Create方法中注册一下 */
    fun register(application: Application) {
        this.application = application
        // Unregistering first keeps repeated register calls from adding the same callbacks twice.
        this.application?.unregisterActivityLifecycleCallbacks(this)
        this.application?.registerActivityLifecycleCallbacks(this)
    }

    fun releaseObj() {
        this.application = null
    }
}
