/*
 * Runs the app against StubServer to check three features. The first is the web page fragment and
 * its js-bridge URLs; the second is links opened in a custom tab; the third is push messages
 * turned into notifications whose tap reopens the app on the linked page. home() reaches
 * MainActivity, closes its interstitial by tapping the view with the text "Ad", and waits for the
 * home list. tapHomeItem then lays out the window tall enough and clicks the view whose tagged
 * item leads to a given URL. bridge calls the WebViewClient's shouldOverrideUrlLoading with a
 * hand-built request, so each test sets the gesture and main-frame flags. What the app sent to the
 * server is read afterwards through StubServer.received.
 */
package com.melbera.mako.VOD

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.RemoteMessage
import com.jalnovan.kscore.helpers.DeepLinkManager
import com.jalnovan.twelvePlusCore.Core
import com.jalnovan.twelvePlusCore.model.items.BaseItem
import com.melbera.mako.VOD.controller.activities.MainActivity
import com.melbera.mako.VOD.controller.activities.SplashActivity
import com.melbera.mako.VOD.controller.fragments.mainFragments.WebViewFragment
import com.melbera.mako.VOD.utils.ChromeCustomTabsApi
import com.melbera.mako.VOD.utils.managers.FCMService
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Calendar
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.server.StubServer

