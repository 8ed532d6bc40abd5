/*
 * Holds the app's main configuration as an immutable data class. Every field has a default, so an
 * instance can be built with no arguments. MainParamsFactory fills it positionally from JSON.
 */
package com.melbera.mako.VOD.model.config

/**
 * When built by the factory, historyDays, gdsValidDays and gdsInterval hold milliseconds rather
 * than the units their names suggest, and appLifeCycleInMillis is converted from minutes; these
 * constructor defaults are not the factory's fallbacks.
 */
data class MainParams(
    val appId: String = "",
    val consumer: String = "",
    val castConsumer: String = "",
    val platform: String = "",
    val historyDays: Long = 0,
    val historyItems: Int = 0,
    val gdsValidDays: Long = 0,
    val gdsInterval: Long = 0,
    val default_iu: String = "",
    val secondPreloadUI: String = "",
    val interstitialAdUnit: String = "",
    val pushTag: String = "",
    val removePushTag: String = "",
    val welcomePopUp: Boolean = true,
    val appLifeCycleInMillis: Int = 0,
    val trackerVersion: String = "",
    val domoEnabled: Boolean = true,
    val pipEnabled: Boolean = true,
    val requestTimeout: Int = 0,
    val requestsCount: Int = 0,
    val schemaVersion: Float = 0.0f,
    val promoActivityScroll: Int = 0
)
