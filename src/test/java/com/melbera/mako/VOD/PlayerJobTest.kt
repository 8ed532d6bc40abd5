/*
 * Tests the player flows against StubServer under Robolectric. They cover VOD playback and
 * controls, pause ads, resuming from and saving history, the automatic next episode, error pages,
 * live playback with its EPG and DVR window, and blocked content. Each test starts from the splash
 * through AppHarness and opens a player either through MainActivity.onItemClick or the bottom bar.
 * It then builds PlayerActivity from the intent MainActivity started. The idle helper steps the
 * main looper 20 ms per poll, so timers and playback advance during every wait. fragment() waits
 * for the fragment tagged playerFragment to have a view before a test touches its binding.
 */
package com.melbera.mako.VOD

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.R as KsR
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.twelvePlusCore.Core
import com.jalnovan.twelvePlusCore.model.MessageType
import com.jalnovan.twelvePlusCore.model.items.Item
import com.melbera.mako.VOD.controller.activities.LoginActivity
import com.melbera.mako.VOD.controller.activities.MainActivity
import com.melbera.mako.VOD.controller.activities.PlayerActivity
import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogBlockedContentFragment
import com.melbera.mako.VOD.controller.fragments.playerFragments.PlayerLiveFragment
import com.melbera.mako.VOD.controller.fragments.playerFragments.PlayerVodFragment
import com.melbera.mako.VOD.view.player.EpgView
import com.melbera.mako.VOD.view.player.ErrorListener
import com.melbera.mako.VOD.view.player.LivePlayerViewControls
import com.melbera.mako.VOD.view.player.MoreEpisodesView
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stub.server.StubServer
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import java.time.Instant