/** Web view, push notifications and custom tabs, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class WebPushJobTest {
    @Before
    fun freshProcess() {
        AppHarness.startServer()
        StubServer.setConfig("params.welcomePopUp", false)
    }

    @After
    fun stopServer() = StubServer.stop()

    /**
     * A getter, so the URL is read from the server each time it is used.
     */
    private val base get() = StubServer.baseUrl()

    /**
     * Flattens the hierarchy depth first, each view before its children.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Closes the stand-in's full-screen ad the way a user does, by tapping it, once it shows. */
    private fun closeAd(activity: Activity): Boolean {
        var ad: View? = null
        // The ad view is captured inside the wait, so the tap below hits the one that was found.
        AppHarness.idleUntil { ad = views(activity.window.decorView).firstOrNull { (it as? TextView)?.text == "Ad" }; ad != null }
        ad?.performClick()
        // False when no ad appeared within idleUntil's default wait.
        return ad != null
    }

    /** Launches, closes the home page's interstitial and waits for the lobby's rows. */
    private fun home(): MainActivity {
        val main = AppHarness.next(AppHarness.launchSplash(), MainActivity::class.java)
        assertTrue(closeAd(main))
        assertTrue(AppHarness.idleUntil { (main.findViewById<RecyclerView>(R.id.hp_recycler_view)?.adapter?.itemCount ?: 0) > 0 })
        // Drops the intents started so far, so a later nextStartedActivity sees only what the tap
        // starts.
        shadowOf(main).clearNextStartedActivities()
        return main
    }

    /** Lays the window out tall enough for every home row, then taps the item leading to [url]. */
    private fun tapHomeItem(main: MainActivity, url: String) {
        val d = main.window.decorView
        // With an exact 1080 × 12000 size, the RecyclerView binds rows far down the list that a
        // screen-sized layout would leave without views.
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(12000, View.MeasureSpec.EXACTLY))
        d.layout(0, 0, 1080, 12000)
        // first throws when no view's tagged item has this pageUrl.
        views(d).first { (it.tag as? BaseItem)?.pageUrl == url }.performClick()
        // The condition is never true, so this simply runs the looper for 500 ms.
        AppHarness.idleUntil(500) { false }
    }

    private fun bridge(client: android.webkit.WebViewClient, view: WebView, url: String, gesture: Boolean = true, mainFrame: Boolean = true) =
        client.shouldOverrideUrlLoading(view, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = gesture
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })

    @Test
    fun webPageOpensFromHomeWithItsInterstitialAndAnswersTheJsBridge() {
        val main = home()
        // Counted beforehand so the page's own ad report can be detected by the list growing.
        val adsBefore = StubServer.received("/report/events/ads").size
        tapHomeItem(main, "$base/web/about")

        var page: WebViewFragment? = null
        assertTrue(AppHarness.idleUntil { page = main.supportFragmentManager.findFragmentByTag("webViewFragment") as? WebViewFragment; page?.isResumed == true })
        val webView = page!!.requireView().findViewById<WebView>(R.id.webView)
        assertEquals("$base/web/about", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        // The bottom navigation is hidden while the page is open and shown again once it closes.
        assertEquals(View.GONE, main.findViewById<View>(R.id.bottom_navigation).visibility)
        // its own interstitial (the routing's iu) is shown and reported as a display ad
        assertTrue(closeAd(main))
        assertTrue(AppHarness.idleUntil { StubServer.received("/report/events/ads").size > adsBefore })
        val ad = JSONObject(StubServer.received("/report/events/ads").last())
        assertEquals("dfp", ad.getString("network"))
        assertEquals("ads", ad.getString("event_name"))

        val client = shadowOf(webView).webViewClient
        // true means the app handles the URL itself. The answer is loaded as a javascript: URL
        // calling the named function with the callback id.
        assertTrue(bridge(client, webView, "js-bridge:makoResolveVariable:app:resolve:cb1")) // the WebView itself loads no bridge URL
        assertEquals("javascript:app.resolve(cb1,' ')", shadowOf(webView).lastLoadedUrl)
        // a frame inside the page gets no answer
        assertTrue(bridge(client, webView, "js-bridge:makoResolveVariable:app:framed:cb1", mainFrame = false))
        // The last loaded URL is unchanged, so the sub-frame's request got no answer.
        assertEquals("javascript:app.resolve(cb1,' ')", shadowOf(webView).lastLoadedUrl)

        // The signature hashes the device id, a fixed word and the current hour and minute, so the
        // time is read just before the call.
        val now = Calendar.getInstance()
        bridge(client, webView, "js-bridge:identifyUser:app:identify:cb2")
        val js = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(js, js.startsWith("javascript:app.identify(cb2,'"))
        // The user JSON sits URL-encoded between ",'" and the closing "')".
        val user = JSONObject(URLDecoder.decode(js.substringAfter(",'").removeSuffix("')"), "UTF-8"))
        val deviceId = "12plus_" + Core.appData.deviceId
        assertEquals(deviceId, user.getString("device_id"))
        assertEquals("Android", user.getString("os_type"))
        // Hex SHA-256 of the device id, then makoIdentification, then hour and minute unpadded.
        // For example, 9:05 appends "95".
        val sha = MessageDigest.getInstance("SHA-256")
            .digest("${deviceId}makoIdentification${now[Calendar.HOUR_OF_DAY]}${now[Calendar.MINUTE]}".toByteArray())
            .joinToString("") { "%02x".format(it) }
        assertEquals(sha, user.getString("signature"))

        bridge(client, webView, "js-bridge:disableScreenTimeout")
        assertTrue(webView.keepScreenOn)

        // Without a user gesture the back request is ignored and the page stays added.
        bridge(client, webView, "js-bridge:back", gesture = false) // only a user's gesture closes
        AppHarness.idleUntil(300) { false }
        assertTrue(page!!.isAdded)
        bridge(client, webView, "js-bridge:back")
        assertTrue(AppHarness.idleUntil { !page!!.isAdded })
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.bottom_navigation).visibility)
    }

    @Test
    fun externalLinkOpensInACustomTab() {
        val main = home()
        tapHomeItem(main, "https://www.example.org/terms")
        val tab = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertEquals("https://www.example.org/terms", tab.dataString)
        // The session extra is what marks the ACTION_VIEW intent as a custom tab.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"))
    }

    @Test
    fun aLinkWithoutSchemeIsTakenAsAPathOfTheAppsSite() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ChromeCustomTabsApi().openLinkInChromeCustomTabs(activity, "live/main")
        // A link with no scheme is resolved against the app's site, so "live/main" becomes a path
        // under it.
        assertEquals("https://app.portal.example/live/main", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun pushOfEachKindIsPostedAndItsTapOpensTheLinkedPage() {
        val context = AppHarness.context
        // FirebaseApp must be initialized with the app's own google_app_id before the service can
        // handle a message.
        assertEquals(context.getString(R.string.google_app_id), FirebaseApp.getInstance().options.applicationId)
        val service = Robolectric.buildService(FCMService::class.java).create().get()
        // Builds a RemoteMessage from the given data pairs and hands it to the service as a
        // delivered push.
        fun push(vararg data: Pair<String, String>) = service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(*data)).build())

        push("title" to "כותרת", "alert" to "הודעה", "url" to "$base/web/about", "pushId" to "11")
        push("title" to "תמונה", "body" to "גוף", "image" to "$base/img/push.png", "pushId" to "12", "sound" to "default")
        val manager = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Each notification is posted under its pushId. The wait is on 12, the push that carries
        // an image to download.
        assertTrue(AppHarness.idleUntil { manager.getNotification(12) != null })
        val text = manager.getNotification(11)
        assertEquals(R.layout.notification_small_text, text.contentView.layoutId)
        // The text push, sent with no sound, lands in the mute channel; the image push, sent with
        // sound "default", lands in the default channel.
        assertEquals(context.getString(R.string.mute_notification_channel_id), text.channelId)
        val image = manager.getNotification(12)
        assertEquals(R.layout.notification_small_image, image.contentView.layoutId)
        assertEquals(R.layout.notification_big_image, image.bigContentView.layoutId)
        assertEquals(context.getString(R.string.default_notification_channel_id), image.channelId)

        service.onNewToken("token-1")
        // The new token is saved under "fcmToken" in the app's shared preferences.
        assertEquals("token-1", context.getSharedPreferences(context.getString(R.string.shared_preferences_file_key), Context.MODE_PRIVATE).getString("fcmToken", null))

        // the tap: the splash with the push's link and id; the app keeps the push id and opens on the linked page
        val tap = shadowOf(text.contentIntent).savedIntent
        // The tap's PendingIntent targets SplashActivity and carries the push's link as "deeplink"
        // and its id as "pushId".
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)
        assertEquals("$base/web/about", tap.getStringExtra("deeplink"))
        assertEquals(11, tap.getIntExtra("pushId", 0))
        // Launching the splash with that same intent reproduces the tap.
        val main = AppHarness.next(AppHarness.launchSplash(tap), MainActivity::class.java)
        assertEquals(11, DeepLinkManager.pushId)
        assertTrue(closeAd(main))
        assertTrue(AppHarness.idleUntil { main.supportFragmentManager.findFragmentByTag("webViewFragment") is WebViewFragment })
    }

    @Test
    fun messageWhileTheAppIsOpenPostsNothingAndAFailedImagePostsNothing() {
        val manager = shadowOf(AppHarness.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val service = Robolectric.buildService(FCMService::class.java).create().get()
        // The image URL does not load, so this push must post nothing: the wait runs its full 2 s
        // and the count stays 0.
        service.onMessageReceived(RemoteMessage.Builder("s").setData(mapOf("title" to "t", "image" to "$base/no-image", "pushId" to "13")).build())
        AppHarness.idleUntil(2_000) { manager.size() > 0 }
        assertEquals(0, manager.size())

        AppHarness.launchSplash() // an activity of the app is running
        service.onMessageReceived(RemoteMessage.Builder("s").setData(mapOf("title" to "t", "pushId" to "14")).build())
        // With an activity running, the message posts nothing, so the wait returns false.
        assertFalse(AppHarness.idleUntil(500) { manager.size() > 0 })
    }
}
