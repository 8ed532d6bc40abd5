/*
 * Walks the home screen's jobs from the launcher against StubServer: tabs with their own back
 * stacks, the live tab, and the interstitial, welcome dialog, hero teaser and lobby rows. It also
 * covers pull-to-refresh, routing of taps, deep links and the no-ad path. Each test starts a fresh
 * server through AppHarness and launches the splash screen, which leads to MainActivity. openLobby
 * closes the interstitial and any welcome dialog and waits for rows. rows and tap lay the window
 * out first, so that the lobby's RecyclerView binds every row before it is searched. Waits are
 * AppHarness.idleUntil calls that pump the main looper.
 */
package com.melbera.mako.VOD

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melbera.mako.VOD.controller.activities.MainActivity
import com.melbera.mako.VOD.controller.activities.PlayerActivity
import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogBlockedContentFragment
import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogWelcomeFragment
import com.melbera.mako.VOD.controller.fragments.mainFragments.LobbyFragment
import com.melbera.mako.VOD.controller.fragments.mainFragments.SearchIndexFragment
import com.melbera.mako.VOD.controller.fragments.mainFragments.SettingsFragment
import com.melbera.mako.VOD.controller.fragments.mainFragments.ShowPageFragment
import com.melbera.mako.VOD.controller.fragments.mainFragments.WebViewFragment
import com.melbera.mako.VOD.utils.managers.InterstitialManager
import com.jalnovan.twelvePlusCore.Core
import com.jalnovan.twelvePlusCore.model.pages.HomePage
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.server.StubServer

