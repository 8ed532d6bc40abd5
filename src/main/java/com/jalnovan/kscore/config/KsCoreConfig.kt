/*
 * Downloads the library's remote config and turns it into the typed settings that the rest of the
 * library reads from this object's properties. init fetches the URL and throws on an error reply
 * or a non-object body before any property changes. Otherwise it replaces params, sources, adRules
 * and feedAds in that order, and only then sets isReady. Until one init succeeds, every property
 * holds its constructor default, so callers should check isReady before relying on the values.
 */
package com.jalnovan.kscore.config

import android.content.Context
import com.jalnovan.kscore.config.items.AdRule
import com.jalnovan.kscore.config.items.AdRules
import com.jalnovan.kscore.config.items.Advertising
import com.jalnovan.kscore.config.items.FeedAds
import com.jalnovan.kscore.config.items.Params
import com.jalnovan.kscore.config.items.Sources
import com.jalnovan.kscore.config.items.StopWatchingTime
import com.jalnovan.kscore.helpers.KsDataException
import com.jalnovan.kscore.helpers.KsNetworkException
import com.jalnovan.kscore.helpers.KsNetworkExceptionType
import com.jalnovan.kscore.helpers.NetworkManager
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.helpers.Utils
import org.json.JSONObject

/**
 * The library's remote config: {"params": {...}, "sources": {...}, "adRules": {"vod", "live"},
 * "feedAds": {userGroup: {...}}}. Holds defaults until `init` has read it.
 */
object KsCoreConfig {
    /**
     * This is set last in init, so it becomes true only after all four sections have been
     * replaced; an init that throws leaves it as it was.
     */
    var isReady = false
        private set
    var params = Params()
        private set
    var sources = Sources()
        private set
    var adRules = AdRules()
        private set
    /**
     * The keys are the user-group names found under "feedAds", so looking up a group the config
     * did not list returns null.
     */
    var feedAds: Map<String, FeedAds> = emptyMap()
        private set

    /**
     * A failed request throws KsNetworkException and a reply that is not a JSON object
     * KsDataException, both of type `config`; the defaults then stay and isReady stays false.
     */
    suspend fun init(context: Context, url: String) {
        // This passes only the URL, so the request uses NetworkManager.get's own timeout and retry
        // settings, not the repository's.
        val response = NetworkManager.get(url)
        // An error reply stops here, before any property is touched, and passes the failure's
        // message type and error item to the caller.
        if (response is NetworkResponse.ResponseError)
            throw KsNetworkException(KsNetworkExceptionType.config, response.messageType, response.errorItem)
        // Any other reply that is not a JSON object, for example ResponseEmpty, casts to null, so
        // the elvis throws a config data error.
        val json = (response as? NetworkResponse.ResponseJSONObject)?.response
            ?: throw KsDataException(KsNetworkExceptionType.config, NetworkManager.GENERAL_DATA_ERROR)
        params = createParams(Utils.getJsonObject(json, "params"))
        sources = createSources(Utils.getJsonObject(json, "sources"))
        val rules = Utils.getJsonObject(json, "adRules")
        // vod and live both come from the one adRules object, and each flag that is absent there
        // reads as true.
        adRules = AdRules(createAdRule(Utils.getJsonObject(rules, "vod")), createAdRule(Utils.getJsonObject(rules, "live")))
        val groups = Utils.getJsonObject(json, "feedAds")
        // Each key under feedAds becomes one entry. For example {"B": {"feedFirstAdPosition": 3}}
        // yields B -> FeedAds(3, -1), where -1 is the same unset value the FeedAds default uses.
        feedAds = groups.keys().asSequence().associateWith { group ->
            Utils.getJsonObject(groups, group).let {
                FeedAds(Utils.getJsonIntValue(it, "feedFirstAdPosition", -1), Utils.getJsonIntValue(it, "feedItemsPerAd", -1))
            }
        }
        isReady = true
    }

    /**
     * Both flags default to true, so a kind of content is allowed every break unless the config
     * turns one off.
     */
    private fun createAdRule(json: JSONObject) =
        AdRule(Utils.getJsonBooleanValue(json, "preroll", true), Utils.getJsonBooleanValue(json, "midroll", true))

