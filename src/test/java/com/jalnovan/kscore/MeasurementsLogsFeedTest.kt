package com.jalnovan.kscore

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.ads.LoadAdError
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalnovan.kscore.Audience.AudienceManager
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.feed.model.AdFeedItem
import com.jalnovan.kscore.feed.model.FeedItem
import com.jalnovan.kscore.feed.view.BaseAdFeedVH
import com.jalnovan.kscore.feed.view.BaseFeedFragment
import com.jalnovan.kscore.ksplayer.controller.KsApplication
import com.jalnovan.twelvePlusCore.model.items.BaseItem
import com.melbera.mako.VOD.AppHarness
import com.melbera.mako.VOD.controller.activities.MainActivity
import com.melbera.mako.VOD.controller.activities.PlayerActivity
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.server.StubServer
import com.melbera.mako.VOD.R as AppR

/** Measurements, logs and the library's feed screen, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MeasurementsLogsFeedTest {
    @Before
    fun freshProcess() {
        AppHarness.startServer()
        StubServer.setConfig("params.welcomePopUp", false)
    }

    @After
    fun stopServer() = StubServer.stop()

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Launches, closes the home page's interstitial and waits for the lobby's rows, laid out tall enough for all. */
    private fun home(): MainActivity {
        val main = AppHarness.next(AppHarness.launchSplash(), MainActivity::class.java)
        var ad: View? = null
        assertTrue(AppHarness.idleUntil { ad = views(main.window.decorView).firstOrNull { (it as? TextView)?.text == "Ad" }; ad != null })
        ad!!.performClick()
        assertTrue(AppHarness.idleUntil { (main.findViewById<RecyclerView>(AppR.id.hp_recycler_view)?.adapter?.itemCount ?: 0) > 0 })
        shadowOf(main).clearNextStartedActivities()
        main.window.decorView.apply {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(12000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 12000)
        }
        return main
    }

    private fun reports(event: String) = StubServer.received("/report/events/$event").map { JSONObject(it) }

    @Test
    fun clicksPageViewsPlaysAndErrorsReachTheSchemaEndpoints() {
        val main = home()
        // a tap on an episode card: its click report, the player page's page view, the player's play events
        views(main.window.decorView).first { (it.tag as? BaseItem)?.pageUrl?.contains("/player/") == true }.performClick()
        assertTrue(AppHarness.idleUntil { reports("click").isNotEmpty() })
        val click = reports("click").first()
        assertEquals("click", click.getString("event_name"))
        assertTrue(click.toString(), click.getString("item_id").isNotBlank())
        assertTrue(click.getString("visit_id").isNotBlank())

        AppHarness.next(main, PlayerActivity::class.java)
        assertTrue(AppHarness.idleUntil { reports("page_view").isNotEmpty() })
        val pv = reports("page_view").first()
        assertTrue(pv.getString("page_url").contains("/player/"))
        assertEquals("player", pv.getString("content_type"))
        assertTrue(pv.getLong("event_time") > 0)
        assertEquals("Android", pv.getJSONObject("device_data").getString("device_os"))
        assertEquals(click.getString("visit_id"), pv.getString("visit_id"))
        // the player runs on the fake clock, moved on while waiting
        assertTrue(AppHarness.idleUntil(30_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); reports("play").isNotEmpty() })
        val play = reports("play").first()
        assertEquals("play", play.getString("event_name"))
        assertTrue(play.toString(), play.getString("video_url").contains("/media/"))
        assertTrue(play.getString("player_state").isNotBlank())

        // the settings tab's page view (from the fabricated events) fails: the failure goes out as an error event
        StubServer.failRequests("/report/events/page_view")
        main.findViewById<BottomNavigationView>(AppR.id.bottom_navigation).selectedItemId = 3
        assertTrue(AppHarness.idleUntil { reports("error").isNotEmpty() })
        val error = reports("error").first()
        assertEquals("error", error.getString("event_name"))
        assertEquals(500, error.getInt("response_code"))
        assertTrue(error.getString("endpoint_url").contains("page_view"))
        assertEquals("profile_page", JSONObject(error.getString("payload_data")).getString("item_id"))
    }

    @Test
    fun logRowsAreKeptAndTheHiddenSendLogButtonPostsThem() = runBlocking {
        val main = home()
        val logs = (main.application as KsApplication).logsRepo
        assertTrue(AppHarness.idleUntil { runBlocking { logs.log.first() }.any { it.key == "app_start" } })

        main.findViewById<BottomNavigationView>(AppR.id.bottom_navigation).selectedItemId = 3 // the settings tab
        var version: View? = null
        assertTrue(AppHarness.idleUntil { version = main.findViewById(AppR.id.version); version?.isShown == true })
        repeat(7) { version!!.performClick() }
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        assertTrue(AppHarness.idleUntil { StubServer.received("/sendLog").isNotEmpty() })
        val body = StubServer.received("/sendLog").first()
        assertTrue(body, body.contains("app_start"))
    }

    @Test
    fun feedScreenPagesFromTheServerSkipsWatchedItemsAndAsksForAnAd() {
        val base = StubServer.baseUrl()
        // both groups' first ad two items on, where the three items left after the refresh below hold it
        StubServer.setConfig("kscore.feedAds.A.feedFirstAdPosition", 2)
        home() // the library initialised by the app, with the user's audience
        assertTrue(StubServer.received("/audience").isNotEmpty())
        val group = AudienceManager.audience.userGroup
        assertEquals(2, KsCoreConfig.feedAds[group]!!.feedFirstAdPosition)

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val feed = BaseFeedFragment().apply { arguments = bundleOf(activity.getString(R.string.feedUrl) to "$base/feed") }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, feed).commitNow()
        val vm = feed.viewModel
        assertTrue(AppHarness.idleUntil { vm.adapter.currentList.size == 4 })
        assertTrue(StubServer.received("/feed").first().contains("page=1"))
        assertTrue(AppHarness.idleUntil { StubServer.received("/media/").isNotEmpty() }) // the first video plays

        // dragging near the end asks for the next page
        val list = feed.requireView().findViewById<RecyclerView>(R.id.feed_recycler_view)
        feed.scrollListener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_DRAGGING)
        assertTrue(AppHarness.idleUntil { vm.adapter.currentList.size == 8 })
        assertTrue(StubServer.received("/feed").toString(), StubServer.received("/feed").last().contains("page=2"))

        // the item that played is kept in Room as watched and left out when the feed is pulled to refresh
        val watched = vm.adapter.currentList[0] as FeedItem
        val firstPages = StubServer.received("/feed").count { it.contains("page=1") }
        val swipe = feed.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        val refreshed = AppHarness.idleUntil { StubServer.received("/feed").count { it.contains("page=1") } > firstPages && vm.adapter.currentList.size in 1..7 }
        val saved = runBlocking { (AppHarness.context as KsApplication).feedLocalRepo.localFeedItems.first() }.map { it.vcmId }
        assertTrue("${vm.adapter.currentList.map { it.vcmId }} $saved", refreshed)
        assertTrue(saved.contains(watched.vcmId))
        assertFalse(vm.adapter.currentList.any { it.vcmId == watched.vcmId })
        // a new page starts the ad slots of the user's group: a video ad is asked for, put in place when the user
        // drags on, and played by its view holder when it comes into view
        assertTrue(AppHarness.idleUntil { vm.nextAdIndex.value == 2 && vm.nextAd != null })
        feed.scrollListener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_DRAGGING)
        assertTrue(AppHarness.idleUntil { vm.adapter.currentList.getOrNull(2) is AdFeedItem })
        list.scrollToPosition(2)
        assertTrue(AppHarness.idleUntil { (list.findViewHolderForAdapterPosition(2) as? BaseAdFeedVH)?.isPlaying == true })
        assertTrue(AppHarness.idleUntil { reports("ads").any { it.optInt("ad_duration") == 15 && it.optInt("pod_index") == 1 } })
        // a request that fails ends the loading as well, so the next slot asks again
        vm.isAdLoading = true
        feed.FeedAdListener().onAdFailedToLoad(LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill."))
        assertFalse(vm.isAdLoading)
    }
}
