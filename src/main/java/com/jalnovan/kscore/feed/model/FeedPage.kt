package com.jalnovan.kscore.feed.model

import com.jalnovan.kscore.helpers.MakoCatDFP

/**
 * One page of the feed as FeedPageFactory reads it. FeedPage() is the empty page held before a
 * response arrives.
 */
data class FeedPage(val lastUpdate: String = "",
                    val timestamp: Long = 0L,
                    val shorts: List<FeedItem> = listOf(),
                    val headerLogo: String = "",
                    val channelName: String = "",
                    val channelKey: String = "",
                    val historyFilterDays: Int = 60,
                    val random: Boolean = true,
                    val makoCatDFP: MakoCatDFP = MakoCatDFP()
)