    /** Keys are the Params field names; a missing key keeps the Params default. */
    private fun createParams(json: JSONObject): Params {
        // A fresh Params supplies every fallback, so changing a Params default also changes what a
        // missing key means here.
        val defaults = Params()
        // The nested objects fall back field by field: {"stopWatchingTime": {"pip": 60}} gives pip
        // 60 and keeps teaser and player at their defaults.
        val stop = Utils.getJsonObject(json, "stopWatchingTime")
        val advertising = Utils.getJsonObject(json, "advertising")
        return Params(
            domoEnabled = Utils.getJsonBooleanValue(json, "domoEnabled", defaults.domoEnabled),
            creditTimeFromEnd = Utils.getJsonIntValue(json, "creditTimeFromEnd", defaults.creditTimeFromEnd),
            terminalLog = Utils.getJsonBooleanValue(json, "terminalLog", defaults.terminalLog),
            historyMinTime = Utils.getJsonIntValue(json, "historyMinTime", defaults.historyMinTime),
            autoNextEpisodeDur = Utils.getJsonIntValue(json, "autoNextEpisodeDur", defaults.autoNextEpisodeDur),
            autoHideControlsDuration = Utils.getJsonLongValue(json, "autoHideControlsDuration", defaults.autoHideControlsDuration),
            autoHideAdsControlsDuration = Utils.getJsonLongValue(json, "autoHideAdsControlsDuration", defaults.autoHideAdsControlsDuration),
            pauseAdTime = Utils.getJsonLongValue(json, "pauseAdTime", defaults.pauseAdTime),
            pauseAdEnable = Utils.getJsonBooleanValue(json, "pauseAdEnable", defaults.pauseAdEnable),
            schemaVersion = Utils.getJsonFloatValue(json, "schemaVersion", defaults.schemaVersion),
            stopWatchingTime = StopWatchingTime(
                Utils.getJsonLongValue(stop, "pip", defaults.stopWatchingTime.pip),
                Utils.getJsonLongValue(stop, "teaser", defaults.stopWatchingTime.teaser),
                Utils.getJsonLongValue(stop, "player", defaults.stopWatchingTime.player)
            ),
            advertising = Advertising(
                Utils.getJsonStringValue(advertising, "dfpAdTag"),
                Utils.getJsonStringValue(advertising, "pauseAdUrl")
            ),
            feedHistoryInMillis = Utils.getJsonIntValue(json, "feedHistoryInMillis", defaults.feedHistoryInMillis),
            interstitialAdUnit = Utils.getJsonStringValue(json, "interstitialAdUnit", defaults.interstitialAdUnit),
            feedAdUnit = Utils.getJsonStringValue(json, "feedAdUnit", defaults.feedAdUnit),
            mainInterstitialTimeOut = Utils.getJsonLongValue(json, "mainInterstitialTimeOut", defaults.mainInterstitialTimeOut),
            interstitialTimeOut = Utils.getJsonLongValue(json, "interstitialTimeOut", defaults.interstitialTimeOut),
            adLinkDelay = Utils.getJsonFloatValue(json, "adLinkDelay", defaults.adLinkDelay),
            bumperSkipTime = Utils.getJsonFloatValue(json, "bumperSkipTime", defaults.bumperSkipTime),
            nativeFormatId = Utils.getJsonStringValue(json, "nativeFormatId", defaults.nativeFormatId),
            bumperFormatId = Utils.getJsonStringValue(json, "bumperFormatId", defaults.bumperFormatId),
            nativeFormatType = Utils.getJsonStringValue(json, "nativeFormatType", defaults.nativeFormatType),
            bumperFormatType = Utils.getJsonStringValue(json, "bumperFormatType", defaults.bumperFormatType),
            enableFeedAds = Utils.getJsonBooleanValue(json, "enableFeedAds", defaults.enableFeedAds)
        )
    }

    /**
     * The URLs are read with no explicit fallback, and getOrEmpty in the repository requests
     * answers ResponseEmpty for any URL left blank.
     */
    private fun createSources(json: JSONObject) = Sources(
        eventSchemas = Utils.getJsonStringValue(json, "eventSchemas"),
        eventSchemasFallback = Utils.getJsonStringValue(json, "eventSchemasFallback"),
        externalEvents = Utils.getJsonStringValue(json, "externalEvents"),
        audienceApi = Utils.getJsonStringValue(json, "audienceApi"),
        preloadByUrlApi = Utils.getJsonStringValue(json, "preloadByUrlApi"),
        playlistUrl = Utils.getJsonStringValue(json, "playlistUrl"),
        tokenUrl = Utils.getJsonStringValue(json, "tokenUrl"),
        epgUrl = Utils.getJsonStringValue(json, "epgUrl"),
        defaultFeedApi = Utils.getJsonStringValue(json, "defaultFeedApi"),
        sendLog = Utils.getJsonStringValue(json, "sendLog"),
        keysUrl = Utils.getJsonStringValue(json, "keysUrl"),
        ipService = Utils.getJsonStringValue(json, "ipService"),
        errorEventEndpoint = Utils.getJsonStringValue(json, "errorEventEndpoint")
    )
}
