/*
 * Drives the app's search tab end to end under Robolectric against StubServer. Before each test,
 * the app launches from the splash into MainActivity, the start interstitial is closed, and the
 * bottom navigation switches to search. Setup then waits until the SearchIndexFragment shows its
 * first genre page. The list, rows and current getters look everything up again on each read, so
 * every assertion sees the latest adapter contents after asynchronous loads and fragment changes.
 * The tests type into the debounced search field and tap the genre menu, tabs, items and buttons,
 * then check the shown rows and the paths StubServer received.
 */
package com.melbera.mako.VOD

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputEditText
import com.melbera.mako.VOD.controller.activities.MainActivity
import com.melbera.mako.VOD.controller.adapters.searchpage.ItemAdapter
import com.melbera.mako.VOD.controller.fragments.mainFragments.LobbyFragment
import com.melbera.mako.VOD.controller.fragments.mainFragments.SearchIndexFragment
import com.melbera.mako.VOD.controller.fragments.mainFragments.ShowPageFragment
import com.melbera.mako.VOD.controller.viewholders.itemsVH.IndexSearchPageVH.IndexGenreTitleVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.TabsVH
import com.melbera.mako.VOD.model.IndexSearchMenuItem
import com.jalnovan.twelvePlusCore.model.items.Item
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.server.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchJobTest {
    private lateinit var main: MainActivity
    private lateinit var search: SearchIndexFragment
    /**
     * The list is looked up again on each read, because returning from a show page recreates the
     * fragment's view.
     */
    private val list get() = search.requireView().findViewById<RecyclerView>(R.id.recycler_view)
    /** The rows shown: the menu row as its titles, then the items' titles. */
    private val rows get() = (list.adapter as ItemAdapter).currentList.map { (it as? IndexSearchMenuItem)?.titles?.toString() ?: (it as Item).title }
    /**
     * Whatever fragment is currently in the main container; it is used to follow navigation.
     */
    private val current get() = main.supportFragmentManager.findFragmentById(R.id.fragment)

    /**
     * Stops the server after each test so the next one starts its own.
     */
    @After
    fun stopServer() = StubServer.stop()

    /** Launches the app and taps the search tab; the first genre's page loads. */
    @Before
    fun openSearchTab() {
        // The server must be running before the splash launches, because the app loads its pages
        // from it.
        AppHarness.startServer()
        // Turns off the welcome pop-up, so that it cannot cover the views that the test taps.
        StubServer.setConfig("params.welcomePopUp", false)
        // Follows the splash to the MainActivity it starts.
        main = AppHarness.next(AppHarness.launchSplash(), MainActivity::class.java)
        assertTrue(AppHarness.idleUntil { closeAd() == true }) // the start interstitial over the home page
        // Selecting item id 1 opens the search tab.
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = 1
        // search is assigned inside the wait because the fragment appears asynchronously. More
        // than one row means the menu row plus at least one item has loaded.
        assertTrue(AppHarness.idleUntil {
            (current as? SearchIndexFragment)?.let { search = it }
            ::search.isInitialized && search.view != null && rows.size > 1
        })
    }

    /** Closes the interstitial placeholder of the ads stand-in by a tap, as a user would. */
    private fun closeAd() = (main.window.decorView as ViewGroup).let { decor ->
        (0 until decor.childCount).map { decor.getChildAt(it) }.firstOrNull { (it as? TextView)?.text == "Ad" }?.performClick()
    }

    /** Types [text] and lets the 1 s debounce pass. */
    private fun type(text: String) {
        // Setting the text directly fires the field's listener, just as typing would.
        search.requireView().findViewById<TextInputEditText>(R.id.text_input_et).setText(text)
        // The main looper is paused, so this advances its clock by the full debounce.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
    }

    @Test
    fun genreMenuGenrePageTextSearchWithTabsThenCancelAndBack() {
        // The menu row prints the titles list, which gives the bracketed genre name, followed by
        // that genre's item titles.
        assertEquals(listOf("[דרמה]", "הנמל", "ערב מחווה"), rows)
        // Exactly one index request, from opening the tab.
        assertEquals(1, StubServer.received("/page/index").size)

        (list.findViewHolderForAdapterPosition(0) as IndexGenreTitleVH).binding.indexTitle.performClick()
        // The genre menu opens as a dialog fragment tagged "dialog_tag".
        assertTrue(AppHarness.idleUntil { main.supportFragmentManager.findFragmentByTag("dialog_tag")?.view != null })
        // The dialog's root holds the genre list as its first child.
        val genres = (main.supportFragmentManager.findFragmentByTag("dialog_tag")!!.view as ViewGroup).getChildAt(0) as RecyclerView
        assertTrue(AppHarness.idleUntil { genres.childCount == 3 })
        // Position 1 picks the second genre.
        genres.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.item_layout).performClick()
        assertTrue(AppHarness.idleUntil { rows == listOf("[קומדיה]", "המשרד הסודי", "מערכונים בלילה") })
        // Picking a genre dismisses the menu.
        assertNull(main.supportFragmentManager.findFragmentByTag("dialog_tag"))

        search.requireView().findViewById<TextInputEditText>(R.id.text_input_et).setText("נמל")
        // 900 ms is still inside the 1 s debounce, so no search request may exist yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        assertTrue(StubServer.received("/page/search").isEmpty())
        // The remaining 100 ms completes the debounce, and exactly one search request follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // In search mode, the menu row lists the result tab titles.
        assertTrue(AppHarness.idleUntil { rows == listOf("[תוכניות, פרקים]", "הנמל") })
        // The query is sent as the last segment of the search path.
        assertEquals(1, StubServer.received("/page/search/נמל").size)
        // Waits, without asserting, until the tabs holder is bound at position 0.
        AppHarness.idleUntil { list.findViewHolderForAdapterPosition(0) is TabsVH }
        (list.findViewHolderForAdapterPosition(0) as TabsVH).binding.tabs.getTabAt(1)!!.select()
        // The second tab swaps the item list, while the tab row stays the same.
        assertTrue(AppHarness.idleUntil { rows == listOf("[תוכניות, פרקים]", "הסערה") })

        search.requireView().findViewById<View>(R.id.cancel_btn).performClick()
        // Cancel returns to the genre chosen before the search, not to the first genre.
        assertTrue(AppHarness.idleUntil { rows == listOf("[קומדיה]", "המשרד הסודי", "מערכונים בלילה") })
        assertFalse(search.isSearchOpen)

        // a genre item opens its show page; back returns to the genre page; the header's back arrow (its listener
        // is a mend; the layout keeps the arrow hidden here) leaves the tab
        AppHarness.idleUntil { list.findViewHolderForAdapterPosition(2) != null }
        // Position 2 is the second item of the genre page.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertTrue(AppHarness.idleUntil { current is ShowPageFragment })
        assertTrue(StubServer.received("/page/program/sketches").isNotEmpty())
        main.onBackPressed()
        // The same fragment instance comes back with a new view, which is why the list getter
        // looks the view up again.
        assertTrue(AppHarness.idleUntil { current === search && search.view != null })
        search.requireView().findViewById<View>(R.id.back_arrow_btn).performClick()
        // The back arrow leaves the search tab for the lobby.
        assertTrue(AppHarness.idleUntil { current is LobbyFragment })
    }

    @Test
    fun searchWithNoResultShowsTheEmptyCellAndBackClosesIt() {
        type("zz")
        // Waits until the first row's view holds an error text view, which only the empty-result
        // cell has.
        assertTrue(AppHarness.idleUntil { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.error_text) != null })
        // The no-result cell is the only row.
        assertEquals(1, rows.size)
        // The message quotes the query that was typed.
        assertEquals("לא נמצאו תוצאות עבור ״zz״", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.error_text).text.toString())

        main.onBackPressed()
        // Back closes the search and restores the genre page, and the app stays on the search tab.
        assertTrue(AppHarness.idleUntil { rows == listOf("[דרמה]", "הנמל", "ערב מחווה") })
        assertTrue(current is SearchIndexFragment)
    }

    @Test
    fun oneCharacterSendsNoSearch() {
        type("נ")
        // Lets 1.5 s pass, well beyond the debounce; the condition never holds, so the call runs
        // out the full time.
        AppHarness.idleUntil(1500) { false }
        // A query of one character sends no request, and the search does not open.
        assertTrue(StubServer.received("/page/search").isEmpty())
        assertFalse(search.isSearchOpen)
        assertEquals(listOf("[דרמה]", "הנמל", "ערב מחווה"), rows)
    }
}
