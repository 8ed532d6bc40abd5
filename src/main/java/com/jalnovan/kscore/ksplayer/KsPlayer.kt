/*
 * Wraps a Media3 ExoPlayer and plays one KsPlayItem at a time. prepare hands the item to
 * KsPlayerHelper; once the helper reports it is prepared, control goes through playItem (with a
 * token fetch for protected content), initializePlayer, createMediaAndPlay and play, which builds
 * an HLS or default media source and prepares the player. The class is the listener of its own
 * player and turns state, error and playing changes into calls on the registered PlayerCallback
 * list, fallbacks to the next media, loops or finish events. While content plays, a coroutine
 * ticks once per second to push progress, send play reports and stop after inactivity. Positions
 * move between player time and absolute UTC through the HLS playlist's DVR window and the item's
 * clipIn and clipOut.
 */
package com.jalnovan.kscore.ksplayer

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsManifest
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory

import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksplayer.controller.KsApplication
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.helpers.KsPlayerHelper
import com.jalnovan.kscore.ksplayer.helpers.KsPlayerState
import com.jalnovan.kscore.ksplayer.helpers.OnPreparedListener
import com.jalnovan.kscore.ksplayer.helpers.PlayerCallback
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.ksplayer.helpers.TimerCallback
import com.jalnovan.kscore.ksplayer.helpers.VideoAdsPolicy
import com.jalnovan.kscore.ksplayer.helpers.managers.PlayerNetworkManager
import com.jalnovan.kscore.ksplayer.helpers.managers.PlayerReportsRepository
import com.jalnovan.kscore.ksplayer.model.KsPlayItem
import com.jalnovan.kscore.ksplayer.model.epg.Epg
import com.jalnovan.kscore.ksplayer.model.epg.EpgItem
import com.jalnovan.kscore.ksplayer.model.playList.Media
import com.jalnovan.kscore.ksplayer.model.playList.Playlist

import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient

import org.json.JSONObject

/**
 * The object registers itself as the Player.Listener of whichever ExoPlayer is current.
 * timerCallback may be null, and then onTimerFinished does nothing.
 */
class KsPlayer(val context: Context, private val timerCallback: TimerCallback?) : Player.Listener {

    /**
     * Built at construction and replaced by createPlayerAndCallbacks, so other code should read it
     * through this property rather than keep a reference.
     */
    var player = internallyCreatePlayer()
    /**
     * The helper owns the play item, playlist, EPG and ads policy, and the getters below read them
     * from it.
     */
    private val helper by lazy { KsPlayerHelper() }
    val reportsRepository = PlayerReportsRepository()
    /**
     * The mutable backing list. Adding the same callback twice registers it twice.
     */
    private val _playerCallbacks = mutableListOf<PlayerCallback>()
    /**
     * This is the same list object seen through a read-only type, not a copy, so later adds and
     * removes show through it.
     */
    val playerCallbacks: List<PlayerCallback> = _playerCallbacks
    /**
     * Has no dispatcher, so launches default to Dispatchers.Default. The SupervisorJob keeps one
     * failed child from cancelling the others.
     */
    val scope = CoroutineScope(SupervisorJob())
    /**
     * Passed to the cache-status launches so that an exception thrown there is dropped instead of
     * reaching the thread's handler.
     */
    val coroutineErrorHandler = CoroutineExceptionHandler { _, _ -> }
    var bitRate: Int = 0
    /**
     * Grows by THREAD_SLEEP_TIME_IN_MILLIS after each ticker round. It is cleared on STATE_ENDED
     * and in reset, and not on pause.
     */
    var watchingTimeMillis = 0L

    /**
     * shouldStopThread measures inactivity from this value, in whole seconds.
     */
    var lastKeyStroke = System.currentTimeMillis()
    /**
     * Counts completed loops of the item. loopOrFinish compares it with numberOfViews to decide
     * between looping and finishing.
     */
    var sequence_view_num = 0
        internal set
    /**
     * Limits the refetch after a 403 to one attempt. It is reset to 0 each time the player reaches
     * STATE_READY.
     */
    private var tokenRetries = 0
    var ksPlayerState = KsPlayerState.UNSET
    var job: Job? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Makes the live EPG setup in onPlaybackStateChanged run only on the first STATE_READY after a
     * reset.
     */
    var isFirstReady = true
    private val THREAD_SLEEP_TIME_IN_MILLIS = 1000L
    /**
     * Ensures onInitialized fires once per prepare cycle. reset clears it.
     */
    var didInitialized = false
    /**
     * Set by reset, so that createPlayerAndCallbacks doesn't release a player that ksRelease has
     * already released.
     */
    var playerReleased = false

    val adsPolicy: VideoAdsPolicy get() = helper.adsPolicy
    val playlist: Playlist get() = helper.playlist


    val ksPlayItem: KsPlayItem get() = helper.ksPlayItem
    val epg: Epg get() = helper.epg

    /**
     * The media playlist's times are in microseconds, and dividing by 1000 gives milliseconds.
     * Both values are 0 while there is no HLS manifest.
     */
    val dvrEndTimeUTC: Long get() = getHlsMediaPlaylist()?.endTimeUs?.div(1000) ?: 0L
    val dvrStartTimeUTC: Long get() = getHlsMediaPlaylist()?.startTimeUs?.div(1000) ?: 0L

