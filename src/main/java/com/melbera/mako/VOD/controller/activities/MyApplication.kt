/*
 * Restarts the app from SplashActivity when it returns to the foreground after staying in the
 * background longer than MainConfig.params.appLifeCycleInMillis. onAppBackGround and onPause
 * record the time of leaving, and onAppForeGround compares it with the current time.
 */
package com.melbera.mako.VOD.controller.activities

import android.content.Intent
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import com.melbera.mako.VOD.model.config.MainConfig
import com.melbera.mako.VOD.utils.managers.InterstitialManager
import com.jalnovan.kscore.ksplayer.controller.KsApplication

class MyApplication : KsApplication() {

    var timeExitedApp: Long = 0

    fun isTimeToInit(): Boolean {
        val timeDiff = System.currentTimeMillis() - timeExitedApp
        // A stamp of 0 means no background time has been recorded, so this returns false. For
        // example, with a limit of 60000, leaving for 90000 ms gives true and leaving for 30000 ms
        // gives false.
        return timeExitedApp > 0 && timeDiff > MainConfig.params.appLifeCycleInMillis
    }


    override fun onAppForeGround() {
        if (isTimeToInit()) {
            restartApp()
            return
        }
    }

    override fun onAppBackGround() {
        timeExitedApp = System.currentTimeMillis()
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        timeExitedApp = System.currentTimeMillis()
    }

    fun restartApp() {
        try {
            InterstitialManager.resetApp()
            // Clearing the stamp stops the next foreground event from triggering a restart again.
            timeExitedApp = 0
            val intent = Intent(currentActivity, SplashActivity::class.java)
            // CLEAR_TASK with NEW_TASK starts the splash screen in a fresh task, and
            // finishAffinity closes the activities that remain.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            currentActivity.startActivity(intent)
            currentActivity.finishAffinity()
        } catch (e: Exception) {
            Log.i("restartApp", e.message.toString())
        }
    }
}
