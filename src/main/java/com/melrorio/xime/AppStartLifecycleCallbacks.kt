/*
 * Measures, once per process, the time from process start to the first resumed activity, and logs
 * it under the AppStart tag.
 */
package com.melrorio.xime

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import android.util.Log

/**
 * Logs how long the app took from process start to its first resumed activity, once per process.
 */
object AppStartLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    @Volatile
    var firstResumeMillis: Long = -1L
        private set

    override fun onActivityResumed(activity: Activity) {
        if (firstResumeMillis >= 0L) return
        // Both clocks count uptime milliseconds, so their difference is the start delay: 1500 -
        // 900 gives 600.
        firstResumeMillis = SystemClock.uptimeMillis() - Process.getStartUptimeMillis()
        Log.i("AppStart", "${activity.javaClass.simpleName} resumed ${firstResumeMillis}ms after process start")
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