    /**
     * Is false when the current manifest isn't HLS or hasn't loaded yet.
     */
    val hasProgramDateTime: Boolean
        get() = getHlsMediaPlaylist()?.hasProgramDateTime
            ?: false

    // In order get the position from the hls raw playlist, youd need to add the total DVR window
    // to the current content position
    val positionUTC: Long
        get() = player.contentPosition.plus(dvrStartTimeUTC)


    /**
     * Gives the position measured from the clip start instead of the DVR window start.
     */
    val ksContentPosition: Long
        get() {
            // For example, with dvrStartTimeUTC 5_000_000, clipIn 5_060_000 and a player position
            // of 90_000, the offset is 60_000 and the result is 30_000. A clipIn at or before the
            // window start gives an offset of 0.
            val clippedInValue = if (ksPlayItem.clipIn > dvrStartTimeUTC)
                ksPlayItem.clipIn - dvrStartTimeUTC
            else
                0
            return player.contentPosition - clippedInValue
        }

    /**
     * Integer division drops the remainder, so 12_700 ms becomes 12.
     */
    val ksContentPositionInSeconds: Long get() = ksContentPosition / 1000
    val contentDurationInSec: Long get() = (player.contentDuration / 1000)

    /**
     * True when the player reports the item as dynamic or live, when the playlist says it is live,
     * or when the item type is one of the four live-like types.
     */
    val isLive: Boolean
        get() = player.isCurrentMediaItemDynamic ||
                player.isCurrentMediaItemLive ||
                playlist.isLive() ||
                ksPlayItem.itemType == ItemType.START_OVER ||
                ksPlayItem.itemType == ItemType.EPG ||
                ksPlayItem.itemType == ItemType.EPG_LIVE ||
                ksPlayItem.itemType == ItemType.LIVE

    val contentPosition: Long get() = player.contentPosition
    val contentDuration: Long get() = player.contentDuration
    val isPlaying get() = player.isPlaying
    val playbackState: Int get() = player.playbackState
    val currentLiveOffset: Long get() = player.currentLiveOffset
    val volume: Float get() = player.volume
    val speed get() = player.playbackParameters.speed

    /**
     * VOD items use the player's duration. Other items use the clip length when it is positive, so
     * clipIn 1_000_000 and clipOut 4_600_000 give 3_600_000. Otherwise they fall back to the
     * player's duration.
     */
    val ksContentDuration: Int
        get() = with(player.contentDuration) {
            if (ksPlayItem.itemType == ItemType.VOD) this
            else {
                if ((ksPlayItem.clipOut - ksPlayItem.clipIn).toInt() > 0) (ksPlayItem.clipOut - ksPlayItem.clipIn) else this
            }
        }.toInt()

    // This function will help clear the callbacks list once the player is killed and no iterations are running at the moment
    private var isCallbackRunning = false
    private var hasKillFinished = false
    /**
     * Clearing waits until reset has run (hasKillFinished) and no callback loop is in progress, so
     * the list is never emptied while it is being iterated.
     */
    private val shouldClearCallbacks: Boolean
        get() {
            return !isCallbackRunning && hasKillFinished
        }
    /**
     * The flag set around the loop lets a reset called from inside a callback put off clearing the
     * list. The clear then happens here, after the last callback has run.
     */
    private fun iterateInCallbacks(
        callbacks: List<PlayerCallback>,
        functionSelector: (PlayerCallback) -> Unit
    ) {
        isCallbackRunning = true
        callbacks.forEach {
            functionSelector(it)
        }
        isCallbackRunning = false
        if (shouldClearCallbacks) {
            _playerCallbacks.clear()
        }
    }


    /**
     * Installs a new process-wide default CookieHandler that accepts cookies only from the server
     * that set them. Each construction replaces the previous default.
     */
    init {
        CookieManager().apply {
            setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
            CookieHandler.setDefault(this)
        }
    }

    /**
     * The callback is added before the new player exists. playerReleased goes back to false, so
     * the next call releases this new player.
     */
    fun createPlayerAndCallbacks(callback: PlayerCallback) {
        _playerCallbacks.add(callback)
        // Releases and replaces the player built at construction (or left by an earlier release);
        // the listener is attached later, in initializePlayer.
        if (!playerReleased) player.release()
        player = internallyCreatePlayer()
        playerReleased = false
    }

    /**
     * Buffering is set to a 1 s minimum and a 50 s maximum. Playback starts after 500 ms is
     * buffered, or 1 s after a rebuffer. Extension renderers are preferred, and decoder fallback
     * and asynchronous codec queueing are enabled.
     */
    private fun internallyCreatePlayer(): ExoPlayer {
        return ExoPlayer.Builder(context)
            .setRenderersFactory(
                DefaultRenderersFactory(context)
                    .forceEnableMediaCodecAsynchronousQueueing()
                    .setEnableDecoderFallback(true)
                    .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
            )
            .setLoadControl(
                DefaultLoadControl.Builder().setBufferDurationsMs(
                    1_000,
                    50_000,
                    500,
                    1000
                ).build()
            )
            .build()
    }

