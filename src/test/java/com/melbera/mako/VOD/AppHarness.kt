package com.melbera.mako.VOD

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.startup.InitializationProvider
import com.google.firebase.provider.FirebaseInitProvider
import com.melbera.mako.VOD.controller.activities.SplashActivity
import com.melbera.mako.VOD.model.bottomNavigationBar.Footer
import com.melbera.mako.VOD.model.config.MainConfig
import com.melbera.mako.VOD.utils.managers.InterstitialManager
import com.melbera.mako.VOD.utils.managers.RoutingManager
import com.jalnovan.kscore.helpers.DeepLinkManager
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.server.StubServer

/**
 * The host's part for the tests: the stand-in server in-process, the app's config setting pointed at it,
 * the launcher started and each next activity launched as Android would, the main looper run meanwhile.
 */
object AppHarness {
    val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Starts a fresh stand-in server and points the app's config request at it; returns the base URL.
     * Also creates the manifest's content providers (androidx.startup, Firebase), which Android creates
     * at process start and Robolectric does not.
     */
    fun startServer(): String {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${context.packageName}.androidx-startup")
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${context.packageName}.firebaseinitprovider")
        // a new process: no config yet (not ready), no deep link, no interstitial state, no routing
        MainConfig.footer = Footer(JSONObject())
        DeepLinkManager.reset()
        DeepLinkManager.firstInter = true
        InterstitialManager.resetApp()
        RoutingManager.routingData.clear()
        val base = StubServer.start(0)
        pointConfigAt("$base/config")
        return base
    }

    fun pointConfigAt(url: String) {
        context.getSharedPreferences(context.getString(R.string.shared_preferences_file_key), Context.MODE_PRIVATE)
            .edit().putString("configUrl", url).commit()
    }

    /** Runs the main looper (the app's network work runs on other threads) until [done] or the timeout. */
    fun idleUntil(timeoutMs: Long = 20_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** Waits for [from] to start an activity, then creates, starts and resumes it with that intent. */
    fun <T : Activity> next(from: Activity, cls: Class<T>, timeoutMs: Long = 20_000): T {
        var intent: Intent? = null
        check(idleUntil(timeoutMs) { intent = shadowOf(from).nextStartedActivity; intent != null }) { "${from.javaClass.simpleName} started nothing" }
        check(intent!!.component?.className == cls.name) { "started ${intent!!.component}" }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    fun launchSplash(intent: Intent? = null): SplashActivity =
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
}
