/*
 * Turns a KsPlayItem into something playable and decides which ad policy applies to it. prepare
 * either accepts a ready URL or fetches a playlist by ID, which may arrive as plain JSON or as an
 * encrypted string. It may then fetch the EPG, derives clip bounds and the item type, and finally
 * calls the stored OnPreparedListener. fetchToken and handleToken are called separately to add a
 * token to the media URL, and prepareMediaSource reads the HLS start time to turn clipIn into a
 * relative seek. playlist, epg, ksPlayItem and prepareHandler are shared mutable state; reset
 * clears all of them except epg.
 */
package com.jalnovan.kscore.ksplayer.helpers

import android.content.Context
import android.util.ArrayMap
import android.util.Log

import androidx.media3.common.Timeline
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.hls.HlsManifest
import androidx.media3.exoplayer.source.MediaSource

import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.helpers.NetworkManager
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksplayer.helpers.managers.CastManager
import com.jalnovan.kscore.ksplayer.helpers.managers.PlayerNetworkManager
import com.jalnovan.kscore.ksplayer.model.KsPlayItem
import com.jalnovan.kscore.ksplayer.model.epg.Epg
import com.jalnovan.kscore.ksplayer.model.playList.Media
import com.jalnovan.kscore.ksplayer.model.playList.Playlist
import com.jalnovan.kscore.user.UserManager

import org.json.JSONObject

@UnstableApi
class KsPlayerHelper {
    /**
     * Kept so reset can null it; callbacks go through ?. so a response that arrives after a reset
     * notifies nobody.
     */
    var prepareHandler: OnPreparedListener? = null
    /**
     * Both playlist and epg start from empty JSON until fetchPlaylist or fetchEpg replaces them.
     */
    var playlist: Playlist = Playlist(JSONObject())
    var epg: Epg = Epg(JSONObject())
    var ksPlayItem: KsPlayItem = KsPlayItem()
    /**
     * Passed with a player key to every Utils.decrypt and postEncrypted call in this class.
     */
    private val iv = "theExact16Chars="
    /**
     * Returns NO_ADS unless the item allows ads, a dfpAdTag is configured, the video has ads and
     * its type is neither UNDEFINE nor PROMO. Past those checks the user's policy picks the rule
     * set. JUST_PREROLLS uses preroll rules: VOD rules for VOD, live rules for every other type
     * including SHORT. ALL_ADS uses all-ads rules but gives SHORT no ads. Any other user policy
     * yields ALL_ADS.
     */
    val adsPolicy: VideoAdsPolicy
        get() {
            if (ksPlayItem.withAds && KsCoreConfig.params.advertising.dfpAdTag.isNotBlank()) {
                if (!playlist.videoDetails.hasAds)
                    return VideoAdsPolicy.NO_ADS
                if (ksPlayItem.itemType == ItemType.UNDEFINE || ksPlayItem.itemType == ItemType.PROMO)
                    return VideoAdsPolicy.NO_ADS

                return if (UserManager.getUserAdsPolicy() == VideoAdsPolicy.NO_ADS)
                    VideoAdsPolicy.NO_ADS
                else if (UserManager.getUserAdsPolicy() == VideoAdsPolicy.JUST_PREROLLS)
                    if (ksPlayItem.itemType == ItemType.VOD)
                        Utils.getPolicyForPreroll(KsCoreConfig.adRules.vod)
                    else
                        Utils.getPolicyForPreroll(KsCoreConfig.adRules.live)
                else if (UserManager.getUserAdsPolicy() == VideoAdsPolicy.ALL_ADS)
                    if (ksPlayItem.itemType == ItemType.VOD)
                        Utils.getPolicyForAllAds(KsCoreConfig.adRules.vod)
                    else if (ksPlayItem.itemType == ItemType.SHORT)
                        VideoAdsPolicy.NO_ADS
                    else
                        Utils.getPolicyForAllAds(KsCoreConfig.adRules.live)
                else VideoAdsPolicy.ALL_ADS
            }
            return VideoAdsPolicy.NO_ADS
        }