    /**
     * The item is stored in the helper first, because this.ksPlayItem reads it back from there.
     */
    fun prepare(ksPlayItem: KsPlayItem) {
        Log.d("videocheck", "KsPlayer prepare")
        helper.ksPlayItem = ksPlayItem
        helper.prepare(
            context,
            this.ksPlayItem,
            object : OnPreparedListener {
                override fun onPrepared() {
                    Log.d("videocheck", "KsPlayer onPrepared")
                    // An empty playlist means the item's own URL is played. Otherwise a media
                    // entry is chosen according to isCleanMedia, and it goes through playItem.
                    if (helper.playlist.isEmpty()) {
                        Log.d("investigateTCL", "onPrepared: initializePlayer")
                        initializePlayer()
                    } else {
                        Log.d("investigateTCL", "KsPlayer: onPrepared playItem")
                        val media = helper.playlist.selectMedia(ksPlayItem.isCleanMedia)
                        playItem(media)
                    }
                }

                override fun onError(messageType: Int, showMessage: Boolean) {
                    iterateInCallbacks(_playerCallbacks) {
                        it.onError(messageType, showMessage)
                    }
                }
            }
        )
    }


    /**
     * Protected content needs a token before the player is initialised. Other media simply copy
     * their URL into the item.
     */
    internal fun playItem(media: Media) {
        Log.d("videocheck", "KsPlayer playItem")
        Utils.log(message = "playItem")
        if (helper.playlist.videoDetails.extraParams.protectedContent) {
            helper.fetchToken(
                context,
                media,
                ksPlayItem.videoVcmId,
                object : OnPreparedListener {
                    override fun onPrepared() {
                        Log.d("investigateTCL", "playItem: initializePlayer 1")
                        initializePlayer()
                    }

                    // On a token failure, the message flag is true unless the item is clean media,
                    // whatever the helper passed in.
                    override fun onError(messageType: Int, showMessage: Boolean) {
                        iterateInCallbacks(_playerCallbacks) {
                            it.onError(messageType, !ksPlayItem.isCleanMedia)
                        }
                    }
                }
            )
        } else {
            ksPlayItem.url = media.url
            Log.d("investigateTCL", "playItem: initializePlayer 2")
            initializePlayer()
        }
    }



