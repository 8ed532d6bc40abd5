package com.melbera.mako.VOD

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melbera.mako.VOD.controller.activities.MainActivity
import com.melbera.mako.VOD.controller.activities.PlayerActivity
import com.melbera.mako.VOD.controller.adapters.searchpage.ItemAdapter
import com.melbera.mako.VOD.controller.adapters.showpage.ShowPageBottomAdapter
import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogRecyclerFragment
import com.melbera.mako.VOD.controller.fragments.mainFragments.SearchIndexFragment
import com.melbera.mako.VOD.controller.fragments.mainFragments.ShowPageFragment
import com.melbera.mako.VOD.controller.viewholders.itemsVH.TabsVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.IndexSearchPageVH.IndexGenreTitleVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.showpageVH.ShowPageHeroVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.showpageVH.ShowPageSeasonTitleVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.showpageVH.ShowPageVodItemVH
import com.melbera.mako.VOD.model.CreditString
import com.jalnovan.twelvePlusCore.Core
import com.jalnovan.twelvePlusCore.model.items.ImageItem
import com.jalnovan.twelvePlusCore.model.items.Item
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import stub.server.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class ShowPageJobTest {
    private lateinit var main: MainActivity
    private val show get() = main.supportFragmentManager.findFragmentById(R.id.fragment) as ShowPageFragment
    private val list get() = show.requireView().findViewById<RecyclerView>(R.id.show_page_recycler_view)
    private val bottom get() = (list.adapter as ConcatAdapter).adapters.filterIsInstance<ShowPageBottomAdapter>().firstOrNull()
    private inline fun <reified T> holder(): T? = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }.filterIsInstance<T>().firstOrNull()

    @After
    fun stopServer() = StubServer.stop()

    /** Launches the app, taps the search tab, picks the genre at [genre] in the menu and taps the show titled [title]. */
    private fun openShow(title: String, genre: Int = 0) {
        ShadowLog.stream = System.out
        AppHarness.startServer()
        StubServer.setConfig("params.welcomePopUp", false)
        main = AppHarness.next(AppHarness.launchSplash(), MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = 1
        lateinit var search: SearchIndexFragment
        val results = { search.requireView().findViewById<RecyclerView>(R.id.recycler_view) }
        assertTrue(AppHarness.idleUntil {
            (main.supportFragmentManager.findFragmentById(R.id.fragment) as? SearchIndexFragment)?.let { search = it } != null &&
                search.view != null && (results().adapter as ItemAdapter).currentList.any { (it as? Item)?.title == title }
        })
        if (genre > 0) {
            (results().findViewHolderForAdapterPosition(0) as IndexGenreTitleVH).binding.indexTitle.performClick()
            AppHarness.idleUntil { main.supportFragmentManager.findFragmentByTag("dialog_tag")?.view != null }
            val rows = (main.supportFragmentManager.findFragmentByTag("dialog_tag")!!.view as ViewGroup).getChildAt(0) as RecyclerView
            AppHarness.idleUntil { rows.childCount > genre }
            rows.findViewHolderForAdapterPosition(genre)!!.itemView.findViewById<View>(R.id.item_layout).performClick()
            assertTrue(AppHarness.idleUntil { (results().adapter as ItemAdapter).currentList.any { (it as? Item)?.title == title } })
        }
        val at = (results().adapter as ItemAdapter).currentList.indexOfFirst { (it as? Item)?.title == title }
        AppHarness.idleUntil { results().findViewHolderForAdapterPosition(at) != null }
        results().findViewHolderForAdapterPosition(at)!!.itemView.performClick()
        assertTrue(AppHarness.idleUntil { main.supportFragmentManager.findFragmentById(R.id.fragment) is ShowPageFragment && show.view != null && holder<ShowPageHeroVH>() != null })
        AppHarness.idleUntil(1000) { false }
    }

    @Test
    fun showPageWithSeasonsTabsCreditsAndEpisodeToPlayer() {
        openShow("הנמל")
        val hero = holder<ShowPageHeroVH>()!!.itemView
        println("HERO btn=${hero.findViewById<Button>(R.id.show_button).text} vis=${hero.findViewById<Button>(R.id.show_button).visibility} desc=${hero.findViewById<TextView>(R.id.description).text}")
        println("SEASON ${holder<ShowPageSeasonTitleVH>()?.binding?.title?.text}")
        println("BOTTOM ${bottom?.currentList?.map { (it as? ImageItem)?.title ?: it.javaClass.simpleName }}")
        println("ADAPTERS ${(list.adapter as ConcatAdapter).adapters.map { it.javaClass.simpleName }}")
        val tabs = holder<TabsVH>()!!.binding.tabs
        println("TABS ${(0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text }}")

        // season picker
        holder<ShowPageSeasonTitleVH>()!!.binding.title.performClick()
        AppHarness.idleUntil { main.supportFragmentManager.findFragmentByTag("dialog_tag")?.view != null }
        val dialog = main.supportFragmentManager.findFragmentByTag("dialog_tag") as DialogRecyclerFragment
        val rows = (dialog.view as ViewGroup).getChildAt(0) as RecyclerView
        AppHarness.idleUntil { rows.childCount > 0 }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.item_layout).performClick()
        println("SEASON1 req ${AppHarness.idleUntil { StubServer.received("/page/program/harbour/1").isNotEmpty() }}")
        AppHarness.idleUntil { bottom?.currentList?.size == 3 && holder<TabsVH>()?.binding?.tabs?.tabCount == 3 }
        AppHarness.idleUntil(1000) { false }
        println("SEASON ${holder<ShowPageSeasonTitleVH>()?.binding?.title?.text}")
        println("BOTTOM ${bottom?.currentList?.map { (it as? ImageItem)?.title ?: it.javaClass.simpleName }}")
        println("ADAPTERS ${(list.adapter as ConcatAdapter).adapters.map { it.javaClass.simpleName }}")
        val tabs2 = holder<TabsVH>()!!.binding.tabs
        println("TABS ${(0 until tabs2.tabCount).map { tabs2.getTabAt(it)!!.text }}")
        tabs2.getTabAt(1)!!.select()
        AppHarness.idleUntil(1000) { false }
        println("SPECIALS ${bottom?.currentList?.map { (it as? ImageItem)?.title ?: it.javaClass.simpleName }}")
        tabs2.getTabAt(2)!!.select()
        AppHarness.idleUntil(1000) { false }
        println("CREDITS ${bottom?.currentList?.map { (it as? CreditString)?.creditString ?: it.javaClass.simpleName }}")
        tabs2.getTabAt(0)!!.select()
        AppHarness.idleUntil(1000) { false }
        holder<ShowPageVodItemVH>()!!.itemView.performClick()
        val intent = AppHarness.idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        val next = shadowOf(main).nextStartedActivity
        println("PLAYER ${next?.component?.className} ${next?.getStringExtra("pageUrl")} ${next?.getStringExtra("vcmId")}")
    }

    @Test
    fun creditsOnlyShowAndContinueWatching() {
        openShow("ערב מחווה")
        val hero = holder<ShowPageHeroVH>()!!.itemView
        println("TRIBUTE btn vis=${hero.findViewById<Button>(R.id.show_button).visibility} credits=${hero.findViewById<TextView>(R.id.credits).text} ${hero.findViewById<TextView>(R.id.credits).visibility}")
        println("ADAPTERS ${(list.adapter as ConcatAdapter).adapters.map { it.javaClass.simpleName }} season=${holder<ShowPageSeasonTitleVH>()}")
    }

    @Test
    fun oneSeasonShowHasNoPicker() {
        openShow("מערכונים בלילה", 1)
        println("SKETCH season=${holder<ShowPageSeasonTitleVH>()?.binding?.title?.text} icon=${holder<ShowPageSeasonTitleVH>()?.binding?.title?.icon}")
        holder<ShowPageSeasonTitleVH>()!!.binding.title.performClick()
        AppHarness.idleUntil(1000) { false }
        println("SKETCH dialog=${main.supportFragmentManager.findFragmentByTag("dialog_tag")}")
    }
}
