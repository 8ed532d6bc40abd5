package com.jalnovan.kscore.helpers

/**
 * Loading state of a feed page.
 */
enum class PageReadiness { not_ready, loading, ready, locked, empty }

/**
 * Custom-format ad kinds; `value` is the text the ad carries under its type asset.
 */
enum class AdType(val value: String) { native("native"), bumper("bumper") }

/**
 * Kind of a feed item, read by exact name from the item's "type".
 */
enum class FeedItemType { none, video }

/**
 * Body encoding of NetworkManager.post.
 */
enum class PostType { Json, FormUrlEncoded }

/**
 * Which startup request failed.
 */
enum class KsNetworkExceptionType { keys, config }
