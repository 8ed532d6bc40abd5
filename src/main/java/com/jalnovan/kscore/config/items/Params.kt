/*
 * Holds configuration parameters with a default for every field, so an instance can be built with
 * no arguments. Nested StopWatchingTime, Message and Advertising values default to their
 * no-argument constructors. All fields are read-only except pauseAdTime and pauseAdEnable, which
 * can be changed after construction.
 */
package com.jalnovan.kscore.config.items

/**
 * Equality, hashCode, copy and toString cover every constructor field, including the two var
 * fields, so changing either after construction changes equality and hashCode results.
 */
data class Params(
    val domoEnabled: Boolean = true,
    val creditTimeFromEnd: Int = 0,
    val terminalLog: Boolean = false,
    val historyMinTime: Int = 0,
    val autoNextEpisodeDur: Int = 5000,
    val autoHideControlsDuration: Long = 7000L,
    val autoHideAdsControlsDuration: Long = 3000L,
    var pauseAdTime: Long = 0L,
    var pauseAdEnable: Boolean = false,
    val schemaVersion: Float = 0.0f,
    val stopWatchingTime: StopWatchingTime = StopWatchingTime(),
    val message: Message = Message(),
    val advertising: Advertising = Advertising(),
    val feedHistoryInMillis: Int = 0,
    val interstitialAdUnit: String = "",
    val feedAdUnit: String = "",
    val mainInterstitialTimeOut: Long = 5000L,
    val interstitialTimeOut: Long = 5000L,
    val adLinkDelay: Float = 3f,
    val bumperSkipTime: Float = 3f,
    val nativeFormatId: String = "12415490",
    val bumperFormatId: String = "12415493",
    val nativeFormatType: String = "PORTRAIT_NATIVE",
    val bumperFormatType: String = "PORTRAIT_BUMPER",
    val enableFeedAds: Boolean = true
)
