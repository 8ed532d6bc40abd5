/*
 * Drives the app from its launcher against the in-process StubServer, reached through AppHarness.
 * The first test turns the welcome popup off and waits until the splash screen starts
 * MainActivity. It then checks that the config is ready, that each listed endpoint received at
 * least one request, and that both notification channels exist. The second test fails /config and
 * expects the error dialog. It clears the failure and taps OK, after which the app goes on to
 * MainActivity. After each test the server is stopped, so every test starts its own server.
 */
package com.melbera.mako.VOD

import android.app.NotificationManager
import android.content.Context
import android.widget.Button
import android.widget.TextView
import com.melbera.mako.VOD.controller.activities.MainActivity
import com.melbera.mako.VOD.model.config.MainConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stub.server.StubServer

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @After
    fun stopServer() = StubServer.stop()

    @Test
    fun launcherLoadsConfigAndCoreThenOpensMain() {
        AppHarness.startServer()
        StubServer.setConfig("params.welcomePopUp", false)
        val splash = AppHarness.launchSplash()
        val main = AppHarness.next(splash, MainActivity::class.java)

        assertTrue(MainConfig.isReady())
        // Only checks that each path got at least one request; neither order nor count is checked.
        for (path in listOf("/config", "/isAbroad", "/userGroup", "/gdt", "/history/get", "/kscore/config", "/kscore/keys",
                "/routing", "/report/appUsage"))
            assertTrue("no request to $path", StubServer.received(path).isNotEmpty())
        val channels = main.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertNotNull(channels.getNotificationChannel(main.getString(R.string.default_notification_channel_id)))
        assertNotNull(channels.getNotificationChannel(main.getString(R.string.mute_notification_channel_id)))
    }

    @Test
    fun failingConfigShowsTheErrorDialogWhoseOkRetries() {
        AppHarness.startServer()
        StubServer.failRequests("/config")
        val splash = AppHarness.launchSplash()
        assertTrue(AppHarness.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog's title view is compared with the app's fixed message text.
        assertEquals("נראה שאין חיבור לאינטרנט\nמומלץ לבדוק את הגדרות הרשת", dialog.findViewById<TextView>(R.id.title).text.toString())

        // Failures are cleared before OK is tapped, so the retried config request succeeds and the
        // flow can reach MainActivity.
        StubServer.clearFailures()
        dialog.findViewById<Button>(R.id.ok_btn).performClick()
        AppHarness.next(splash, MainActivity::class.java)
        assertTrue(MainConfig.isReady())
    }
}
