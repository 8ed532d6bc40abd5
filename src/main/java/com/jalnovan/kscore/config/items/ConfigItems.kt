package com.jalnovan.kscore.config.items

/**
 * Idle limits before playback stops: pip and teaser in seconds, player in milliseconds.
 */
data class StopWatchingTime(
    val pip: Long = 14400L,
    val teaser: Long = 600L,
    val player: Long = 14400000L
)

/**
 * A message the config may carry for the app; nothing in the library reads it.
 */
class Message

/**
 * `dfpAdTag` and `pauseAdUrl` hold %IU% and related placeholders that the player fills.
 */
data class Advertising(
    val dfpAdTag: String = "",
    val pauseAdUrl: String = ""
)

/**
 * Which video ad breaks a kind of content may carry.
 */
data class AdRule(
    val preroll: Boolean = true,
    val midroll: Boolean = true
)

data class AdRules(
    val vod: AdRule = AdRule(),
    val live: AdRule = AdRule()
)

/**
 * Where a user group's feed ads go: the first ad position and the step between ads.
 */
data class FeedAds(
    val feedFirstAdPosition: Int = -1,
    val feedItemsPerAd: Int = -1
)

/**
 * The library's URLs; each may be blank when the feature is not served.
 */
data class Sources(
    val eventSchemas: String = "",
    val eventSchemasFallback: String = "",
    val externalEvents: String = "",
    val audienceApi: String = "",
    val preloadByUrlApi: String = "",
    val playlistUrl: String = "",
    val tokenUrl: String = "",
    val epgUrl: String = "",
    val defaultFeedApi: String = "",
    val sendLog: String = "",
    val keysUrl: String = "",
    val ipService: String = "",
    val errorEventEndpoint: String = ""
)
