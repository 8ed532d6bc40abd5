package com.jalnovan.kscore

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalnovan.kscore.Audience.Audience
import com.jalnovan.kscore.Audience.AudienceManager
import com.jalnovan.kscore.feed.model.FeedItem
import com.jalnovan.kscore.feed.view.BaseFeedFragment
import com.jalnovan.kscore.feed.viewmodel.BaseFeedViewModel
import com.jalnovan.kscore.ksplayer.controller.KsApplication
import com.jalnovan.twelvePlusCore.model.items.BaseItem
import com.melbera.mako.VOD.AppHarness
import com.melbera.mako.VOD.controller.activities.MainActivity
import com.melbera.mako.VOD.controller.activities.PlayerActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stub.server.StubServer
import com.melbera.mako.VOD.R as AppR

/** Measurements, logs and the library's feed screen, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MeasurementsLogsFeedTest {
    @After
    fun stopServer() = StubServer.stop()

    private fun home(): MainActivity {
        StubServer.setConfig("params.welcomePopUp", false)
        val main = AppHarness.next(AppHarness.launchSplash(), MainActivity::class.java)
        assertTrue(AppHarness.idleUntil { (main.findViewById<RecyclerView>(AppR.id.hp_recycler_view)?.adapter?.itemCount ?: 0) > 1 })
        return main
    }

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun reports(event: String) = StubServer.received("/report/events/$event").map { JSONObject(it) }

    @Test
    fun pageViewsClicksPlaysAndErrorsReachTheSchemaEndpoints() {
        AppHarness.startServer()
        val main = home()
        assertTrue(AppHarness.idleUntil { reports("page_view").isNotEmpty() })
        val pv = reports("page_view").first()
        assertEquals("page_view", pv.getString("event_name"))
        assertTrue(pv.getString("page_url").isNotBlank())
        assertTrue(pv.getLong("event_time") > 0)
        assertEquals("Android", pv.getJSONObject("device_data").getString("device_os"))
        assertTrue(pv.getString("visit_id").isNotBlank())

        // a tap on an episode card: the click report, then the player's play events
        StubServer.failRequests("/report/events/click")
        val list = main.findViewById<RecyclerView>(AppR.id.hp_recycler_view)
        var card: View? = null
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i)
            AppHarness.idleUntil(300) { card = views(list).firstOrNull { (it.tag as? BaseItem)?.pageUrl?.contains("/player/") == true }; card != null }
            if (card != null) break
        }
        card!!.performClick()
        // the click endpoint fails: the failure goes out as an error event
        assertTrue(AppHarness.idleUntil { reports("error").isNotEmpty() })
        val error = reports("error").first()
        assertEquals(500, error.getInt("response_code"))
        assertTrue(error.getString("endpoint_url").contains("report"))
        assertTrue(error.getString("payload_data").contains("click"))

        AppHarness.next(main, PlayerActivity::class.java)
        assertTrue(AppHarness.idleUntil(30_000) { reports("play").isNotEmpty() })
        val play = reports("play").first()
        assertEquals("play", play.getString("event_name"))
        assertTrue(play.getString("action").isNotBlank())
        assertTrue(play.getString("video_url").isNotBlank())
    }

    @Test
    fun logRowsAreKeptAndTheHiddenSendLogButtonPostsThem() = runBlocking {
        AppHarness.startServer()
        val main = home()
        val logs = (main.application as KsApplication).logsRepo
        assertTrue(AppHarness.idleUntil { runBlocking { logs.log.first() }.any { it.key == "app_start" } })

        main.findViewById<BottomNavigationView>(AppR.id.bottom_navigation).findViewById<View>(3).performClick()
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
        val base = AppHarness.startServer()
        home() // the library initialised by the app
        with(AudienceManager) { Audience(userGroup = "A").saveToPreferences(AppHarness.context) }

        fun open(): BaseFeedFragment {
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val feed = BaseFeedFragment().apply { arguments = bundleOf(activity.getString(R.string.feedUrl) to "$base/feed") }
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, feed).commitNow()
            return feed
        }
        val feed = open()
        val vm = feed.viewModel as BaseFeedViewModel
        assertTrue(AppHarness.idleUntil { vm.adapter.currentList.size == 4 })
        assertTrue(StubServer.received("/feed").first().contains("page=1"))
        // the ad slot of group A: a custom-format ad is asked for and answered
        assertTrue(AppHarness.idleUntil { !vm.isAdLoading && vm.nextAdIndex.value == 3 })

        // dragging near the end asks for the next page
        val list = feed.requireView().findViewById<RecyclerView>(R.id.feed_recycler_view)
        feed.scrollListener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_DRAGGING)
        assertTrue(AppHarness.idleUntil { vm.adapter.currentList.size == 8 })
        assertTrue(StubServer.received("/feed").last().contains("page=2"))

        // a watched item is kept in Room and left out of the next feed
        val watched = vm.adapter.currentList[1] as FeedItem
        vm.onSave(watched)
        val repo = (AppHarness.context as KsApplication).feedLocalRepo
        assertTrue(AppHarness.idleUntil { runBlocking { repo.localFeedItems.first() }.any { it.vcmId == watched.vcmId } })
        val again = open().viewModel as BaseFeedViewModel
        assertTrue(AppHarness.idleUntil { again.adapter.currentList.size == 3 })
        assertFalse(again.adapter.currentList.any { it.vcmId == watched.vcmId })
    }
}
