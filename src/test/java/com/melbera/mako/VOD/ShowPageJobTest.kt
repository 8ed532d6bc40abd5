/*
 * Exercises the show page under Robolectric against StubServer. launch starts the app with a
 * chosen platform config. openShow reaches a show through the search tab's genre pages and waits
 * until the page has finished loading. The getters read the page's ConcatAdapter, its episode list
 * and whichever view holders are attached at that moment, so a holder that has scrolled away reads
 * as absent. The tests cover the hero button, season picker, content tabs, credits,
 * continue-watching, and the tablet grid with its read-more label. tapAndExpectPlayer checks the
 * intent that opens PlayerActivity.
 */
package com.melbera.mako.VOD

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melbera.mako.VOD.controller.activities.MainActivity
import com.melbera.mako.VOD.controller.activities.PlayerActivity
import com.melbera.mako.VOD.controller.adapters.searchpage.ItemAdapter
import com.melbera.mako.VOD.controller.adapters.showpage.ShowPageBottomAdapter
import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogDescription
import com.melbera.mako.VOD.controller.fragments.mainFragments.SearchIndexFragment
import com.melbera.mako.VOD.controller.fragments.mainFragments.ShowPageFragment
import com.melbera.mako.VOD.controller.viewholders.itemsVH.IndexSearchPageVH.IndexGenreTitleVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.TabsVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.showpageVH.ShowPageCreditsItemVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.showpageVH.ShowPageHeroVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.showpageVH.ShowPageSeasonTitleVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.showpageVH.ShowPageVodItemVH
import com.jalnovan.twelvePlusCore.Core
import com.jalnovan.twelvePlusCore.model.items.ImageItem
import com.jalnovan.twelvePlusCore.model.items.Item
import com.jalnovan.twelvePlusCore.model.pages.PageParams
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stub.server.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class ShowPageJobTest {
    private lateinit var main: MainActivity
    /**
     * The cast throws unless a show page is current, so this getter is only read after openShow.
     */
    private val show get() = main.supportFragmentManager.findFragmentById(R.id.fragment) as ShowPageFragment
    private val list get() = show.requireView().findViewById<RecyclerView>(R.id.show_page_recycler_view)
    /**
     * Child adapter class names in order, used to check which sections the page built.
     */
    private val adapters get() = (list.adapter as ConcatAdapter).adapters.map { it.javaClass.simpleName }
    /**
     * There must be exactly one bottom adapter; its current list holds the items of the selected
     * tab.
     */
    private val episodes get() = (list.adapter as ConcatAdapter).adapters.filterIsInstance<ShowPageBottomAdapter>().single().currentList
    private val hero get() = holder<ShowPageHeroVH>()!!.itemView
    /**
     * Nullable because the season row may be off screen and have no holder.
     */
    private val season get() = holder<ShowPageSeasonTitleVH>()?.binding?.title
    private val tabs get() = holder<TabsVH>()!!.binding.tabs
    private val tabTitles get() = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    /**
     * Searches attached children only, so it finds nothing for rows that are scrolled out of view.
     */
    private inline fun <reified T> holder(): T? =
        (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }.filterIsInstance<T>().firstOrNull()

    @After
    fun stopServer() = StubServer.stop()

    private fun launch(platform: String = "mobile") {
        AppHarness.startServer()
        StubServer.setConfig("params.welcomePopUp", false)
        // The platform config decides between the phone layout and the tablet grid.
        StubServer.setConfig("params.platform", platform)
        main = AppHarness.next(AppHarness.launchSplash(), MainActivity::class.java)
        assertTrue(AppHarness.idleUntil { closeAd() == true }) // the start interstitial over the home page
    }

    /** Taps the search tab, picks the genre at [genre] in the genre menu, and taps the show titled [title]. */
    private fun openShow(title: String, genre: Int = 0) {
        // Selecting item id 1 opens the search tab.
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = 1
        // Assigned inside the wait below, because the fragment appears asynchronously.
        lateinit var search: SearchIndexFragment
        val results = { search.requireView().findViewById<RecyclerView>(R.id.recycler_view) }
        // Gives -1 when the title is absent. Position 0 is the menu row, so only a value above 0
        // is a shown item.
        val shown = { (results().adapter as ItemAdapter).currentList.indexOfFirst { (it as? Item)?.title == title } }
        assertTrue(AppHarness.idleUntil {
            (main.supportFragmentManager.findFragmentById(R.id.fragment) as? SearchIndexFragment)?.let { search = it } != null &&
                search.view != null && (results().adapter as ItemAdapter).currentList.size > 1
        })
        // Genre 0 is already shown on opening, so the menu is only used for later genres.
        if (genre > 0) {
            (results().findViewHolderForAdapterPosition(0) as IndexGenreTitleVH).binding.indexTitle.performClick()
            assertTrue(AppHarness.idleUntil { main.supportFragmentManager.findFragmentByTag("dialog_tag")?.view != null })
            val rows = (main.supportFragmentManager.findFragmentByTag("dialog_tag")!!.view as ViewGroup).getChildAt(0) as RecyclerView
            // Waits until the row at position genre is attached, so that its holder exists.
            assertTrue(AppHarness.idleUntil { rows.childCount > genre })
            rows.findViewHolderForAdapterPosition(genre)!!.itemView.findViewById<View>(R.id.item_layout).performClick()
        }
        // Also waits for the item's holder, since it can only be clicked once it is bound.
        assertTrue(AppHarness.idleUntil { shown() > 0 && results().findViewHolderForAdapterPosition(shown()) != null })
        results().findViewHolderForAdapterPosition(shown())!!.itemView.performClick()
        assertTrue(AppHarness.idleUntil {
            // Runs on every pass, so an interstitial that appears on the way to the show is
            // closed.
            closeAd()
            // The page counts as loaded once the hero is bound and the skeleton is gone.
            main.supportFragmentManager.findFragmentById(R.id.fragment) is ShowPageFragment && show.view != null &&
                holder<ShowPageHeroVH>() != null && show.requireView().findViewById<View>(R.id.skeleton_layout).visibility == View.GONE
        })
    }

    /** Closes the interstitial placeholder of the ads stand-in by a tap, as a user would. */
    private fun closeAd() = (main.window.decorView as ViewGroup).let { decor ->
        (0 until decor.childCount).map { decor.getChildAt(it) }.firstOrNull { (it as? TextView)?.text == "Ad" }?.performClick()
    }

    private fun tapAndExpectPlayer(view: View, pageUrl: String) {
        // Drains any activities already started, so the one read below comes from the tap.
        while (shadowOf(main).nextStartedActivity != null) Unit // the notification permission request
        view.performClick()
        // peek leaves the intent queued for the read on the next line.
        assertTrue(AppHarness.idleUntil { shadowOf(main).peekNextStartedActivity() != null })
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component?.className)
        assertEquals(pageUrl, intent.getStringExtra("pageUrl"))
        // The id is the last path segment, for example "harbour-1-1" from
        // "/player/harbour/harbour-1-1".
        assertEquals(pageUrl.substringAfterLast('/'), intent.getStringExtra("vcmId"))
    }

    @Test
    fun showPageWithSeasonPickerTabsCreditsAndAnEpisodeToThePlayer() {
        launch()
        openShow("הנמל")
        assertEquals("לצפייה", hero.findViewById<Button>(R.id.show_button).text.toString())
        assertEquals(View.VISIBLE, hero.findViewById<Button>(R.id.show_button).visibility)
        assertEquals("עונה 2", season!!.text.toString())
        assertEquals(listOf("פרקים מלאים", "קרדיטים"), tabTitles)
        assertEquals(listOf("החזרה", "הגאות"), episodes.map { (it as ImageItem).title })
        // The page ends with the empty adapter.
        assertEquals("ShowPageEmptyAdapter", adapters.last())

        // scrolling down fades the header background in and the gradient out
        list.scrollBy(0, 60)
        AppHarness.idleUntil { true }
        // After 60 px of scroll, the header background has faded in and the gradient has started
        // fading out.
        assertTrue(show.requireView().findViewById<View>(R.id.fade_background).alpha > 0f)
        assertTrue(show.requireView().findViewById<View>(R.id.gradient_background).alpha < 1f)
        list.scrollToPosition(0)
        // Back at the top, the season row is attached again.
        AppHarness.idleUntil { season != null }

        season!!.performClick()
        assertTrue(AppHarness.idleUntil { main.supportFragmentManager.findFragmentByTag("dialog_tag")?.view != null })
        val rows = (main.supportFragmentManager.findFragmentByTag("dialog_tag")!!.view as ViewGroup).getChildAt(0) as RecyclerView
        // The season picker lists two seasons.
        assertTrue(AppHarness.idleUntil { rows.childCount == 2 })
        // Position 0 picks the other season, so the page is rebuilt.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.item_layout).performClick()
        // Season 1 brings three episodes and three tabs.
        assertTrue(AppHarness.idleUntil { episodes.size == 3 && holder<TabsVH>()?.binding?.tabs?.tabCount == 3 })
        // The chosen season is fetched once, with the season number as the last path segment.
        assertEquals(1, StubServer.received("/page/program/harbour/1").size)
        assertNull(main.supportFragmentManager.findFragmentByTag("dialog_tag"))
        assertEquals("עונה 1", season!!.text.toString())
        assertEquals(listOf("פרקים מלאים", "קטעים נבחרים", "קרדיטים"), tabTitles)
        assertEquals(listOf("הסערה", "הרשת", "המגדלור"), episodes.map { (it as ImageItem).title })
        // Rebuilding the page keeps a single empty adapter.
        assertEquals(1, adapters.count { it == "ShowPageEmptyAdapter" })

        tabs.getTabAt(1)!!.select()
        assertTrue(AppHarness.idleUntil { episodes.map { (it as ImageItem).title } == listOf("מאחורי הקלעים") })
        tabs.getTabAt(2)!!.select()
        assertTrue(AppHarness.idleUntil { holder<ShowPageCreditsItemVH>()?.binding?.credits?.text?.toString() == "בימוי: נועה ברק | שחקנים: יואב כהן, מיכל לוי" })
        // On the credits tab, the bottom list holds one entry.
        assertEquals(1, episodes.size)
        tabs.getTabAt(0)!!.select()
        // Returning to the first tab restores the three episodes.
        assertTrue(AppHarness.idleUntil { episodes.size == 3 && holder<ShowPageVodItemVH>() != null })
        tapAndExpectPlayer(holder<ShowPageVodItemVH>()!!.itemView, "/player/harbour/harbour-1-1")
    }

    @Test
    fun oneSeasonShowHasNoSeasonPicker() {
        launch()
        openShow("מערכונים בלילה", genre = 1)
        assertEquals("עונה 1", season!!.text.toString())
        // A show with one season gets no picker icon, and tapping its title opens no dialog.
        assertNull(season!!.icon)
        season!!.performClick()
        AppHarness.idleUntil { true }
        assertNull(main.supportFragmentManager.findFragmentByTag("dialog_tag"))
        assertEquals(listOf("פרקים מלאים", "קרדיטים"), tabTitles)
        // All four episodes are listed without choosing a season.
        assertEquals(4, episodes.size)
    }

    @Test
    fun showWhoseMenuHoldsOnlyCreditsShowsThemInTheHero() {
        launch()
        openShow("ערב מחווה")
        // When the menu holds only credits, the watch button is hidden and the credits appear in
        // the hero.
        assertEquals(View.GONE, hero.findViewById<Button>(R.id.show_button).visibility)
        assertEquals("בימוי: רון מזרחי | מוזיקה: תזמורת העיר", hero.findViewById<TextView>(R.id.credits).text.toString())
        // Only the hero and empty adapters are built, so there are no season, tab or episode
        // sections.
        assertEquals(listOf("ShowPageHeroAdapter", "ShowPageEmptyAdapter"), adapters)
    }

    @Test
    fun heroContinuesWatchingFromHistory() {
        launch()
        // Saves episode 2 to history before the page opens. runBlocking is needed because the call
        // suspends.
        runBlocking { Core.historyManager.saveAndReportNextEpisode("/player/harbour/harbour-1-2") }
        openShow("הנמל")
        // A history entry changes the button label and points it at the saved episode.
        assertEquals("המשך צפייה", hero.findViewById<Button>(R.id.show_button).text.toString())
        tapAndExpectPlayer(hero.findViewById(R.id.show_button), "/player/harbour/harbour-1-2")
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring, for the 3-line cut
    fun tabletShowsEpisodesInAGridAndReadMore() {
        launch(platform = "tablet")
        openShow("הנמל")
        val grid = list.layoutManager as GridLayoutManager
        // The tablet grid has three columns.
        assertEquals(3, grid.spanCount)
        // Position 0, the hero, spans all three columns.
        assertEquals(3, grid.spanSizeLookup.getSpanSize(0))
        // Position 3 is the first episode, which takes one column.
        assertEquals(1, grid.spanSizeLookup.getSpanSize(3)) // after the hero, season and tabs rows
        // read more: the description is cut to 3 lines with a label that opens the whole text in a dialog
        val description = hero.findViewById<TextView>(R.id.description)
        // Native graphics mode gives real text measuring, so the 3-line cut can happen. On
        // failure, the message shows the text that was actually set.
        assertTrue(description.text.toString(), AppHarness.idleUntil(3_000) { description.text.endsWith("קרא עוד") })
        (description.text as Spanned).getSpans(0, description.length(), ClickableSpan::class.java).single().onClick(description)
        // Runs the pending transaction so the dialog fragment is added.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentByTag("dialog_tag") is DialogDescription)

        // turned while a show page still loads
        val loading = ShowPageFragment.newInstance("/program/harbour", PageParams())
        // commitNow puts the new show page in place at once, before its page has loaded.
        main.supportFragmentManager.beginTransaction().replace(R.id.fragment, loading).commitNow()
        // The test makes no assertion here; it passes as long as handling the configuration change
        // mid-load throws nothing.
        loading.onConfigurationChanged(main.resources.configuration)
    }
}