    /**
     * Three outcomes: a non-blank url calls onPrepared at once with no network call; otherwise all
     * three IDs must be non-blank to fetch the playlist; with neither, no callback fires at all.
     */
    fun prepare(context: Context, ksPlayItem: KsPlayItem, handler: OnPreparedListener) {
        prepareHandler = handler
        Log.d("videocheck", "KsPlayerHelper prepare")
        if (ksPlayItem.url.isNotBlank()) {
            Utils.log(message = "play by url")
            // A type is filled in only when the caller left it UNDEFINE, so an explicitly given
            // type is kept.
            if (ksPlayItem.itemType == ItemType.UNDEFINE)
                setItemType()
            prepareHandler?.onPrepared()
        } else if (ksPlayItem.videoVcmId.isNotBlank() && ksPlayItem.channelId.isNotBlank() && ksPlayItem.galleryChannelId.isNotBlank()) {
            Utils.log(message = "play by ID")
            fetchPlaylist(
                context,
                ksPlayItem.videoVcmId,
                ksPlayItem.channelId,
                ksPlayItem.galleryChannelId,
                object : PlayerHttpResponseCallback {
                    override fun onSuccess() {
                        // Fills an empty domoPlay from the playlist before anything else reads it;
                        // a non-empty one is left as is.
                        ksPlayItem.domoPlay.validate(playlist)
                        // The EPG is fetched only for live playlists that allow it and items that
                        // ask for it, and this branch skips the clip computation below.
                        if (playlist.isLive() && playlist.videoDetails.extraParams.showEPG && ksPlayItem.epg)
                            fetchEpg(context, object : PlayerHttpResponseCallback {
                                override fun onSuccess() {
                                    if (ksPlayItem.itemType == ItemType.UNDEFINE)
                                        setItemType()
                                    prepareHandler?.onPrepared()
                                }

                                override fun onError(messageType: Int, showMessage: Boolean) {
                                    prepareHandler?.onError(messageType, showMessage)
                                }
                            })
                        else {
                            // Duration is multiplied by 1000 to match startIn's unit. For example,
                            // startIn 5000 with duration 60 gives clipIn 5000 and clipOut 65000,
                            // while startIn 0 gives clipIn 0 and clipOut 60000.
                            if (playlist.selectedMedia.startIn > 0) {
                                ksPlayItem.clipIn = playlist.selectedMedia.startIn
                                ksPlayItem.clipOut =
                                    playlist.selectedMedia.startIn + (playlist.selectedMedia.duration * 1000)
                            } else {
                                ksPlayItem.clipIn = 0
                                ksPlayItem.clipOut = playlist.selectedMedia.duration * 1000
                            }
                            if (ksPlayItem.itemType == ItemType.UNDEFINE)
                                setItemType()
                            prepareHandler?.onPrepared()
                        }
                    }

                    override fun onError(messageType: Int, showMessage: Boolean) {
                        prepareHandler?.onError(messageType, showMessage)
                    }
                })
        }
    }

    private fun fetchPlaylist(
        context: Context,
        vcmId: String,
        channelId: String,
        galleryChannelId: String,
        handle: PlayerHttpResponseCallback
    ) {
        Log.d("videocheck", "KsPlayerHelper fetchPlaylist")
        Utils.log(message = "fetchPlaylist")
        // Any %VCM_ID%, %CHANNEL_ID%, %GALLERY_ID% and %CONSUMER% placeholders in the template are
        // substituted; an empty template fails at once with GENERAL_DATA_ERROR.
        val showPlayList = KsCoreConfig.sources.playlistUrl
        if (showPlayList.isNotEmpty()) {
            val itemUrl = showPlayList.replace("%VCM_ID%", vcmId)
                .replace("%CHANNEL_ID%", channelId).replace("%GALLERY_ID%", galleryChannelId)
            // While casting (any state other than none) the cast consumer is used, falling back to
            // the regular consumer when it is blank.
            val consumer = if (CastManager.getSharedInstance(context).castState.value != PlayerCastState.none) KsCoreManager.castConsumer.ifBlank { KsCoreManager.consumer } else KsCoreManager.consumer
            val url = itemUrl.replace("%CONSUMER%", consumer)
            PlayerNetworkManager.get(url, context, object : PlayerHttpResponseCallback {
                // Always reports with showMessage set to true, whatever the network layer passed.
                override fun onError(messageType: Int, showMessage: Boolean) {
                    handle.onError(messageType, true)
                }

                // Unencrypted responses arrive here. The chosen consumer is stored on the
                // playlist, and an empty playlist counts as a data error.
                override fun onSuccess(response: JSONObject) {
                    Log.d("videocheck->response ::::::   ", "KsPlayerHelper playlist $response")
                    Utils.log(message = "playlist onSuccess")
                    playlist = Playlist(response).apply { this.consumer = consumer }
                    if (!playlist.isEmpty())
                        handle.onSuccess()
                    else handle.onError(NetworkManager.GENERAL_DATA_ERROR, true)
                }

                // Encrypted responses arrive as a string; the !! on each key throws if that key is
                // absent from playerKeys.
                override fun onSuccess(response: String) {
                    Log.d("videocheck->::   ", "KsPlayerHelper playlist $response")
                    Utils.log(message = "get keys for playlist")
                    var decrypt = Utils.decrypt(
                        KsCoreManager.playerKeys["note1_n"]!!,
                        iv, response
                    )
                    // fall back to the other key when the first one yields nothing
                    if (!Utils.isNotEmpty(decrypt))
                        decrypt = Utils.decrypt(
                            KsCoreManager.playerKeys["note1_o"]!!,
                            iv, response
                        )
                    playlist = Playlist(decrypt).apply { this.consumer = consumer }
                    if (!playlist.isEmpty())
                        handle.onSuccess()
                    else handle.onError(NetworkManager.GENERAL_DATA_ERROR, true)
                }
            })
        } else handle.onError(NetworkManager.GENERAL_DATA_ERROR, true)
    }

