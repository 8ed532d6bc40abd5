/*
 * Callback contracts between feed screens and their hosts: app background changes, item save,
 * click and ad report, list-change notices and picture-in-picture playing state.
 */
package com.jalnovan.kscore.helpers

import android.content.Context
import com.jalnovan.kscore.feed.model.AdFeedItem
import com.jalnovan.kscore.feed.model.FeedItem

interface OnAppBackgroundListener {
    /**
     * Both methods have empty default bodies, so an implementer overrides only the one it needs.
     */
    fun onAppBackground() {}
    fun onAppForeground() {}
}

interface BaseFeedCallBacks {
    fun onSave(feedItem: FeedItem)
    fun onItemClick(url: String, domoClick: String)
    fun onAdReport(adFeedItem: AdFeedItem, context: Context)
}

fun interface ListChangeListener {
    fun onCurrentListChanged()
}

fun interface FeedChangeListener {
    fun onCurrentListChanged(scrollTo: Int)
}

interface PiPSupportCallback {
    fun onIsPlayingChanged(isPlaying: Boolean)
}
