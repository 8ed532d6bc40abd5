package com.melbera.mako.VOD

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputEditText
import com.melbera.mako.VOD.controller.activities.MainActivity
import com.melbera.mako.VOD.controller.adapters.searchpage.ItemAdapter
import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogRecyclerFragment
import com.melbera.mako.VOD.controller.fragments.mainFragments.SearchIndexFragment
import com.melbera.mako.VOD.controller.fragments.mainFragments.ShowPageFragment
import com.melbera.mako.VOD.controller.viewholders.itemsVH.IndexSearchPageVH.IndexGenreTitleVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.TabsVH
import com.melbera.mako.VOD.model.IndexSearchMenuItem
import com.jalnovan.twelvePlusCore.model.items.Item
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stub.server.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchJobTest {
    private lateinit var main: MainActivity
    private lateinit var search: SearchIndexFragment
    private val list get() = search.requireView().findViewById<RecyclerView>(R.id.recycler_view)
    private val titles get() = (list.adapter as ItemAdapter).currentList.map { (it as? IndexSearchMenuItem)?.titles?.toString() ?: (it as Item).title }

    @After
    fun stopServer() = StubServer.stop()

    /** Launches the app, taps the search tab and waits for the first genre's page. */
    private fun openSearchTab() {
        ShadowLog.stream = System.out
        AppHarness.startServer()
        StubServer.setConfig("params.welcomePopUp", false)
        main = AppHarness.next(AppHarness.launchSplash(), MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = 1
        assertTrue(AppHarness.idleUntil {
            (main.supportFragmentManager.findFragmentById(R.id.fragment) as? SearchIndexFragment)?.let { search = it }
            ::search.isInitialized && search.view != null && (list.adapter as ItemAdapter).currentList.size > 1
        })
    }

    private fun type(text: String) {
        search.requireView().findViewById<TextInputEditText>(R.id.text_input_et).setText(text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
    }

    @Test
    fun genreMenuThenTextSearchThenCancel() {
        openSearchTab()
        println("TITLES0 $titles")
        assertTrue(StubServer.received("/page/index").isNotEmpty())
        assertTrue(StubServer.received("/page/genre/drama").isNotEmpty())

        // genre menu → second genre
        (list.findViewHolderForAdapterPosition(0) as IndexGenreTitleVH).binding.indexTitle.performClick()
        AppHarness.idleUntil { main.supportFragmentManager.findFragmentByTag("dialog_tag") != null }
        val dialog = main.supportFragmentManager.findFragmentByTag("dialog_tag") as DialogRecyclerFragment
        AppHarness.idleUntil { (dialog.view as? android.view.ViewGroup)?.getChildAt(0)?.let { (it as RecyclerView).childCount > 0 } == true }
        val rows = (dialog.view as android.view.ViewGroup).getChildAt(0) as RecyclerView
        rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.item_layout).performClick()
        assertTrue(AppHarness.idleUntil { StubServer.received("/page/genre/comedy").isNotEmpty() && titles.size > 1 && titles[0].contains("קומדיה") })
        println("TITLES1 $titles")

        // text search
        type("נמל")
        assertTrue(AppHarness.idleUntil { search.isSearchOpen && titles.size > 1 })
        println("TITLES2 $titles received=${StubServer.received("/page/search").size}")
        val tabs = (list.findViewHolderForAdapterPosition(0) as TabsVH).binding.tabs
        println("TABS ${tabs.tabCount} ${(0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text }}")
        tabs.getTabAt(1)!!.select()
        AppHarness.idleUntil { false.also { } ; titles.size > 1 && titles != listOf<String>() }
        shadowOf(Looper.getMainLooper()).idle()
        println("TITLES3 $titles")

        // empty
        type("zz")
        AppHarness.idleUntil { titles.any { it.contains("zz") } }
        println("TITLES4 $titles")
        AppHarness.idleUntil { list.findViewHolderForAdapterPosition(0) != null }
        println("EMPTY VIEW ${(list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.error_text))?.text}")

        // one char: no request
        val before = StubServer.received("/page/search").size
        type("a")
        AppHarness.idleUntil(2000) { false }
        println("ONECHAR ${StubServer.received("/page/search").size - before}")

        // back closes search, cancel
        type("נמל")
        AppHarness.idleUntil { search.isSearchOpen }
        main.onBackPressed()
        AppHarness.idleUntil { !search.isSearchOpen && titles.size > 1 }
        println("AFTERBACK $titles open=${search.isSearchOpen}")

        // tap a result → show page
        AppHarness.idleUntil { list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        println("SHOWPAGE ${AppHarness.idleUntil { main.supportFragmentManager.findFragmentById(R.id.fragment) is ShowPageFragment }}")
        // header back
        AppHarness.idleUntil(3000) { false }
        main.supportFragmentManager.findFragmentById(R.id.fragment)!!.requireView().findViewById<View>(R.id.back_arrow_btn).performClick()
        println("BACK ${AppHarness.idleUntil { main.supportFragmentManager.findFragmentById(R.id.fragment) is SearchIndexFragment }}")
        search.requireView().findViewById<View>(R.id.back_arrow_btn).performClick()
        AppHarness.idleUntil(2000) { false }
        println("HEADERBACK ${main.supportFragmentManager.findFragmentById(R.id.fragment)}")
    }
}
