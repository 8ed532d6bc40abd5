/*
 * Launches the app from SplashActivity against StubServer and checks the version-control dialog,
 * the error dialog for a bad config, the fallback when /isAbroad fails, and whether a return from
 * the background restarts at the splash. Before each test, freshProcess clears static state and
 * sets the server's config, and stopServer shuts the server down afterwards. The two background
 * tests share backgroundAndBack, which first resets ProcessLifecycleOwner by reflection so the
 * launch counts as a first start. It then moves the activities through their lifecycle with the
 * main looper idled between steps. Results are read through Robolectric shadows: the next started
 * intent, the latest dialog and the fragment tagged "dialog_tag".
 */
package com.melbera.mako.VOD

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleInitializer
import androidx.lifecycle.ProcessLifecycleOwner
import com.melbera.mako.VOD.controller.activities.MyApplication
import com.melbera.mako.VOD.controller.activities.MainActivity
import com.melbera.mako.VOD.controller.activities.SplashActivity
import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogVersionControlFragment
import com.melbera.mako.VOD.model.config.MainConfig
import com.melbera.mako.VOD.utils.managers.InterstitialManager
import com.jalnovan.twelvePlusCore.model.MessageType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import stub.server.StubServer

/** From the launcher: the version-control dialog, the config's error paths, the restart after a long background. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    @Before
    fun freshProcess() {
        // MainConfig keeps messageType in a static field, so it is set back to UNSET by reflection
        // and every test begins from the same value.
        MainConfig::class.java.getDeclaredField("messageType").apply { isAccessible = true }.set(null, MessageType.UNSET)
        InterstitialManager.resetApp()
        AppHarness.startServer()
        // With the welcome popup off, the error test's ShadowDialog.getLatestDialog finds the
        // config error dialog and not a welcome dialog.
        StubServer.setConfig("params.welcomePopUp", false)
    }

    @After
    fun stopServer() = StubServer.stop()

    private fun versionDialog(splash: SplashActivity): DialogVersionControlFragment? {
        // The wait ends on either outcome: the prompt is added, or the splash has already started
        // the next activity. peekNextStartedActivity leaves that intent in place for a later
        // AppHarness.next.
        AppHarness.idleUntil { splash.supportFragmentManager.findFragmentByTag("dialog_tag") != null || shadowOf(splash).peekNextStartedActivity() != null }
        // Returns null when the splash moved on without a prompt.
        return splash.supportFragmentManager.findFragmentByTag("dialog_tag") as DialogVersionControlFragment?
    }

    @Test
    fun aMandatoryUpdateOffersOnlyTheStore() {
        // A mandatory maxAppVersion of 22 puts the running version below it, so the splash must
        // show the mandatory prompt.
        StubServer.setConfig("versionControlAlert.mandatory.maxAppVersion", 22)
        val splash = AppHarness.launchSplash()
        val dialog = versionDialog(splash)!!.requireView()
        assertEquals("נדרש עדכון", dialog.findViewById<TextView>(R.id.message_title).text.toString())
        // The mandatory prompt hides Cancel, so there is no way past it.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.cancel_btn).visibility)
        dialog.findViewById<View>(R.id.update_btn).performClick()
        // nextStartedActivity consumes the store intent, so the check at the end sees only what
        // starts after it.
        assertEquals("market", shadowOf(splash).nextStartedActivity.data?.scheme)
        AppHarness.idleUntil(1000) { false }
        // After a second of idling the prompt is still attached and nothing else has started:
        // pressing Update does not let the app go on.
        assertTrue(splash.supportFragmentManager.findFragmentByTag("dialog_tag")!!.isAdded)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun anOptionalUpdateCanBePutOffUntilDaysToDisplayAgainPassed() {
        StubServer.setConfig("versionControlAlert.optional.maxAppVersion", 22)
        val splash = AppHarness.launchSplash()
        val dialog = versionDialog(splash)!!.requireView()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.cancel_btn).visibility)
        dialog.findViewById<View>(R.id.cancel_btn).performClick()
        AppHarness.next(splash, MainActivity::class.java)
        // Each call pops one started intent; the loop drains them so the next launch's checks see
        // only their own.
        while (shadowOf(splash).nextStartedActivity != null) Unit // the permission request

        // started again within daysToDisplayAgain: straight on
        val second = AppHarness.launchSplash()
        // The date saved when the first prompt was dismissed is recent, so this splash shows no
        // prompt and starts MainActivity.
        assertNull(versionDialog(second))
        AppHarness.next(second, MainActivity::class.java)
        while (shadowOf(second).nextStartedActivity != null) Unit

        // daysToDisplayAgain later it comes again; Update opens the store, and coming back goes on
        val prefs = AppHarness.context.getSharedPreferences(AppHarness.context.getString(R.string.shared_preferences_file_key), 0)
        // Moves the saved display date four days earlier, so the prompt counts as shown long
        // enough ago. commit writes at once, so the next splash reads the new value.
        prefs.edit().putLong("versionControlAlertDisplayDate", prefs.getLong("versionControlAlertDisplayDate", 0) - 4 * 24 * 3600_000L).commit()
        // Built by hand rather than by launchSplash so the test can pause and resume it, as a
        // return from the store does.
        val third = Robolectric.buildActivity(SplashActivity::class.java).setup()
        versionDialog(third.get())!!.requireView().findViewById<View>(R.id.update_btn).performClick()
        assertEquals("market", shadowOf(third.get()).nextStartedActivity.data?.scheme)
        third.pause().resume()
        AppHarness.next(third.get(), MainActivity::class.java)
    }

    @Test
    fun aConfigWithoutFooterTabsShowsTheErrorDialog() {
        // An empty footer.tabs list is a config the app rejects: the error dialog shows and
        // MainConfig.isReady stays false.
        StubServer.setConfig("footer.tabs", emptyList<Any>())
        AppHarness.launchSplash()
        assertTrue(AppHarness.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertEquals("נתקלנו בבעיה נסה שוב", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title).text.toString())
        assertFalse(MainConfig.isReady())
    }

    @Test
    fun isAbroadFailingCountsAsHomeAndTheAppStarts() {
        // The server would answer abroad, but the failed request means that answer never arrives.
        // The app still starts and isAbroad stays false.
        StubServer.setAbroad(true)
        StubServer.failRequests("/isAbroad")
        AppHarness.next(AppHarness.launchSplash(), MainActivity::class.java)
        assertFalse(MainConfig.isAbroad)
        assertTrue(StubServer.received("/isAbroad").isNotEmpty())
    }

    /** Back to a fresh process's lifecycle: nothing started, the app never in the background. */
    private fun freshProcessLifecycle() {
        ProcessLifecycleInitializer().create(AppHarness.context) // androidx.startup initializes once per JVM, not per test's application
        val owner = ProcessLifecycleOwner.get()
        // Zero started and resumed activities, with pause and stop already sent, is the state of a
        // process with nothing shown, so the coming launch is taken as the app's first start.
        for ((field, value) in listOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true))
            ProcessLifecycleOwner::class.java.getDeclaredField(field).apply { isAccessible = true }.set(owner, value)
        (owner.lifecycle as LifecycleRegistry).currentState = Lifecycle.State.CREATED
        (AppHarness.context as MyApplication).timeExitedApp = 0
    }

    /** Launches to MainActivity with the splash finished as Android would, sends the app to the background and back. */
    private fun backgroundAndBack(): MainActivity {
        freshProcessLifecycle()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        var intent: Intent? = null
        // The intent is captured inside the wait so that the same Intent, with its extras,
        // launches MainActivity below.
        assertTrue(AppHarness.idleUntil { intent = shadowOf(splash.get()).nextStartedActivity; intent != null })
        // The splash is destroyed, so only MainActivity is alive when the app goes to the
        // background.
        splash.pause().stop().destroy()
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        while (shadowOf(main.get()).nextStartedActivity != null) Unit // the permission request
        main.pause().stop()
        // ProcessLifecycleOwner posts its pause and stop events after a delay, so the looper is
        // run past it. The sleep lets real time pass, which idling the looper does not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        Thread.sleep(20)
        // Coming back to the foreground is when the app compares its time away with
        // appLifeCycleInMin.
        main.restart().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return main.get()
    }

    @Test
    fun backAfterAppLifeCycleInMinRestartsAtTheSplash() {
        // A limit of 0 minutes is exceeded by any time away, so the return must restart at the
        // splash and finish MainActivity.
        StubServer.setConfig("params.appLifeCycleInMin", 0)
        val main = backgroundAndBack()
        assertEquals(SplashActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun backWithinAppLifeCycleInMinStaysWhereItWas() {
        val main = backgroundAndBack()
        assertNull(shadowOf(main).nextStartedActivity)
        assertFalse(main.isFinishing)
    }
}
