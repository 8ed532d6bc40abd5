package com.jalnovan.kscore.feed.model

/**
 * A row of the feed: a stored FeedItem or an AdFeedItem. Rows are matched, and the adapter's stable
 * ids made, by vcmId; publishDate stays 0 for items that have none.
 */
abstract class BaseFeedItem {
    abstract val vcmId: String
    open val publishDate: Long = 0L
}
