/*
 * Decides how a URL is opened and then opens it. findRoutingInstruction optionally normalizes the
 * URL's host, tests it against the regex patterns in routingData and returns the screen of the
 * first match, or NONE. presentPage acts on that screen: it starts PlayerActivity, pushes a show
 * or web view fragment onto the current tab, or opens the link in Chrome Custom Tabs. The object
 * holds state across calls: routingData, which must be filled before routing, and overrideIU,
 * which presentPage sets and findRoutingInstruction may replace before the web view reads it.
 */
package com.melbera.mako.VOD.utils.managers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.fragment.app.FragmentManager
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.activities.PlayerActivity
import com.melbera.mako.VOD.controller.fragments.mainFragments.ShowPageFragment
import com.melbera.mako.VOD.controller.fragments.mainFragments.WebViewFragment
import com.melbera.mako.VOD.model.Routing
import com.melbera.mako.VOD.model.bottomNavigationBar.Tab
import com.melbera.mako.VOD.utils.ChromeCustomTabsApi
import com.jalnovan.kscore.ksplayer.helpers.managers.CastManager
import com.jalnovan.twelvePlusCore.model.pages.PageParams

object RoutingManager {
    private const val TAG = "RoutingManager"
    /**
     * Scanned in list order, and never filled by this object; while it is empty, every URL routes
     * to NONE.
     */
    val routingData = ArrayList<Routing>()
    private var overrideIU: String = ""

    enum class PageType {
        PLAYER, PROGRAM, WEBVIEW_NO_HEADER, NONE
    }

    fun presentPage(currentTab: Tab, supportFragmentManager: FragmentManager, activity: Activity, url: String = "", vcmId: String = "", iu: String = "", source: PageParams? = null, fixHost: Boolean = true) {
        // Must be set before findRoutingInstruction runs, because a matching pattern with a
        // non-empty iu overwrites it.
        overrideIU = iu
        when (findRoutingInstruction(url, fixHost)) {
            PageType.PLAYER -> {
                val player = CastManager.getSharedInstance(activity)
                var currentlyPlaying = player.currentVcmId
                // The player starts unless CastManager's shared instance is already playing this
                // vcmId. For example, current "123" with vcmId "123" starts nothing, while a blank
                // current id always starts PlayerActivity.
                if (currentlyPlaying.isNullOrBlank() || currentlyPlaying != vcmId) {
                    Intent(activity, PlayerActivity::class.java).apply {
                        putExtra("pageUrl",url)
                        putExtra("source",source)
                        putExtra("vcmId",vcmId)
                        activity.startActivity(this)
                    }
                }
            }
            PageType.PROGRAM -> {
                val showPage = ShowPageFragment.newInstance(pageUrl = url, source = (source ?: PageParams()))
                // Only the homepage and search tabs push a show page, each under its own tag, and
                // each also records the fragment in currentTab.fragments. Any other tab id does
                // nothing for PROGRAM.
                if (currentTab.id == "homepage") {
                    supportFragmentManager.beginTransaction().replace(R.id.fragment, showPage, "homepageShowFragment")
                            .addToBackStack("homepageShowFragment")
                            .commit()
                    currentTab.fragments.add(showPage)
                }

                if (currentTab.id == "search") {
                    supportFragmentManager.beginTransaction().replace(R.id.fragment, showPage, "indexShowFragment")
                            .addToBackStack("indexShowFragment")
                            .commit()
                    currentTab.fragments.add(showPage)
                }
            }
            PageType.WEBVIEW_NO_HEADER -> {
                val fragment = WebViewFragment.newInstance(url, overrideIU)
                // Web views open only from the homepage tab, and their back stack entry has no
                // name.
                if (currentTab.id == "homepage") {
                    supportFragmentManager.beginTransaction().replace(R.id.fragment, fragment, "webViewFragment")
                            .addToBackStack(null)
                            .commit()
                    currentTab.fragments.add(fragment)
                }
            }
            PageType.NONE -> {
                // Reached whenever no pattern matches, as well as for patterns that route to NONE.
                Log.i(TAG, "PageType.NONE")
                ChromeCustomTabsApi().openLinkInChromeCustomTabs(activity, url)
            }
        }
    }

    /**
     * Each pattern must match the whole URL, because matches is used rather than find. Every regex
     * is compiled again on each call. Only a non-empty iu on the winning pattern replaces
     * overrideIU.
     */
    private fun findRoutingInstruction(url: String, fixHost: Boolean): PageType {
        var externalUrl = url
        if (fixHost) {
            externalUrl = fixHost(externalUrl)
        }
        routingData.forEach { routing ->
            routing.patterns.forEach {
                val regex = it.expression.toRegex()
                if (regex matches externalUrl) {
                    if(it.iu.isNotEmpty())
                        overrideIU = it.iu
                    return routing.screen
                }
            }
        }
        return PageType.NONE
    }

    private fun fixHost(url: String): String {
        var newUrl = url
        val uri = Uri.parse(url)
        newUrl = newUrl.replace("mobileapp.", "www.")
        newUrl = newUrl.replace("mobile.", "www.")
        if (uri.host == null) {
            // Without a host, a path gets a leading slash before the base is added. Example:
            // "abc" and "a/b" become ".../abc" and ".../a/b".
            if (!newUrl.startsWith("/")) newUrl = "/$newUrl"
            newUrl = "https://www.tvportal.example$newUrl"
        }
        return newUrl
    }
}
