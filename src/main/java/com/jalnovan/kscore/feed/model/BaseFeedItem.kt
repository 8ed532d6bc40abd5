package com.jalnovan.kscore.feed.model

/**
 * A row of the feed: a stored FeedItem or an AdFeedItem. Rows are matched by vcmId; publishDate
 * is the adapter's stable id and stays 0 for items that have none.
 */
abstract class BaseFeedItem {
    abstract val vcmId: String
    open val publishDate: Long = 0L
}