    @SuppressLint("UnsafeOptInUsageError")
    internal fun initializePlayer() {
        Log.d("videocheck", "KsPlayer initializePlayer")
        Utils.log(message = "prepare")
        // Iterates a copy of the list, so callbacks that add or remove listeners during
        // onInitialized don't disturb the loop.
        if (ksPlayerState != KsPlayerState.CONTENT_RESUMING && !didInitialized) playerCallbacks.toList().forEach { it.onInitialized() }
        didInitialized = true
        Log.d("videocheck", "KsPlayer after onInitialized")
        player.apply {
            if (!ksPlayItem.mute) {
                // The true argument lets the player handle audio focus. This is only asked for
                // when the item isn't muted.
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(C.USAGE_MEDIA)
                        .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                        .build(), true
                )
            }
            setVolume(if (ksPlayItem.mute) 0F else 1F)
            removeListener(this@KsPlayer)
            addListener(this@KsPlayer)
        }
        // SSAI media get the device id appended to the URL as an extra query parameter.
        if (playlist.isNotEmpty() && playlist.selectedMedia.ssai) {
            ksPlayItem.url = "${ksPlayItem.url}&_uid=${KsCoreManager.deviceId}"
        }
        Log.d("fullUrl", ksPlayItem.url)
        createMediaAndPlay()
    }

    /**
     * The media item is built from ksPlayItem.url as it stands at this call, so a URL changed
     * since the last call is picked up.
     */
    private fun createMediaAndPlay() {

        val mediaItem = MediaItem.fromUri(
            ksPlayItem.url
        )

        // START_OVER media is prepared through the helper first. On failure playback doesn't start,
        // and the callbacks are told.
        if (ksPlayItem.itemType == ItemType.START_OVER) {
            val mediaSource =
                DefaultMediaSourceFactory(context).createMediaSource(mediaItem)
            helper.prepareMediaSource(
                mediaSource,
                object : OnPreparedListener {
                    override fun onError(messageType: Int, showMessage: Boolean) {
                        iterateInCallbacks(_playerCallbacks) {
                            it.onError(messageType, showMessage)
                        }
                    }

                    override fun onPrepared() {
                        Log.d("videocheck", "KsPlayer mediaSource prepared")
                        play(mediaItem)
                    }
                }
            )
        } else
            play(mediaItem)
    }

    private fun play(mediaItem: MediaItem) {
        Log.d("videocheck", "KsPlayer play")
        Utils.log(message = "startPlayer")
        // Util.inferContentType judges the URL alone, so only URLs recognised as HLS take the
        // branch with the transfer listener and chunkless preparation.
        if (Util.inferContentType(Uri.parse(ksPlayItem.url)) == C.TYPE_HLS) {
            Log.d("videocheck", "KsPlayer hls play")
            // Each call builds a new OkHttpClient, wrapped by DefaultDataSource so that
            // non-network URIs still resolve.
            val defaultDataSourceFactory =
                DefaultDataSource.Factory(
                    context,
                    OkHttpDataSource.Factory(
                        OkHttpClient.Builder().build()
                    )
                )
            val dataSourceFactory: DataSource.Factory =
                defaultDataSourceFactory.setTransferListener(object : TransferListener {
                    override fun onTransferInitializing(
                        source: DataSource,
                        dataSpec: DataSpec,
                        isNetwork: Boolean
                    ) {
                    }

                    override fun onTransferStart(
                        source: DataSource,
                        dataSpec: DataSpec,
                        isNetwork: Boolean
                    ) {
                        // The header map holds a list per name, so the string is the list's text,
                        // or "null" when the CDN cache-status header is absent.
                        val cacheStatus = source.responseHeaders["Akamai-Cache-Status"].toString()
                        val uri = source.uri.toString()
                        Log.d("checkCdn", "onTransferStart: cache status = $uri - $cacheStatus")
                        // onTransferStart runs on a loading thread, and this coroutine passes the
                        // status to the callbacks on the main thread.
                        scope.launch(coroutineErrorHandler) {
                            withContext(Dispatchers.Main) {
                                _playerCallbacks.forEach { playerListener ->
                                    playerListener.onCacheStatus(uri, cacheStatus)
                                }
                            }
                        }
                    }

                    override fun onBytesTransferred(
                        source: DataSource,
                        dataSpec: DataSpec,
                        isNetwork: Boolean,
                        bytesTransferred: Int
                    ) {
                    }

                    override fun onTransferEnd(
                        source: DataSource,
                        dataSpec: DataSpec,
                        isNetwork: Boolean
                    ) {
                    }
                })

            // Chunkless preparation lets the source prepare from the playlist's own information
            // without first downloading segments.
            val hlsMediaSource = HlsMediaSource.Factory(dataSourceFactory)
                .setAllowChunklessPreparation(true)
                .createMediaSource(mediaItem)
            player.setMediaSource(hlsMediaSource)
        } else {
            val mediaSource = DefaultMediaSourceFactory(
                DefaultDataSource.Factory(
                    context,
                    OkHttpDataSource.Factory(
                        OkHttpClient.Builder().build()
                    )
                )
            )
                .createMediaSource(mediaItem)
            player.setMediaSource(mediaSource)

        }
        // Only prepares the source. Whether playback then starts depends on the player's
        // playWhenReady.
        player.prepare()

    }

    fun swapEpg(epgItem: EpgItem, watchLive: Boolean) {
        // The clip bounds are absolute UTC milliseconds. ksContentPosition and ksContentDuration
        // measure from them.
        ksPlayItem.clipIn = epgItem.startTime
        ksPlayItem.clipOut = epgItem.endTime
        ksPlayItem.itemType = if (epgItem.isLive) ItemType.EPG_LIVE else ItemType.EPG
        // With no stored seekTo, playback starts at the EPG item's start time, taken as absolute
        // UTC; a start that has left the DVR window gives the window's earliest point after
        // dvrStartTimeUTC (ksSeekTo takes a value at or below it as a player position).
        ksSeekTo(if (watchLive) C.TIME_UNSET else if (ksPlayItem.seekTo > 0) ksPlayItem.seekTo else maxOf(epgItem.startTime, dvrStartTimeUTC + 1))
    }

    /**
     * Adding the same listener twice registers it twice. remove takes away only the first match.
     */
    fun addPlayerListener(listener: PlayerCallback) {
        _playerCallbacks.add(listener)
    }

    fun removePlayerListener(listener: PlayerCallback) {
        _playerCallbacks.remove(listener)
    }


    /**
     * Errors are handled in this order. Decoding failures are ignored. A cause whose message holds
     * "403" gets one token retry for protected content, and otherwise raises error 11. Any other
     * error falls back to the next media, or raises error 3 when there is none.
     */
    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
        Utils.log(
            message = "onPlayerError error message = ${error.message} | error errorCodeName = ${error.errorCodeName} | error errorCode = ${error.errorCode}"
        )

        if (error.errorCode == PlaybackException.ERROR_CODE_DECODING_FAILED) {
            // Decoding failures are not reported
            return
        } else if (error.cause?.message?.contains("403") == true) {
            // A second 403 before the player reaches STATE_READY skips this branch, because
            // tokenRetries is only reset there.
            if (tokenRetries < 1 && helper.playlist.videoDetails.extraParams.protectedContent == true) {
                Log.d("investigateTCL", "retry token call")
                helper.fetchToken(
                    context,
                    playlist.selectedMedia,
                    ksPlayItem.videoVcmId,
                    object : OnPreparedListener {
                        override fun onPrepared() {
                            Log.d("investigateTCL", "token ready")
                            tokenRetries++
                            ksPlayItem.seekTo = positionUTC
                            // Goes through createMediaAndPlay instead of initializePlayer, so
                            // onInitialized and the listener setup are skipped. The saved seekTo
                            // is applied later in onTimelineChanged.
                            createMediaAndPlay()
                        }

                        override fun onError(messageType: Int, showMessage: Boolean) {
                            iterateInCallbacks(_playerCallbacks) {
                                it.onError(messageType, !ksPlayItem.isCleanMedia)
                            }
                        }
                    }
                )
                return
            }
            iterateInCallbacks(_playerCallbacks) {
                val showError =
                    ksPlayItem.itemType != ItemType.PROMO && ksPlayItem.itemType != ItemType.SHORT
                it.onError(11, showError)
            }
            return
        }

        // The current position is saved so the next media resumes there. If nextMedia returns an
        // empty entry, nothing is played and no error is reported.
        if (playlist.hasNext) {
            ksPlayItem.seekTo = positionUTC
            val media = helper.playlist.nextMedia()
            if (media.isNotEmpty()) {
                Log.d("investigateTCL", "KsPlayer: onPlayerError playItem")
                reportsRepository.reportPlay(
                    PlayerReportParams(),
                    playlist,
                    ksPlayItem,
                    ActionReport.fallback
                )
                playItem(media)
            }
        } else {

            iterateInCallbacks(_playerCallbacks) {
                val showError =
                    ksPlayItem.itemType != ItemType.PROMO && ksPlayItem.itemType != ItemType.SHORT
                it.onError(3, showError)
            }
        }
    }

    /**
     * When a new source changes the playlist, a stored seekTo is restored for types other than
     * LIVE, EPG_LIVE and EPG. For example, a VOD stopped at 95_000 ms with no DVR window saves
     * positionUTC 95_000, and ksSeekTo seeks straight back to 95_000.
     */
    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        super.onTimelineChanged(timeline, reason)

        if (reason == Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED) {
            if (ksPlayItem.itemType != ItemType.LIVE && ksPlayItem.itemType != ItemType.EPG_LIVE && ksPlayItem.itemType != ItemType.EPG && !timeline.isEmpty) {
                if (ksPlayItem.seekTo > 0) ksSeekTo(ksPlayItem.seekTo)
            }
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        Log.d("playCheck", "player onPlaybackStateChanged $playbackState")
        Log.d("isPlaying", "onPlaybackStateChanged state = $playbackState and isPlaying = $isPlaying")
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                // The loader is hidden for skips taken right before buffering, and is shown only
                // when the item has overlays.
                if (reportsRepository.lastActionReported != ActionReport.SkipForward && reportsRepository.lastActionReported != ActionReport.SkipBackward && ksPlayItem.overlays)
                    playerCallbacks.forEach {
                        it.showLoader()
                    }
            }

            Player.STATE_READY -> {

                tokenRetries = 0
                // A value of 0F means not yet computed, so the credits time is set once per
                // playlist. For example, a duration of 3_600 s with creditTimeFromEnd 30 gives
                // 3570. The "videoins" type instead subtracts autoNextEpisodeDur, converted from
                // milliseconds.
                if (playlist.creditsTime == 0F) {
                    playlist.creditsTime =
                        if (playlist.videoDetails.contentType == "videoins") (contentDurationInSec - (KsCoreConfig.params.autoNextEpisodeDur.toFloat() / 1000)) else (contentDurationInSec - KsCoreConfig.params.creditTimeFromEnd).toFloat()
                }

                // For live items other than START_OVER and PROMO, the first STATE_READY either
                // aligns the EPG to the DVR start or, without program date time, drops the EPG and
                // turns the item into a plain LIVE item. Every later STATE_READY moves the clip
                // bounds to the EPG item now playing.
                if (isLive && ksPlayItem.itemType != ItemType.START_OVER && ksPlayItem.itemType != ItemType.PROMO) {
                    if (isFirstReady) {

                        if (hasProgramDateTime) {
                            epg.modifyEpgList(dvrStartTimeUTC)
                        } else {
                            helper.epg = Epg(JSONObject())
                            ksPlayItem.clipIn = 0L
                            ksPlayItem.clipOut = 0L
                            ksPlayItem.itemType = ItemType.LIVE
                        }

                    }
                    epg.currentPlayingItem().takeIf { it.isNotEmpty() }?.let {
                        ksPlayItem.clipIn = it.startTime
                        ksPlayItem.clipOut = it.endTime
                    }
                }
                playerCallbacks.forEach { it.onPlayerReady() }
                // Cleared after the callbacks run, so onPlayerReady still sees isFirstReady as
                // true on the first ready.
                isFirstReady = false
            }


            // Reports and watching time are reset before loopOrFinish, so a loop starts counting
            // from zero.
            Player.STATE_ENDED -> {
                reportsRepository.reset()
                watchingTimeMillis = 0
                loopOrFinish()
            }

        }
    }

    /**
     * Seeks are only logged here. No state changes.
     */
    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        super.onPositionDiscontinuity(oldPosition, newPosition, reason)
        when (reason) {
            Player.DISCONTINUITY_REASON_SEEK -> {
                Log.d("KsLifecycle", "onSeekProcessed")
            }

            else -> {}
        }
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        super.onPlayWhenReadyChanged(playWhenReady, reason)
        Log.d("isPlaying", "onPlayWhenReadyChanged playWhenReady = $playWhenReady and reason = $reason")
        // Follows playWhenReady, so a pause made directly on the player also sets the state to
        // CONTENT_STOP.
        ksPlayerState = when (playWhenReady) {
            true -> {
                KsPlayerState.CONTENT_PLAYING
            }

            else -> {
                KsPlayerState.CONTENT_STOP
            }
        }
    }

    /**
     * The ticker runs only while the player actually plays, so buffering and pauses stop the
     * progress and report ticks.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
        Log.d("isPlaying", "onIsPlayingChanged isPlaying = $isPlaying")

        playerCallbacks.forEach { it.onContentPlayingChanged(isPlaying) }
        if (isPlaying) {
            startThreadUpdating()
        } else {
            stopThreadUpdating()
        }
    }

    /**
     * After a stop the player is idle, so it is prepared again before play. An ended player is
     * left as it is.
     */
    fun ksPlay() {
        Log.d("adEventLog", "ksPlay playbackState = ${player.playbackState}")
        when (player.playbackState) {
            Player.STATE_IDLE -> {
                player.prepare()
                player.play()
            }

            Player.STATE_BUFFERING, Player.STATE_READY ->
                player.play()

            Player.STATE_ENDED -> {}
        }
    }

    /**
     * The position is stored in the same UTC-based form that onTimelineChanged and swapEpg pass to
     * ksSeekTo, so a later prepare can resume there.
     */
    fun ksStop() {
        Utils.log(message = "stop")
        player.stop()
        ksPlayItem.seekTo = positionUTC
    }

    fun onTimerFinished() {
        timerCallback?.onTimerFinished(playlist.videoDetails.programName, playlist.videoDetails.episodeName, playlist.iu)
    }

    fun pause() {
        player.pause()
    }

    /**
     * Unlike ksStop, this doesn't save the position into seekTo.
     */
    fun stop() {
        player.stop()
    }

    /**
     * Only VOD and START_OVER content is paused, or muted if it isn't playing. Other types keep
     * playing, and only the state changes.
     */
    fun pauseForAds() {
        Utils.log(message = "pauseForAds. itemType == " + ksPlayItem.itemType)
        ksPlayerState = KsPlayerState.CONTENT_STOP
        if(ksPlayItem.itemType == ItemType.VOD || ksPlayItem.itemType == ItemType.START_OVER) {
            if (player.isPlaying)
                player.pause()
            else
                mute()
        }
    }

    /**
     * Live content is unmuted and the ticker restarts. Audio focus and full volume are then
     * applied for every type. An idle player is only prepared, a ready one is played, and a
     * buffering or ended player is left alone.
     */
    fun resumeAfterAds() {
        Log.d("investigateTCL", "KsPlayer resumeAfterAds playbackState = ${player.playbackState} | playbackSuppressionReason = ${player.playbackSuppressionReason} | playWhenReady = ${player.playWhenReady} | isPlaying = ${player.isPlaying} | isLoading = ${player.isLoading}")
        Utils.log(message = "resumeAfterAds")
        ksPlayerState = KsPlayerState.CONTENT_PLAYING
        if (isLive) {
            unMute()
            if (isPlaying) startThreadUpdating()
        }
        player.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                .build(), true
        )
        player.setVolume(1F)
        when (player.playbackState) {
            Player.STATE_IDLE -> {
                player.prepare()
            }

            Player.STATE_READY -> {
                player.play()
            }
        }
    }

    /**
     * The order matters. Network queues are cancelled first, ksStop saves the position while the
     * player still exists, and reset runs last. reset sets playerReleased, so
     * createPlayerAndCallbacks won't release this player again.
     */
    fun ksRelease() {
        Log.d("videocheck", "KsPlayer ksRelease")
        Utils.log(message = "release")
        PlayerNetworkManager.cancelAllQueues()
        ksStop()
        player.release()
        player.removeListener(this)
        reset()
    }

    fun mute() {
        Utils.log(message = "mute")
        // The flag is kept on the item, so initializePlayer keeps the volume at 0 and skips the
        // audio focus request.
        ksPlayItem.mute = true
        player.volume = 0F
    }

    fun unMute() {
        Utils.log(message = "unMute")
        player.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                .build(), true
        )
        ksPlayItem.mute = false
        player.volume = 1F
    }

    /**
     * A value at or below dvrStartTimeUTC is taken as a player position, and a larger one as UTC.
     * With dvrStartTimeUTC 5_000_000, 5_060_000 seeks to 60_000 and 30_000 seeks to 30_000. With
     * no DVR window the start is 0, so positive values pass through unchanged. C.TIME_UNSET goes
     * to the player's default position.
     */
    fun ksSeekTo(position: Long, utc: Boolean = false) {
        Log.d("testDvr", "ksSeekTo: position = $position | dvrStartTimeUTC = $dvrStartTimeUTC | delta = ${dvrStartTimeUTC-position} | state = $playbackState")
        if (!utc && position <= dvrStartTimeUTC) player.seekTo(position)
        else player.seekTo(position.minus(dvrStartTimeUTC))
    }

    fun jump(seconds: Int = 0) {
        // The position is cut to whole seconds first: 12_700 ms jumped by 10 seeks to 22_000. The
        // clip's offset in the window is added back, so the seek is a player position.
        ksSeekTo((ksContentPositionInSeconds + seconds).times(1000) + player.contentPosition - ksContentPosition)
    }

    /**
     * Only a real change is applied and reported as a user speed change, so setting the same speed
     * twice sends one report.
     */
    fun setSpeed(speed: Float) {
        val isNewSpeed = player.playbackParameters.speed != speed
        Log.d("checkSpeed", "is speed change = $isNewSpeed")
        if (isNewSpeed) {
            player.setPlaybackParameters(PlaybackParameters(speed))

            reportsRepository.reportPlay(
                PlayerReportParams(),
                playlist,
                ksPlayItem,
                ActionReport.change_speed,
                ReasonReport.user
            )
        }
    }

    /**
     * A numberOfViews of 0 or less loops forever. With 3, sequence_view_num 0 and 1 loop, and 2
     * finishes, giving three plays in all. A next episode is offered only for VOD items.
     */
    private fun loopOrFinish() {
        if (ksPlayItem.numberOfViews > 0 && sequence_view_num >= ksPlayItem.numberOfViews - 1) {
            iterateInCallbacks(_playerCallbacks) { playerListener ->
                val hasNextEpisode =
                    playlist.nextEpisode.isNotEmpty() && ksPlayItem.itemType == ItemType.VOD
                playerListener.onPlayerFinish(hasNextEpisode)
            }
        } else {

            playerCallbacks.forEach { it.onLoop() }
            sequence_view_num++
            ksSeekTo(0L)
        }
    }

    /**
     * Returns null when no manifest has loaded or the source isn't HLS.
     */
    private fun getHlsMediaPlaylist(): HlsMediaPlaylist? {

        return if (player.currentManifest is HlsManifest) {
            (player.currentManifest as HlsManifest).mediaPlaylist
        } else
            null
    }


    /**
     * Puts the per-item state back to its starting values without touching the player itself. The
     * callbacks are cleared now, or at the end of the loop in progress.
     */
    fun reset() {
        Log.d("analytics_reports", "ksPlayer reset()")
        Log.d("videocheck", "KsPlayer reset and playercallback = null")
        ksPlayerState = KsPlayerState.UNSET
        helper.reset()
        isFirstReady = true
        didInitialized = false
        playerReleased = true
        stopThreadUpdating()
        reportsRepository.reset()
        watchingTimeMillis = 0L
        sequence_view_num = 0
        hasKillFinished = true
        if (shouldClearCallbacks) {
            _playerCallbacks.clear()
        }
    }

    /**
     * The job is cancelled and replaced so only one ticker runs. Each round first starts a
     * main-thread tick with the current watching time, then waits 1 s and adds 1000, so the ticks
     * carry 0, 1000, 2000 and so on, continuing from the earlier total after a pause.
     */
    private fun startThreadUpdating() {
        Log.d("checkTime", "startDomoThreadUpdating: Start")
        Log.d("checkThread", "startThreadUpdating: start")
        job?.cancel()
        // Started only once assigned: the loop below reads job, which the new coroutine could
        // otherwise see still null or cancelled and then stop before its first tick.
        job = scope.launch(start = CoroutineStart.LAZY) {
            while (isActive) {
                if (job?.isActive != true) break
                if (job?.isCancelled != false) break
                Log.d("checkTime", "startDomoThreadUpdating: loop Start")
                Log.d("checkThread", "startThreadUpdating: loop | job?.isCancelled = ${job?.isCancelled}")
                // Runs on Main because onThread reads the player, which has to be used on the
                // thread it was built on, the main thread here.
                launch(Dispatchers.Main) {
                    onThread(watchingTimeMillis)
                }
                delay(THREAD_SLEEP_TIME_IN_MILLIS)
                watchingTimeMillis += THREAD_SLEEP_TIME_IN_MILLIS
            }
        }
        job?.start()
    }

    /**
     * The inactivity check runs first. When it fires, the ticker stops and the callbacks get
     * onStopWatchingTime with no progress.
     */
    private suspend fun onThread(watchingTimeMillis: Long) {
        Log.d("checkThread", "onThread: start")

        if (shouldStopThread()) {
            Log.d("checkThread", "onThread: entered shouldStop")
            stopThreadUpdating()
            iterateInCallbacks(_playerCallbacks) { it.onStopWatchingTime() }
            return
        }

        // Positions beyond the Int range are passed as Long. Others are narrowed to Int.
        if (ksContentPosition > Int.MAX_VALUE) {
            playerCallbacks.forEach { it.onProgress(ksContentPosition) }
        } else {
            playerCallbacks.forEach { it.onProgress(ksContentPosition.toInt()) }
        }
        // Non-dynamic PROMO and UNDEFINE items get progress but no play reports.
        if ((ksPlayItem.itemType == ItemType.PROMO || ksPlayItem.itemType == ItemType.UNDEFINE) && !player.isCurrentMediaItemDynamic)
            return
        Log.d("checkThread", "onThread: entered onPlayerThread")
        // The params are built here on Main, because their defaults read the player. Only the
        // report call moves to Dispatchers.Default.
        val params = PlayerReportParams()

        // withContext waits for the launched child, so onThread returns only after the report call
        // finishes.
        withContext(Dispatchers.Default) {
            launch {
                reportsRepository.reportPlay(
                    params,
                    helper.playlist,
                    ksPlayItem,
                    watchingTimeMillis = watchingTimeMillis,
                )
            }
        }
    }

    fun stopThreadUpdating() {
        Log.d("analytics_reports", "ksPlayer stopDomoThreadUpdating(): is job null = ${job == null}")
        job?.cancel()
        job = null
    }

    /**
     * PiP in the foreground never stops. PiP alone uses the pip limit, and PROMO items use the
     * teaser limit, both compared with seconds directly. Other items stop only when live, with the
     * player limit turned from milliseconds to seconds: 14_400_000 stops once 14_400 s have
     * passed. A context that isn't a KsApplication counts as not PiP.
     */
    private fun shouldStopThread(): Boolean {
        val application = context.applicationContext as? KsApplication
        val isPiP = application?.isPiP == true
        val isForeground = application?.isForeground() == true
        val lastStroke = (System.currentTimeMillis() - lastKeyStroke)/1000
        Log.d("shouldStop", "lastStroke = $lastStroke")
        return if (isPiP && isForeground) false
        else if (isPiP) (KsCoreConfig.params.stopWatchingTime.pip <= lastStroke)
        else if (ksPlayItem.itemType == ItemType.PROMO) (KsCoreConfig.params.stopWatchingTime.teaser <= lastStroke)
        else isLive &&  (KsCoreConfig.params.stopWatchingTime.player/1000 <= lastStroke)
    }

    /**
     * Gives the seek target in whole seconds from the clip start, or -1 for live content without
     * an EPG. Targets past the DVR end, and C.TIME_UNSET, become the end. For example, dvrStart
     * 5_000_000, clipIn 5_060_000 and a target of 5_180_000 give 120.
     */
    private fun convertSeekPositionToPositionTime(_seekPosition: Long): Long {
        if (isLive && epg.isEmpty()) return -1L
        var seekPosition = _seekPosition
        if (seekPosition > dvrEndTimeUTC || seekPosition == C.TIME_UNSET)
            seekPosition = dvrEndTimeUTC
        return (seekPosition - dvrStartTimeUTC).minus(ksPlayItem.clipIn - dvrStartTimeUTC)
            .div(1000)
    }

    /**
     * Live content without program date time uses the wall clock. Otherwise targets past the end,
     * or unset, give dvrEndTimeUTC, values above the start are already UTC, and smaller ones are
     * player positions added to the start. Non-live content treats programStartDate as seconds and
     * returns -1 when it is 0.
     */
    private fun convertSeekPositionToOriginalTimeStamp(seekPosition: Long): Long {
        if (isLive) {
            if (!hasProgramDateTime)
                return System.currentTimeMillis()
            Log.d(
                "kscoretag",
                "dvrEndTimeUTC: $dvrEndTimeUTC | this: $seekPosition"
            )

            if (seekPosition > dvrEndTimeUTC || seekPosition == C.TIME_UNSET) {
                return dvrEndTimeUTC
            }

            if (seekPosition > dvrStartTimeUTC) {
                return seekPosition
            }

            return dvrStartTimeUTC + seekPosition
        } else {
            if (playlist.videoDetails.programStartDate == 0L)
                return -1L
            return (playlist.videoDetails.programStartDate * 1000) + seekPosition
        }
    }

    /**
     * The default arguments read the player and playlist when the object is constructed, so each
     * instance captures that moment. A media duration of 0 or less becomes 0 for live content and
     * -1 otherwise.
     */
    inner class PlayerReportParams(
        val video_length: Long = playlist.selectedMedia.duration.let { if (it <= 0) (if (isLive) 0L else -1L) else it },
        val position_time: Long =
            if (isLive && epg.isEmpty())
                -1L
            else ksContentPositionInSeconds,
        val original_timestamp: Long =
            if (isLive) {
                // Live streams with program date time report the absolute stream position. Those
                // without it report the wall clock.
                if (hasProgramDateTime)
                    positionUTC
                else System.currentTimeMillis()
            } else {
                // A programStartDate of 0 gives -1. Otherwise the start, in seconds, is turned
                // into milliseconds and the content position is added.
                if (playlist.videoDetails.programStartDate == 0L)
                    -1L
                else playlist.videoDetails.programStartDate.times(1000).plus(contentPosition)
            },
        val speed: Float = this@KsPlayer.speed,
        val sequence_view_num: Int = this@KsPlayer.sequence_view_num,
    ) {
        // Describes a seek target instead of the current position, going through the two
        // conversion helpers above.
        constructor(seekTo: Long) : this(
            position_time = convertSeekPositionToPositionTime(seekTo),
            original_timestamp = convertSeekPositionToOriginalTimeStamp(seekTo)
        )
    }
}