    fun fetchToken(
        context: Context,
        media: Media,
        videoVcmid: String,
        handle: OnPreparedListener
    ) {
        Log.d("videocheck", "KsPlayerHelper fetchToken")
        Utils.log(message = "fetchToken")
        val apiUrl = KsCoreConfig.sources.tokenUrl
        // dac is added only when a non-blank account ID exists; all other fields are always sent.
        val params = ArrayMap<String, Any>().apply {
            put("da", KsCoreManager.appId)
            put("du", KsCoreManager.deviceId)
            put("et", "ngt")
            put("na", Utils.getAppVersionStringName(context))
            put("rv", media.cdn)
            put("lp", media.url)
            put("dv", videoVcmid)
            val accountId = UserManager.getAccountIdOrNull()
            if (accountId?.isNotBlank() == true)
                put("dac", accountId)
        }
        // The request and any string response both use the note3 key with the same iv; a JSON
        // response is handed on without decryption.
        PlayerNetworkManager.postEncrypted(
            apiUrl, context, params, KsCoreManager.playerKeys["note3"]!!, iv,
            object : PlayerHttpResponseCallback {
                override fun onSuccess(response: JSONObject) {
                    handleToken(response, media, handle)
                }

                override fun onSuccess(response: String) {
                    val t = Utils.decrypt(KsCoreManager.playerKeys["note3"]!!, iv, response)
                    handleToken(t, media, handle)
                }

                override fun onError(messageType: Int, showMessage: Boolean) {
                    handle.onError(messageType, true)
                }
            })
    }

    /**
     * Reads the token from the map Utils.validateToken returns; a missing or non-string token
     * becomes empty. A non-blank token is appended to media.url, so "a.m3u8" becomes
     * "a.m3u8?TOKEN" and "a.m3u8?x=1" becomes "a.m3u8?x=1&TOKEN", and the result overwrites
     * ksPlayItem.url. A blank token maps caseId to an error code: the get-product case gives 16
     * for an existing user and 13 otherwise, the not-valid case gives 21, and anything else gives
     * 10.
     */
    fun handleToken(
        token: JSONObject,
        media: Media,
        handler: OnPreparedListener
    ) {
        with(Utils.validateToken(token)) {
            media.token = this["token"] as? String ?: ""
            if (media.token.isNotBlank()) {
                ksPlayItem.url = media.url + (if (media.url.contains("?")) "&" else "?") + media.token
                handler.onPrepared()
            } else if (get("caseId") == Utils.FAILED_TO_GET_TOKEN_SUBSCRIPTION_NOT_VALID_GET_PRODUCT)
                handler.onError(
                    if (UserManager.isUserExist()) 16 else 13,
                    true
                )
            else if (get("caseId") == Utils.FAILED_TO_GET_TOKEN_SUBSCRIPTION_NOT_VALID)
                handler.onError(21, true)
            else
                handler.onError(10, true)
        }
    }

