/*
 * Turns IMA ads into playback on a private ExoPlayer and events on AdPlayerCallback. requestAds
 * sets LOADING and arms a 10 s timeout. The loaded listener keeps the AdsManager and wires the
 * listeners to it. LOADED (no cue points) or AD_BREAK_READY reaches onBreakReady, which sets READY
 * and tells the view. The view then calls playAdBreak. The SDK drives videoAdPlayer (loadAd,
 * playAd, pauseAd, stopAd), and the ExoPlayer listener in init reports the ad's buffering, loading
 * and end back to the SDK's callbacks. state and podIndex are shared by the listeners and the
 * public methods. fail and endSession tear it all down.
 */
package com.jalnovan.kscore.ksplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.jalnovan.kscore.ksplayer.helpers.AdPlayerCallback
import com.jalnovan.kscore.ksplayer.helpers.AdPlayerState

import java.util.UUID

/**
 * Client-side video ads on the IMA SDK. The SDK draws its ad UI in adUI and plays the ad media
 * through this class's own ExoPlayer, whose surface the view attaches. Breaks are not started by
 * the SDK: a ready break sets the state to READY and the view starts it with playAdBreak().
 */
class AdPlayer(context: Context, adUI: FrameLayout, private val isLive: Boolean, private val callback: AdPlayerCallback) {

    /** Pod indexes as IMA numbers them, plus none for "no pod". */
    object PodIndex {
        /**
         * -2 keeps "no pod yet" apart from preroll 0, postroll -1 and the midroll range, so
         * breakPodIndex and killAdsManager can tell it apart.
         */
        const val none = -2
        const val preroll = 0
        const val postroll = -1
        /**
         * breakPodIndex falls back to midroll.first, that is 1, when it can't place a midroll.
         */
        val midroll = 1..Int.MAX_VALUE
    }

    /** Ad report values taken from the ad on screen when the report is built. */
    inner class AdPlayerReportParams(val ksContentPositionInSeconds: Long) {
        /**
         * Read once when the report object is built. A later ad doesn't change it, and the value
         * is "" while no ad media is loaded.
         */
        val creative_url: String = adMediaInfo?.url ?: ""
        val pod_id: String = podId
    }

    /**
     * Nullable because endSession releases the player and sets it to null. Every use goes through
     * ?., so calls after that do nothing.
     */
    var player: ExoPlayer? = ExoPlayer.Builder(context).build()
    /**
     * Set by the ad events and by requestAds, playAdBreak and killAdsManager. pause only acts in
     * PLAY, and TAPPED only resumes in PAUSE.
     */
    var state = AdPlayerState.UNSET
        private set
    var adsManager: AdsManager? = null
        private set
    val isPlaying: Boolean get() = player?.isPlaying == true

    /**
     * Updated from the pod info of each ad event and by onBreakReady. It is passed to the content
     * pause and resume callbacks.
     */
    private var podIndex = PodIndex.none
    /**
     * Replaced with a fresh UUID on every CONTENT_PAUSE_REQUESTED, so all ads of one break share
     * one id.
     */
    private var podId = ""
    private var adMediaInfo: AdMediaInfo? = null
    /**
     * Reset by loadAd for each ad. The first playAd sends onPlay and later ones send onResume.
     */
    private var adStarted = false
    /**
     * Keeps onLoaded to once per ad, since STATE_READY comes back after every buffering.
     */
    private var adLoaded = false
    /**
     * The callbacks the SDK registers through videoAdPlayer. Playback progress and state changes
     * are reported to each of them.
     */
    private val adCallbacks = ArrayList<VideoAdPlayer.VideoAdPlayerCallback>()
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Reposts itself every 250 ms until removed by pauseAd, stopAd, STATE_ENDED or stopPlayback.
     */
    private val progressUpdater: Runnable = object : Runnable {
        override fun run() {
            adMediaInfo?.let { info -> adCallbacks.forEach { it.onAdProgress(info, videoAdPlayer.adProgress) } }
            handler.postDelayed(this, PROGRESS_INTERVAL_MS)
        }
    }

