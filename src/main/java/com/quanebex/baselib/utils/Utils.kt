/*
 * Stores the Application handed to init and, through lifecycle callbacks registered at that
 * moment, keeps the activities that have been created and not yet destroyed, in creation order.
 * getApp reads the stored Application, so a call before init throws
 * UninitializedPropertyAccessException.
 */
package com.quanebex.baselib.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.LinkedList

/**
 * Holds the application context for the utils and keeps the list of live activities.
 * BaseApplication calls init before anything else uses the utils.
 */
object Utils {

    private lateinit var app: Application

    internal val activities = LinkedList<Activity>()

    /**
     * A second call would register a second set of callbacks, so each activity would then be added
     * twice.
     */
    @JvmStatic
    fun init(application: Application) {
        app = application
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                // LinkedList.remove drops only the first matching entry.
                activities.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    @JvmStatic
    fun getApp(): Application = app
}