/**
 * The player jobs against the stand-in server: VOD, live with its EPG, blocked content. Under Robolectric the
 * host has no media codecs, so ExoPlayer enables no renderer: it loads the clip's segments, reaches READY and
 * plays on its own clock, which here is the fake clock the tests move on while they wait.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerJobTest {
    @Before
    fun setUp() {
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli()) // a wall clock for the live window and EPG
        System.setProperty("robolectric.useRealSpinnerSelection", "true") // a spinner reports its selection on layout, as on a device
        // The server starts and the welcome popup is turned off before any test launches the
        // splash.
        AppHarness.startServer()
        StubServer.setConfig("params.welcomePopUp", false)
    }

    @After
    fun tearDown() = StubServer.stop()

    /** Waits like AppHarness.idleUntil, moving the fake clock on so the player's thread and animations run. */
    private fun idle(timeoutMs: Long = 20_000, done: () -> Boolean) =
        AppHarness.idleUntil(timeoutMs) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); done() }

    /**
     * The MainActivity the splash starts, built by AppHarness.next.
     */
    private fun startMain(): MainActivity = AppHarness.next(AppHarness.launchSplash(), MainActivity::class.java)

    /** A tap on an episode card of the lobby, routed by RoutingManager; returns the started player's controller. */
    private fun tapEpisode(main: MainActivity, show: String, vcm: String, allowed: Boolean = true): ActivityController<PlayerActivity>? {
        // The item carries its itemVcmId, a pageUrl of /player/<show>/<vcm>, and the aIL and aINT
        // flags both set from allowed. With allowed false no player starts, and launched returns
        // null.
        main.onItemClick(Item(JSONObject().put("itemVcmId", vcm).put("pageUrl", "/player/$show/$vcm").put("aIL", allowed).put("aINT", allowed)))
        return launched(main)
    }

    private fun launched(from: Activity): ActivityController<PlayerActivity>? {
        var intent: Intent? = null
        // Waits up to 3 s; on timeout intent stays null and launched returns null instead of
        // failing, which the locked-item test depends on.
        idle(3_000) { intent = started(from, PlayerActivity::class.java); intent != null }
        return intent?.let { Robolectric.buildActivity(PlayerActivity::class.java, it).setup() }
    }

    /** The next activity [from] started of class [cls], passing over others (such as the permission request). */
    private fun started(from: Activity, cls: Class<*>): Intent? =
        generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }

    /**
     * Waits until the tagged fragment is a T with a view, then returns it; T is reified so the
     * safe cast checks the real class, and the Fragment cast is needed because T has no bound.
     */
    private inline fun <reified T> fragment(player: PlayerActivity): T {
        assertTrue(idle { (player.supportFragmentManager.findFragmentByTag("playerFragment") as? T)?.let { (it as Fragment).view != null } == true })
        return player.supportFragmentManager.findFragmentByTag("playerFragment") as T
    }

    /**
     * True once the VOD player view reports playing within idle's default 20 s.
     */
    private fun playing(vod: PlayerVodFragment) = idle { vod.binding.ksPlayerView.isPlaying }

    /** The live tab of the bottom bar; returns the started player once the live stream plays. */
    private fun openLive(): PlayerActivity {
        val main = startMain()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = 2
        val player = launched(main)!!.get()
        // The live fragment's player must be playing before openLive hands the activity back.
        assertTrue(idle { fragment<PlayerLiveFragment>(player).binding.ksPlayerView.isPlaying })
        return player
    }

    /**
     * Plays harbour-1-1 and checks its playlist and first segment were fetched. It then works the
     * controls in turn: pause sends a play event report, play resumes, rewind goes back under
     * 1,000, a seek to 3,000 loads a thumbnail, and speed item 0 sets 2x. It also checks share and
     * read more, and the more-episodes panel loads its episode page.
     */
    @Test
    fun vodPlaysWithItsControlsMoreEpisodesAndSavesHistory() {
        val player = tapEpisode(startMain(), "harbour", "harbour-1-1")!!.get()
        val vod = fragment<PlayerVodFragment>(player)
        assertTrue(playing(vod))
        assertTrue(StubServer.received("/playlist/harbour-1-1").isNotEmpty())
        assertTrue(StubServer.received("/media/clip0.ts").isNotEmpty())
        val c = vod.playerViewControls!!.binding

        c.mainControllersLayout.pauseBtn.performClick()
        // Both must hold: playback stopped and the /report/events/play request recorded.
        assertTrue(idle { !vod.binding.ksPlayerView.isPlaying && StubServer.received("/report/events/play").isNotEmpty() })
        c.mainControllersLayout.playBtn.performClick()
        assertTrue(playing(vod))
        c.mainControllersLayout.rewindBtn.performClick()
        assertTrue(idle { vod.binding.ksPlayerView.position < 1000 })
        val bar = c.progressbarLayout.playerProgressBar
        // Replays the listener calls of a user drag: start tracking, progress 3000 with fromUser
        // true, then stop tracking.
        shadowOf(bar).onSeekBarChangeListener.apply {
            onStartTrackingTouch(bar)
            bar.progress = 3000
            onProgressChanged(bar, 3000, true)
            onStopTrackingTouch(bar)
        }
        assertTrue(idle { vod.binding.ksPlayerView.position >= 3000 && StubServer.received("/img/thumb-harbour-1-1-0.png").isNotEmpty() })
        // Speed item 0 maps to 2f; the real spinner selection set in setUp lets this selection
        // reach the spinner's listener.
        c.progressbarLayout.bottomLayout.speedRate.setSelection(0)
        assertTrue(idle { vod.binding.ksPlayerView.ksPlayerControlsView?.ksPlayer?.speed == 2f })

        c.topButtonsLayout.shareBtn.performClick()
        // Share starts a chooser; the intent actually shared is its EXTRA_INTENT, whose text is
        // the web address of the item's pageUrl.
        val share = shadowOf(player).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://www.tvportal.example/player/harbour/harbour-1-1", share.getStringExtra(Intent.EXTRA_TEXT))
        c.heroLayout.readMoreBtn.performClick()
        assertEquals(View.VISIBLE, vod.binding.readMoreLayout.visibility)
        // Back presses unwind one layer each: the first hides read more, the second hides the
        // more-episodes panel, and the third finishes the player.
        player.onBackPressed()
        assertEquals(View.INVISIBLE, vod.binding.readMoreLayout.visibility)

        c.progressbarLayout.bottomLayout.moreEpisodes.performClick()
        val more = vod.binding.moreEpisodesContainer.getChildAt(0) as MoreEpisodesView
        assertTrue(idle { more.isInitialized })
        assertTrue(StubServer.received("/page/episodes/harbour").isNotEmpty())
        player.onBackPressed()
        assertEquals(View.GONE, vod.binding.moreEpisodesContainer.visibility)

        player.onBackPressed()
        // The history add for harbour-1-1 must be sent as the player finishes.
        assertTrue(idle { player.isFinishing && StubServer.received("/history/add").any { "harbour-1-1" in it } })
    }

    @Test
    fun usersPauseBringsThePauseAdAfterPauseAdTimeAndItsTapPlaysOn() {
        StubServer.setConfig("kscore.params.pauseAdTime", 2000)
        val vod = fragment<PlayerVodFragment>(tapEpisode(startMain(), "harbour", "harbour-1-1")!!.get())
        assertTrue(playing(vod))
        val view = vod.binding.ksPlayerView
        val c = vod.playerViewControls!!.binding.mainControllersLayout
        // a play before pauseAdTime stops the timer
        c.pauseBtn.performClick()
        c.playBtn.performClick()
        // Moves the clock 3 s, past the 2 s pauseAdTime. idle(1_000) { false } never succeeds, so
        // it always steps a further second before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3_000))
        idle(1_000) { false }
        assertTrue(StubServer.received("/pausead").isEmpty())

        c.pauseBtn.performClick()
        assertTrue(idle { view.isPauseAdOnScreen })
        // single() also fails if more than one ad request was sent.
        assertTrue(StubServer.received("/pausead").single().contains("iu=/1000/app/player"))
        assertEquals(view.playlist.videoDetails.programName, view.findViewById<TextView>(KsR.id.pause_ad_title).text.toString())
        assertEquals(view.playlist.videoDetails.episodeName, view.findViewById<TextView>(KsR.id.pause_ad_subtitle).text.toString())
        assertTrue(idle { StubServer.received("/report/pauseAdImpression").isNotEmpty() })
        view.findViewById<View>(KsR.id.pauseAd).performClick()
        assertTrue(playing(vod))
        assertEquals(View.GONE, view.findViewById<View>(KsR.id.pauseAd).visibility)
    }

    @Test
    fun resumesFromTheHistoryPosition() {
        val main = startMain()
        // A history entry of 3 watched and not fully watched; the later position check of at least
        // 3000 treats it as 3 s.
        val item = JSONObject().put("itemVcmId", "harbour-1-2").put("watchedDuration", 3).put("fullyWatched", false)
        // The device and account placeholders of the addHistory URL are filled by hand, with no
        // account id.
        val add = URL(Core.appData.addHistory.replace("%DEVICE_ID%", Core.appData.deviceId).replace("%ACCOUNT_ID%", "")).openConnection() as HttpURLConnection
        add.requestMethod = "POST"
        add.doOutput = true
        // Form body with the entry under json, URL-encoded as UTF-8. historyManager then fetches
        // the history so the player finds the entry when harbour-1-2 opens.
        add.outputStream.use { it.write(("json=" + URLEncoder.encode(item.toString(), "UTF-8")).toByteArray()) }
        assertEquals(200, add.responseCode)
        runBlocking { Core.historyManager.getHistory() }

        val vod = fragment<PlayerVodFragment>(tapEpisode(main, "harbour", "harbour-1-2")!!.get())
        assertTrue(playing(vod))
        assertTrue(vod.binding.ksPlayerView.position >= 3000)
    }

    /**
     * Credits start at 6 − 4 = 2 s of the clip, and the 1,000 ms countdown ends near 3 s, before
     * the clip's end. The player then loads harbour-1-2's playlist and page, its source is
     * AutoNextEpisode, and harbour-1-1 is saved to history. The next countdown opens harbour-1-3,
     * and only once.
     */
    @Test
    fun creditsTimeCountsDownToTheNextEpisode() {
        StubServer.setConfig("kscore.params.creditTimeFromEnd", 4) // credits at 2 s of the 6 s clip,
        StubServer.setConfig("kscore.params.autoNextEpisodeDur", 1000) // well before the clip's end
        val player = tapEpisode(startMain(), "harbour", "harbour-1-1")!!.get()
        val vod = fragment<PlayerVodFragment>(player)
        assertTrue(idle(30_000) { StubServer.received("/playlist/harbour-1-2").isNotEmpty() })
        assertTrue(StubServer.received("/page/player/harbour/harbour-1-2").isNotEmpty())
        assertTrue(idle { vod.page.vodItem.itemVcmId == "harbour-1-2" && vod.binding.ksPlayerView.isPlaying })
        assertEquals("AutoNextEpisode", vod.page.source.mako_ref_comp) // opened by the countdown, not by the clip's end
        assertTrue(StubServer.received("/history/add").any { "harbour-1-1" in it })
        // the next episode's countdown opens the one after it, once
        assertTrue(idle(30_000) { StubServer.received("/page/player/harbour/harbour-1-3").isNotEmpty() })
        // Steps the clock 2 s more so a repeated open would have time to send a second page
        // request.
        idle(2_000) { false }
        assertEquals(1, StubServer.received("/page/player/harbour/harbour-1-3").size)
    }

    @Test
    fun savesANewItemWhenTheAppGoesToTheBackground() {
        val controller = tapEpisode(startMain(), "harbour", "harbour-1-3")!!
        val vod = fragment<PlayerVodFragment>(controller.get())
        // Waits for at least one second of playback, so there is a position worth saving.
        assertTrue(idle { vod.binding.ksPlayerView.positionInSeconds >= 1 })
        KsCoreManager.onAppBackground() // what the process lifecycle reports once every activity has stopped
        try {
            controller.pause().stop()
            assertTrue(idle { StubServer.received("/history/add").any { "harbour-1-3" in it } })
        } finally {
            // Restores the foreground state even when the wait fails, so the background state set
            // above does not outlast this test.
            KsCoreManager.onAppForeground()
        }
    }

    @Test
    fun networkErrorShowsTheErrorPageWhoseTryAgainPlays() {
        StubServer.failRequests("/playlist/")
        val vod = fragment<PlayerVodFragment>(tapEpisode(startMain(), "harbour", "harbour-1-1")!!.get())
        val error = vod.binding.errorMessageLayout
        assertTrue(idle { error.visibility == View.VISIBLE })
        assertEquals("נתקלנו בבעיית תקשורת", error.findViewById<TextView>(R.id.title).text.toString())

        StubServer.clearFailures()
        error.findViewById<View>(R.id.ok_btn).performClick()
        assertTrue(playing(vod))
        assertEquals(View.GONE, error.visibility)

        // once the continue-watching prompt is closed, a later error page's ok tries again
        val calls = mutableListOf<String>()
        val listener = object : ErrorListener {
            override fun closeErrorView() { calls += "close" }
            override fun tryAgain(errorType: Int) { calls += "tryAgain" }
            override fun continueWatching() { calls += "continue" }
        }
        error.buildPage(MessageType.PLAYER_CONTINUE_WATCHING_ERROR, listener, vod.viewModel)
        error.findViewById<View>(R.id.exit_btn).performClick()
        error.buildPage(MessageType.PLAYER_NETWORK_ERROR, listener, vod.viewModel)
        error.findViewById<View>(R.id.ok_btn).performClick()
        assertEquals(listOf("close", "tryAgain"), calls)
    }

    @Test
    fun liveTabPlaysTheStreamWithEpgBackToLiveStartOverAndPip() {
        val player = openLive()
        val live = fragment<PlayerLiveFragment>(player)
        val view = live.binding.ksPlayerView
        assertTrue(StubServer.received("/epg").isNotEmpty() && StubServer.received("/media/live.m3u8").isNotEmpty())
        assertTrue(player.canEnterPiP())

        val c = (view.ksPlayerControlsView as LivePlayerViewControls).binding
        c.progressbarLayout.bottomLayout.epg.performClick()
        val epg = live.binding.moreEpisodesContainer.getChildAt(0) as EpgView
        assertEquals(view.epg.epgList.size, epg.recyclerView!!.adapter!!.itemCount)
        c.progressbarLayout.backToStart.performClick()
        assertTrue(idle { view.isPlaying })
        c.progressbarLayout.backToLive.performClick()
        assertEquals(ItemType.EPG_LIVE, view.ksPlayItem.itemType)
        player.onBackPressed()
        assertTrue(idle { player.isFinishing })
    }

    @Test
    fun changingTheEpgProgramPlaysItFromTheDvrWindow() {
        val player = openLive()
        val live = fragment<PlayerLiveFragment>(player)
        val view = live.binding.ksPlayerView
        val controls = view.ksPlayerControlsView as LivePlayerViewControls
        // Opens the EPG panel afresh, scrolls inside the wait until the row at position has a
        // laid-out holder, then taps it.
        fun tapEpg(position: Int) {
            controls.binding.progressbarLayout.bottomLayout.epg.performClick()
            val list = (live.binding.moreEpisodesContainer.getChildAt(0) as EpgView).recyclerView!!
            assertTrue(idle { list.scrollToPosition(position); list.findViewHolderForAdapterPosition(position) != null })
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        }
        // currentLivePosition indexes the programme airing now, so minus 1 is the one before it.
        val past = view.epg.currentLivePosition() - 1
        tapEpg(past)
        assertEquals(ItemType.EPG, view.ksPlayItem.itemType)
        assertEquals(view.epg.epgList[past].startTime, view.ksPlayItem.clipIn)
        assertTrue(idle { view.isPlaying && view.positionUTC < view.epg.epgList[past].endTime })
        val at = view.positionUTC // a skip goes on from where the programme plays
        controls.ksPlayer!!.jump(10)
        // Accepts ±1 s around the expected 10,000 ms: with at = 1,000,000 any positionUTC from
        // 1,009,000 to 1,011,000 passes, and the message shows both values on failure.
        assertTrue("$at ${view.positionUTC}", view.positionUTC in at + 9_000..at + 11_000)
        assertEquals(View.VISIBLE, controls.binding.progressbarLayout.backToLive.visibility)
        assertEquals(View.GONE, live.binding.moreEpisodesContainer.visibility)

        // the programme before it began before the DVR window: it plays from the window's earliest point
        val early = view.epg.epgList[past - 1]
        // Precondition: this programme must start before the player's DVR window for the second
        // half to test the clamped start.
        assertTrue(early.startTime < controls.ksPlayer!!.dvrStartTimeUTC)
        tapEpg(past - 1)
        assertTrue(idle { view.isPlaying && view.ksPlayItem.clipIn == early.startTime })
        // contentPosition under 10,000 shows play began near the window's start, not an offset
        // into the programme.
        assertTrue(controls.ksPlayer!!.contentPosition < 10_000 && view.positionUTC < early.endTime)
        assertTrue(early.isPlaying && view.epg.currentPlayingItem() == early)
    }

    @Test
    fun lockedItemOpensTheBlockedContentDialogWhoseLoginOpensLogin() {
        val main = startMain()
        assertEquals(null, tapEpisode(main, "office", "office-1-1", allowed = false))
        val dialog = main.supportFragmentManager.findFragmentByTag("dialog_tag") as DialogBlockedContentFragment
        dialog.requireView().findViewById<View>(R.id.login).performClick()
        // started skips other queued intents of main, so only a LoginActivity intent counts.
        assertTrue(idle { started(main, LoginActivity::class.java) != null })
    }

    @Test
    fun refusedTokenOpensTheBlockedContentDialogWhoseBuyLinkOpensThePurchasePage() {
        val player = tapEpisode(startMain(), "kitchen", "kitchen-1-3")!!.get()
        val vod = fragment<PlayerVodFragment>(player)
        assertTrue(idle { vod.childFragmentManager.fragments.any { it is DialogBlockedContentFragment } })
        assertTrue(StubServer.received("/token").isNotEmpty())
        assertTrue(StubServer.received("/media/").isEmpty())
        val dialog = vod.childFragmentManager.fragments.first { it is DialogBlockedContentFragment } as DialogBlockedContentFragment
        dialog.requireView().findViewById<View>(R.id.signUp).performClick()
        val page = shadowOf(player).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertTrue(page.dataString!!.endsWith("/vod-purchase"))
        dialog.requireView().findViewById<View>(R.id.exit_btn).performClick()
        assertTrue(idle { player.isFinishing })
    }
}