    /** An ads request the SDK never answers is given up, and content plays without ads. */
    private val loadTimeout = Runnable {
        // The loaded listener removes this runnable, and the adsManager check also skips the
        // failure if an answer was already taken.
        if (state == AdPlayerState.LOADING && adsManager == null) fail("ads request timed out", -1, true)
    }

    private val videoAdPlayer: VideoAdPlayer = object : VideoAdPlayer {
        // Only prepares the media. Playback waits for the SDK's playAd call.
        override fun loadAd(info: AdMediaInfo, podInfo: AdPodInfo) {
            adMediaInfo = info
            adStarted = false
            adLoaded = false
            player?.setMediaItem(MediaItem.fromUri(info.url))
            player?.prepare()
        }

        override fun playAd(info: AdMediaInfo) {
            player?.play()
            adCallbacks.forEach { if (adStarted) it.onResume(info) else it.onPlay(info) }
            adStarted = true
            // Removing before posting keeps a single progress chain when playAd comes again after
            // a pause.
            handler.removeCallbacks(progressUpdater)
            handler.post(progressUpdater)
        }

        override fun pauseAd(info: AdMediaInfo) {
            player?.pause()
            handler.removeCallbacks(progressUpdater)
            adCallbacks.forEach { it.onPause(info) }
        }

        override fun stopAd(info: AdMediaInfo) {
            player?.stop()
            handler.removeCallbacks(progressUpdater)
        }

        // Left empty; the player is released in endSession instead.
        override fun release() {}

        override fun addCallback(videoAdPlayerCallback: VideoAdPlayer.VideoAdPlayerCallback) {
            adCallbacks.add(videoAdPlayerCallback)
        }

        override fun removeCallback(videoAdPlayerCallback: VideoAdPlayer.VideoAdPlayerCallback) {
            adCallbacks.remove(videoAdPlayerCallback)
        }

        // Positions are in ms. Until ExoPlayer knows the duration, the SDK gets
        // VIDEO_TIME_NOT_READY.
        override fun getAdProgress(): VideoProgressUpdate = player?.takeIf { it.duration != C.TIME_UNSET }
            ?.let { VideoProgressUpdate(it.currentPosition, it.duration) } ?: VideoProgressUpdate.VIDEO_TIME_NOT_READY

        // ExoPlayer volume 0..1 scaled to 0..100, e.g. 0.5 gives 50, and 0 once the player is
        // gone.
        override fun getVolume(): Int = ((player?.volume ?: 0f) * 100).toInt()
    }

    private val sdkFactory = ImaSdkFactory.getInstance()
    private val adDisplayContainer = ImaSdkFactory.createAdDisplayContainer(adUI, videoAdPlayer)
    /**
     * With autoPlayAdBreaks off, the SDK raises AD_BREAK_READY instead of starting a break.
     */
    private val adsLoader = sdkFactory.createAdsLoader(
        context, sdkFactory.createImaSdkSettings().apply { autoPlayAdBreaks = false }, adDisplayContainer
    )

    /**
     * Errors from the loader and from the manager both land here. Either way the ads are dropped
     * and content resumes.
     */
    private val adErrorListener = AdErrorEvent.AdErrorListener {
        fail(it.error.message ?: "", it.error.errorCodeNumber, true)
    }