/** The home jobs from the launcher: main shell, lobby, interstitial, welcome dialog, routing of a tap, deep link. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    @Before
    fun freshProcess() {
        // startServer also resets the app's shared config, deep link, interstitial and routing
        // state, so each test behaves like a new process.
        AppHarness.startServer()
    }

    @After
    fun stopServer() = StubServer.stop()

    private fun launchMain(intent: Intent? = null): MainActivity = AppHarness.next(AppHarness.launchSplash(intent), MainActivity::class.java)

    /**
     * The cast throws if no fragment is tagged "homepage".
     */
    private fun lobby(main: MainActivity) = main.supportFragmentManager.findFragmentByTag("homepage") as LobbyFragment

    /**
     * Whatever fragment is currently in the main container, whichever tab it belongs to.
     */
    private fun shown(main: MainActivity): Fragment? = main.supportFragmentManager.findFragmentById(R.id.fragment)

    /** The stand-in interstitial covering the window, if any. */
    private fun ad(main: MainActivity): TextView? = (main.window.decorView as ViewGroup).let { d ->
        (0 until d.childCount).map { d.getChildAt(it) }.filterIsInstance<TextView>().firstOrNull { it.text == "Ad" }
    }

    /** Lays the window out tall enough for every lobby row to exist. */
    private fun layOut(main: MainActivity) {
        val d = main.window.decorView
        // EXACTLY specs force this size whatever the views ask for.
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(12000, View.MeasureSpec.EXACTLY))
        d.layout(0, 0, 1080, 12000)
    }

    private fun rows(main: MainActivity): List<Pair<String, View>> {
        layOut(main)
        val rv = lobby(main).requireView().findViewById<RecyclerView>(R.id.hp_recycler_view)
        val components = (lobby(main).page as HomePage).components
        // Each child's adapter position indexes HomePage.components, so a row is named by its
        // component's layout and not by its view type.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.map { components[rv.getChildAdapterPosition(it)].componentLayout to it }
    }

    /** Taps item [index] of the first lobby row with [layout]. */
    private fun tap(main: MainActivity, layout: String, index: Int) {
        // first throws if no visible row has this layout.
        val row = rows(main).first { it.first == layout }.second
        // Rows hold either a nested or a special horizontal list; the first one found is used.
        val nested = row.findViewById<RecyclerView>(R.id.nested_horizontal_recycler) ?: row.findViewById(R.id.special_horizontal_recycler)
        // The !! fails the test if the item at that position was not bound.
        nested.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        // The condition is never true, so this is a fixed 2 s of looper pumping that lets the
        // tap's navigation finish.
        AppHarness.idleUntil(2000) { false }
    }

    /** Launches, closes the interstitial (and the welcome dialog when it comes) and waits for the lobby's rows. */
    private fun openLobby(intent: Intent? = null): MainActivity {
        val main = launchMain(intent)
        assertTrue("no interstitial", AppHarness.idleUntil { ad(main) != null })
        ad(main)!!.performClick()
        // Not asserted, because the welcome dialog may not come; the wait just ends after 3 s.
        AppHarness.idleUntil(3000) { main.supportFragmentManager.findFragmentByTag("dialog_tag") != null }
        (main.supportFragmentManager.findFragmentByTag("dialog_tag") as? DialogWelcomeFragment)?.requireView()?.findViewById<View>(R.id.proceed)?.performClick()
        assertTrue("no rows", AppHarness.idleUntil { lobby(main).view?.findViewById<RecyclerView>(R.id.hp_recycler_view)?.adapter?.itemCount ?: 0 > 0 })
        // Drains every started activity, so later nextStartedActivity reads only see what a test's
        // own taps start.
        while (shadowOf(main).nextStartedActivity != null) Unit // the permission request
        return main
    }

    @Test
    fun mainShellHasTheFootersTabsEachWithItsOwnStackAndBack() {
        val main = openLobby()
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // The footer's four tab titles, in menu order.
        assertEquals(listOf("ראשי", "חיפוש", "שידור חי", "הגדרות"), (0 until nav.menu.size()).map { nav.menu.getItem(it).title.toString() })
        // Tab ids 0 to 3 follow the menu order: 1 is search and 3 is settings.
        fun select(tab: Int) { nav.selectedItemId = tab; AppHarness.idleUntil(1000) { false } }
        fun back() { main.onBackPressed(); AppHarness.idleUntil(1000) { false } }

        tap(main, "program", 0)
        assertTrue(shown(main) is ShowPageFragment)
        select(1)
        assertTrue(shown(main) is SearchIndexFragment)
        select(3)
        assertTrue(shown(main) is SettingsFragment)
        select(0) // home keeps its own stack
        assertTrue(shown(main) is ShowPageFragment)

        back()
        assertTrue(shown(main) is LobbyFragment)
        // The click report count is taken here, so the next back can be shown to add exactly one.
        val clicks = StubServer.received("/report/events/click").size
        back() // then the tabs in the order they were visited, with the back's own click report and no tab tap
        assertTrue(shown(main) is SettingsFragment)
        assertEquals(clicks + 1, StubServer.received("/report/events/click").size)
        back()
        assertTrue(shown(main) is SearchIndexFragment)
        back()
        assertTrue(shown(main) is LobbyFragment)
        // Backing into home also selects tab 0 again.
        assertEquals(0, nav.selectedItemId)
        back() // home's root closes the app
        assertTrue(main.isFinishing)
    }

    @Test
    fun theLiveTabOpensThePlayerAndComesBackToTheTabBefore() {
        StubServer.setConfig("params.welcomePopUp", false)
        val splash = AppHarness.launchSplash()
        var intent: Intent? = null
        assertTrue(AppHarness.idleUntil { intent = shadowOf(splash).nextStartedActivity; intent != null })
        // The controller is kept so the test can pause and resume MainActivity as if returning
        // from the player.
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val main = controller.get()
        // Drains the permission request so that the next started activity is the player.
        while (shadowOf(main).nextStartedActivity != null) Unit // the permission request
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        nav.selectedItemId = 1
        AppHarness.idleUntil(1000) { false }
        // Tab 2 starts PlayerActivity with the live page URL instead of showing a fragment.
        nav.selectedItemId = 2
        val player = shadowOf(main).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, player.component?.className)
        assertEquals("/live/main", player.getStringExtra("pageUrl"))
        controller.pause().resume() // back from the player
        AppHarness.idleUntil(1000) { false }
        // After resume, the tab and fragment shown before the live tab come back.
        assertEquals(1, nav.selectedItemId)
        assertTrue(shown(main) is SearchIndexFragment)
    }

    @Test
    fun lobbyShowsInterstitialThenWelcomeOnceThenHeroTeaserAndRows() {
        val main = launchMain()
        assertTrue(AppHarness.idleUntil { ad(main) != null })
        // The skeleton layout stays visible while the interstitial covers the window.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.skeleton_layout).visibility) // the skeleton until the ad closes
        assertTrue("no display-ad report", AppHarness.idleUntil { StubServer.received("/report/events/ads").isNotEmpty() })
        ad(main)!!.performClick()
        assertTrue(AppHarness.idleUntil { main.supportFragmentManager.findFragmentByTag("dialog_tag") is DialogWelcomeFragment })
        (main.supportFragmentManager.findFragmentByTag("dialog_tag") as DialogWelcomeFragment).requireView().findViewById<View>(R.id.proceed).performClick()
        assertTrue(AppHarness.idleUntil { (lobby(main).view?.findViewById<RecyclerView>(R.id.hp_recycler_view)?.adapter?.itemCount ?: 0) > 0 })

        // The lobby rows, in this order, named by their component layout.
        assertEquals(listOf("bigItem", "cards", "wow", "program", "specialButtons", "promoActivity"), rows(main).map { it.first })
        assertEquals(View.GONE, main.findViewById<View>(R.id.skeleton_layout).visibility)
        // the hero's teaser plays the teaser's media, muted; the mute button turns the sound on and off
        assertTrue("teaser not requested", AppHarness.idleUntil { StubServer.received("/playlist/").any { "gallery=gal-harbour-2" in it } })
        val mute = main.findViewById<ImageButton>(R.id.mute_btn)
        val unmute = main.findViewById<ImageButton>(R.id.unmute_btn)
        // Lays out again on every poll so that the teaser's view has a size before the mute button
        // is checked.
        assertTrue("teaser not playing", AppHarness.idleUntil { layOut(main); mute.visibility == View.VISIBLE })
        assertTrue(StubServer.received("/media/").isNotEmpty())
        // Mute and unmute buttons take turns being visible.
        mute.performClick()
        assertEquals(View.VISIBLE, unmute.visibility)
        unmute.performClick()
        assertEquals(View.VISIBLE, mute.visibility)
        // the promo overlay comes when the lobby shows again after the interstitial (the stand-in ad opens no activity)
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Leaving for the search tab and coming back to home makes the lobby show again.
        nav.selectedItemId = 1
        AppHarness.idleUntil(1000) { false }
        nav.selectedItemId = 0
        assertTrue(AppHarness.idleUntil { main.findViewById<View>(R.id.promo_layout)?.visibility == View.VISIBLE })

        // the welcome dialog comes once
        while (shadowOf(main).nextStartedActivity != null) Unit // the permission request
        // No startServer call this time, so shared app state from the first launch carries over,
        // and the welcome dialog must not appear again.
        val again = launchMain()
        assertTrue(AppHarness.idleUntil { ad(again) != null })
        ad(again)!!.performClick()
        assertTrue(AppHarness.idleUntil { (lobby(again).view?.findViewById<RecyclerView>(R.id.hp_recycler_view)?.adapter?.itemCount ?: 0) > 0 })
        assertNull(again.supportFragmentManager.findFragmentByTag("dialog_tag"))
        // the system can recreate the dialog
        assertTrue(FragmentFactory().instantiate(javaClass.classLoader!!, DialogWelcomeFragment::class.java.name) is DialogWelcomeFragment)
    }

    @Test
    fun pullToRefreshBringsTheHistoryRowAfterSomethingWasWatched() {
        val main = openLobby()
        // Before anything is watched the lobby has no history row.
        assertFalse(rows(main).any { it.first == "history" })
        // Counts the homepage requests so far, to detect the refetch that the refresh causes.
        val pages = StubServer.received("/page/hp").size
        runBlocking {
            // Saves and reports one watched item: 30 of 600 seconds, dated now, so it falls inside
            // the history window.
            Core.historyManager.saveAndReportItem(JSONObject().put("itemVcmId", "harbour-1-1").put("programId", "harbour").put("title", "הסערה")
                .put("pageUrl", "/player/harbour/harbour-1-1").put("statusDatetime", System.currentTimeMillis()).put("watchedDuration", 30).put("videoDuration", 600))
        }
        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Both a new /page/hp request and a history row are needed before the wait ends.
        assertTrue(AppHarness.idleUntil { StubServer.received("/page/hp").size > pages && rows(main).any { it.first == "history" } })
        assertTrue(StubServer.received("/history/add").isNotEmpty())
    }

    @Test
    fun aTapRoutesByThePatternsAndALockedItemOpensTheBlockedDialog() {
        val main = openLobby()
        // The first card is an episode, so the tap starts PlayerActivity with a player page URL.
        tap(main, "cards", 0) // an episode → the player
        val player = shadowOf(main).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, player.component?.className)
        assertTrue(player.getStringExtra("pageUrl")!!.contains("/player/"))

        tap(main, "specialButtons", 2) // no pattern of its own → a custom tab
        assertEquals(Uri.parse("https://www.example.org/terms"), shadowOf(main).nextStartedActivity.data)

        tap(main, "program", 2) // office is not available in Israel
        val blocked = main.supportFragmentManager.findFragmentByTag("dialog_tag") as DialogBlockedContentFragment
        // Closing the blocked dialog with its exit button leaves the lobby in place for the next
        // tap.
        blocked.requireView().findViewById<View>(R.id.exit_btn).performClick()
        AppHarness.idleUntil(1000) { false }

        tap(main, "specialButtons", 1) // the stand-in's web page → the web view
        assertTrue(shown(main) is WebViewFragment)
        // Back from the web view returns to the lobby, whose rows must exist again before the next
        // tap.
        main.onBackPressed()
        assertTrue(AppHarness.idleUntil { shown(main) is LobbyFragment && rows(main).isNotEmpty() })

        tap(main, "program", 0) // a show → its show page in the home tab
        assertTrue(shown(main) is ShowPageFragment)
    }

    @Test
    fun aDeepLinkIsRoutedAfterTheInterstitial() {
        StubServer.setConfig("params.welcomePopUp", false)
        // A deep link whose url parameter points at a program page.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("app://open?url=https://www.tvportal.example/program/kitchen"))
        val main = launchMain(link)
        assertTrue(AppHarness.idleUntil { ad(main) != null })
        // Nothing is routed while the interstitial is still showing.
        assertFalse(shown(main) is ShowPageFragment)
        ad(main)!!.performClick()
        // Closing the ad routes the link, which opens the program's show page.
        assertTrue(AppHarness.idleUntil { shown(main) is ShowPageFragment })
        // routed once: the next start without a link stays on the lobby
        while (shadowOf(main).nextStartedActivity != null) Unit // the permission request
        // A second launch without a link stays on the lobby, so the stored link was used once.
        val again = launchMain()
        assertTrue(AppHarness.idleUntil { ad(again) != null })
        ad(again)!!.performClick()
        AppHarness.idleUntil(3000) { false }
        assertTrue(shown(again) is LobbyFragment)
    }

    @Test
    fun withoutAnAdTheLobbyGoesOnAtOnce() {
        StubServer.setConfig("params.welcomePopUp", false)
        // With the ad unit settings empty, no interstitial is shown, and the lobby loads without a
        // tap.
        StubServer.setConfig("params.default_iu", "")
        StubServer.setConfig("params.interstitialAdUnit", "")
        StubServer.setConfig("params.secondPreloadUI", "")
        val main = launchMain()
        assertTrue(AppHarness.idleUntil { (lobby(main).view?.findViewById<RecyclerView>(R.id.hp_recycler_view)?.adapter?.itemCount ?: 0) > 0 })
        assertNull(ad(main))
        // an ad's targeting keeps its text values and leaves out the others
        val targeting = InterstitialManager::class.java.getDeclaredMethod("getCustParams", String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(InterstitialManager, """{"section":"hp","order":3}""", "") as Map<*, *>
        // From section "hp" and order 3, only section survives, since 3 is a number and not text.
        assertEquals(mapOf("section" to "hp"), targeting)
    }
}
