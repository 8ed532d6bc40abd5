/*
 * Base application that keeps app-wide state for the rest of the code. It follows the activities
 * through ActivityLifecycleCallbacks: the one created or resumed last, and a live count. It
 * follows the whole process through ProcessLifecycleOwner, whose onStart and onStop flip the
 * foreground flag and notify the static listeners before the overridable hooks. The Room-backed
 * repositories are created lazily on first use.
 */
package com.jalnovan.kscore.ksplayer.controller

import android.app.Activity
import android.app.Application
import android.os.Bundle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.jalnovan.kscore.feed.model.room.FeedRepositoryLocal
import com.jalnovan.kscore.feed.model.room.FeedRoomDatabase
import com.jalnovan.kscore.helpers.OnAppBackgroundListener
import com.jalnovan.kscore.logs.LogRepositoryLocal
import com.jalnovan.kscore.logs.LogRoomDatabase

/**
 * Base application: tracks the current activity and how many are alive, whether the app is in
 * the foreground (the process lifecycle) and in picture-in-picture, and holds the local
 * repositories. Background and foreground changes go to the registered listeners and to
 * onAppBackGround / onAppForeGround.
 */
open class KsApplication : Application(), DefaultLifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Throws if read before any activity has been created.
     */
    lateinit var currentActivity: Activity
    /**
     * Incremented on create and decremented on destroy, so it counts activities that are alive,
     * not visible.
     */
    var numberOfActivities = 0
        private set
    /**
     * Written by PiPSupportActivity when the mode changes.
     */
    var isPiP = false
    private var foreground = false

    /**
     * The database is opened only on the first access to the repository.
     */
    val logsRepo: LogRepositoryLocal by lazy { LogRepositoryLocal(LogRoomDatabase.getDatabase(this).getDao()) }
    val feedLocalRepo: FeedRepositoryLocal by lazy { FeedRepositoryLocal(FeedRoomDatabase.getDatabase(this).getDao()) }

    override fun onCreate() {
        super<Application>.onCreate()
        registerActivityLifecycleCallbacks(this)
        // ProcessLifecycleOwner gives onStart and onStop for the app as a whole, not for each
        // activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    fun isForeground() = foreground

    open fun onAppForeGround() {}

    open fun onAppBackGround() {}

    override fun onStart(owner: LifecycleOwner) {
        foreground = true
        // A copy is iterated, so a listener may remove itself during the call.
        listeners.toList().forEach { it.onAppForeground() }
        onAppForeGround()
    }

    override fun onStop(owner: LifecycleOwner) {
        foreground = false
        listeners.toList().forEach { it.onAppBackground() }
        onAppBackGround()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        numberOfActivities++
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        numberOfActivities--
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        /**
         * Static, so listeners are registered without access to the application instance.
         */
        private val listeners = mutableListOf<OnAppBackgroundListener>()

        fun addOnAppBackgroundListener(listener: OnAppBackgroundListener) {
            // A listener that is already registered is not added twice, so it is notified once per
            // change.
            if (listener !in listeners) listeners.add(listener)
        }

        fun removeOnAppBackgroundListener(listener: OnAppBackgroundListener) {
            listeners.remove(listener)
        }
    }
}