    private val adEventListener = AdEvent.AdEventListener { event ->
        event.ad?.adPodInfo?.let { podIndex = it.podIndex }
        // podIndex is taken from the event's ad before dispatch, so the callbacks below see the
        // pod of this event.
        when (event.type) {
            AdEvent.AdEventType.LOADED -> {
                callback.onAdLoaded()
                // A plain VAST response has no cue points: its ads form a single preroll.
                if (state == AdPlayerState.LOADING && adsManager?.adCuePoints.isNullOrEmpty())
                    onBreakReady(PodIndex.preroll)
            }
            AdEvent.AdEventType.AD_BREAK_READY -> onBreakReady(breakPodIndex(event))
            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                podId = UUID.randomUUID().toString()
                callback.onContentPauseRequested(podIndex)
            }
            AdEvent.AdEventType.STARTED -> {
                state = AdPlayerState.PLAY
                callback.onAdStarted()
            }
            AdEvent.AdEventType.AD_PROGRESS -> callback.onAdProgress()
            AdEvent.AdEventType.AD_BUFFERING -> callback.onAdBuffering()
            AdEvent.AdEventType.PAUSED -> {
                state = AdPlayerState.PAUSE
                callback.onAdPaused()
            }
            AdEvent.AdEventType.RESUMED -> {
                state = AdPlayerState.PLAY
                callback.onAdResumed()
            }
            AdEvent.AdEventType.CLICKED -> callback.onAdPauseClicked()
            // A tap only counts as "play" when the ad is paused, and it resumes it.
            AdEvent.AdEventType.TAPPED -> if (state == AdPlayerState.PAUSE) {
                resume()
                callback.onAdPlayClicked()
            }
            AdEvent.AdEventType.SKIPPABLE_STATE_CHANGED -> callback.onSkipButton()
            AdEvent.AdEventType.SKIPPED -> callback.onSkipped()
            AdEvent.AdEventType.COMPLETED -> callback.onAdCompleted()
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                // UNSET ends the break. A later AD_BREAK_FETCH_ERROR then only reports and does
                // not end the session.
                state = AdPlayerState.UNSET
                callback.onContentResumeRequested(podIndex)
            }
            AdEvent.AdEventType.ALL_ADS_COMPLETED -> callback.allAdsCompleted()
            // A break that can't be fetched is dropped; content waiting for it plays without it.
            AdEvent.AdEventType.AD_BREAK_FETCH_ERROR ->
                fail(event.adData?.get("errorMessage") ?: "", -1, state == AdPlayerState.LOADING)
            else -> {}
        }
    }

    /**
     * Each player event is ignored while no ad media is loaded, so the callbacks always get the
     * AdMediaInfo of the current ad.
     */
    init {
        player?.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                val info = adMediaInfo ?: return
                when (playbackState) {
                    Player.STATE_BUFFERING -> adCallbacks.forEach { it.onBuffering(info) }
                    Player.STATE_READY -> if (!adLoaded) {
                        adLoaded = true
                        adCallbacks.forEach { it.onLoaded(info) }
                    }
                    Player.STATE_ENDED -> {
                        handler.removeCallbacks(progressUpdater)
                        adCallbacks.forEach { it.onEnded(info) }
                    }
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                // Playback errors go to the SDK's callbacks only, and the SDK decides what
                // follows.
                adMediaInfo?.let { info -> adCallbacks.forEach { it.onError(info) } }
            }
        })
        adsLoader.addAdErrorListener(adErrorListener)
        adsLoader.addAdsLoadedListener { loaded ->
            handler.removeCallbacks(loadTimeout)
            // The request was dropped (killAdsManager) before its answer arrived.
            if (state == AdPlayerState.UNSET) {
                // Destroyed here because no listener is attached yet, so no event of this manager
                // reaches the callback.
                loaded.adsManager.destroy()
                return@addAdsLoadedListener
            }
            adsManager = loaded.adsManager.apply {
                addAdErrorListener(adErrorListener)
                addAdEventListener(adEventListener)
                init(sdkFactory.createAdsRenderingSettings())
            }
            // Ad rules without a preroll: content starts at once, the breaks come later.
            val cuePoints = adsManager?.adCuePoints.orEmpty()
            // A cue point of 0 marks a preroll. For cues [300, 900, -1] content resumes now, and
            // for [0, 300] it waits for the preroll.
            if (cuePoints.isNotEmpty() && 0f !in cuePoints) {
                state = AdPlayerState.UNSET
                callback.onContentResumeRequested(PodIndex.none)
            }
        }
    }

    /**
     * Requests the ads of [tag]. The SDK follows the content through [ksPlayer]: its position for
     * VOD, the watched time for live.
     */
    fun requestAds(tag: String, ksPlayer: KsPlayer) {
        // LOADING is what loadTimeout, the LOADED preroll check and AD_BREAK_FETCH_ERROR test.
        state = AdPlayerState.LOADING
        adsLoader.requestAds(sdkFactory.createAdsRequest().apply {
            adTagUrl = tag
            setContentProgressProvider {
                // Live has no duration, so -1 is passed and only the watched time advances.
                if (isLive) VideoProgressUpdate(ksPlayer.watchingTimeMillis, -1)
                else if (ksPlayer.contentDuration <= 0) VideoProgressUpdate.VIDEO_TIME_NOT_READY
                else VideoProgressUpdate(ksPlayer.contentPosition, ksPlayer.contentDuration)
            }
        })
        // LOAD_TIMEOUT_MS is 10 s.
        handler.postDelayed(loadTimeout, LOAD_TIMEOUT_MS)
    }

    fun playAdBreak() {
        // STARTED later moves the state to PLAY. A fetch error before that is handled as a failure
        // that drops the ads.
        state = AdPlayerState.LOADING
        adsManager?.start()
    }

    fun resume() {
        adsManager?.resume()
    }

    fun pause() {
        if (state == AdPlayerState.PLAY) adsManager?.pause()
    }

    fun stopPlayback() {
        handler.removeCallbacks(progressUpdater)
        player?.stop()
    }

    /**
     * Setting UNSET makes a late adsLoaded answer be destroyed, and removing loadTimeout stops a
     * stale timeout firing.
     */
    fun killAdsManager() {
        handler.removeCallbacks(loadTimeout)
        adsManager?.destroy()
        adsManager = null
        state = AdPlayerState.UNSET
        podIndex = PodIndex.none
    }

    /**
     * Playback stops before the manager, loader and container are torn down, and the player is
     * released last. The object is not usable afterwards.
     */
    fun endSession() {
        stopPlayback()
        killAdsManager()
        adsLoader.release()
        adDisplayContainer.destroy()
        player?.release()
        player = null
    }

    private fun onBreakReady(index: Int) {
        podIndex = index
        state = AdPlayerState.READY
        callback.onAdBreakReady(index)
    }

    /** The pod of a ready break from its time in the content: 0 preroll, -1 postroll. */
    private fun breakPodIndex(event: AdEvent): Int {
        val time = event.adData?.get("adBreakTime")?.toFloatOrNull()
            ?: return if (podIndex == PodIndex.none) PodIndex.preroll else PodIndex.midroll.first
        // With cues [0, 300, 900, -1], a time of 900 gives index 2. A time not among the cues
        // gives indexOf -1, which falls back to 1.
        return when {
            time == 0f -> PodIndex.preroll
            time < 0 -> PodIndex.postroll
            else -> adsManager?.adCuePoints?.indexOf(time)?.takeIf { it > 0 } ?: PodIndex.midroll.first
        }
    }

    /** Tells the view; when the ads are dropped, the session ends once the view has reported. */
    private fun fail(message: String, code: Int, killAdPlayerAndResumeContent: Boolean) {
        callback.onAdFailed(message, code, killAdPlayerAndResumeContent)
        // Posted, so endSession runs after the current listener call has returned and not inside
        // it.
        if (killAdPlayerAndResumeContent) handler.post { endSession() }
    }

    private companion object {
        /**
         * Progress period in ms for progressUpdater, and how long requestAds waits for an answer.
         */
        const val PROGRESS_INTERVAL_MS = 250L
        const val LOAD_TIMEOUT_MS = 10_000L
    }
}