    /**
     * Only a JSON response is handled; the new Epg replaces the old one before the handler is
     * told.
     */
    fun fetchEpg(context: Context, handler: PlayerHttpResponseCallback) {
        Log.d("videocheck", "KsPlayerHelper fetchEpg")
        Utils.log(message = "fetchEpg")
        val url = KsCoreConfig.sources.epgUrl
        PlayerNetworkManager.get(url, context, object : PlayerHttpResponseCallback {
            override fun onSuccess(response: JSONObject) {
                epg = Epg(response)
                handler.onSuccess()
            }

            override fun onError(messageType: Int, showMessage: Boolean) {
                handler.onError(messageType, showMessage)
            }
        })
    }

    /**
     * The order of checks matters: a live playlist with startIn > 0 is START_OVER even when clipIn
     * is set, and EPG_LIVE needs startIn 0 with clipIn > 0. Reads the ksPlayItem field, not
     * prepare's argument.
     */
    internal fun setItemType() {
        Log.d("videocheck", "KsPlayerHelper setItemType")
        ksPlayItem.itemType = if (playlist.isEmpty()) ItemType.UNDEFINE
        else if (playlist.isNotLive()) ItemType.VOD
        else if (playlist.selectedMedia.startIn > 0) ItemType.START_OVER
        else if (ksPlayItem.clipIn > 0) ItemType.EPG_LIVE
        else ItemType.LIVE
    }

    /**
     * Prepares the source only until the first timeline refresh, then releases it and calls
     * onPrepared; an exception while starting preparation reports error 10.
     */
    fun prepareMediaSource(mediaSource: MediaSource, handler: OnPreparedListener) {
        Log.d("videocheck", "KsPlayerHelper prepareMediaSource")
        try {
            mediaSource.prepareSource(object : MediaSource.MediaSourceCaller {
                override fun onSourceInfoRefreshed(source: MediaSource, timeline: Timeline) {
                    Log.d("videocheck", "KsPlayerHelper prepareMediaSource onSourceInfoRefreshed")
                    // The HLS media playlist start time in microseconds, or 0 for an empty
                    // timeline or a non-HLS manifest.
                    val startTimeUs = if (!timeline.isEmpty) (timeline.getWindow(
                        0,
                        Timeline.Window()
                    ).manifest as? HlsManifest)?.mediaPlaylist?.startTimeUs ?: 0L else 0L
                    // Turns the absolute clipIn into an offset from the stream start. For example,
                    // startTimeUs 3,000,000,000 gives 3,000,000 ms, and clipIn 3,060,000 then
                    // gives seekTo 60,000. seekTo is left unchanged when clipIn is not past the
                    // start.
                    if (startTimeUs > 0) {
                        val startTimeMs = startTimeUs / 1000
                        if (startTimeMs > 0 && ksPlayItem.clipIn > startTimeMs)
                            ksPlayItem.seekTo = ksPlayItem.clipIn - startTimeMs
                    }
                    // Releasing this caller ends the temporary preparation before the handler
                    // runs.
                    mediaSource.releaseSource(this)
                    handler.onPrepared()
                }
            }, null, PlayerId.UNSET)
        } catch (e: Exception) {
            Log.d("prepareError", "prepareMediaSource: ${e.cause} | ${e.message}")
            handler.onError(10, true)
        }
    }

    /**
     * Acts only on an empty object: it copies every key of playlist.domoPlay when that has
     * content, and otherwise sets content_type and item_id from the video details.
     */
    private fun JSONObject.validate(playlist: Playlist) {
        if (length() == 0) {
            if (Utils.isNotEmpty(playlist.domoPlay))
                for (key in playlist.domoPlay.keys())
                    put(key, playlist.domoPlay[key])
            else {
                put("content_type", playlist.videoDetails.contentType)
                put("item_id", playlist.videoDetails.guid)
            }
        }
    }

    /**
     * Installs a fresh empty item and playlist with the DEFAULT time frame. epg is kept, and
     * dropping the handler silences callbacks still in flight.
     */
    fun reset() {
        Log.d("videocheck", "KsPlayerHelper reset and prepareHandler = null")
        ksPlayItem = KsPlayItem()
        playlist = Playlist(JSONObject())
        playlist.streamTimeFrame = StreamTimeFrame.DEFAULT
        prepareHandler = null
    }
}
