/*
 * Hosts a content player (KsPlayer) and an optional ad player (AdPlayer) in one FrameLayout, and
 * routes playback commands, reports, overlays and callbacks between them. The flow starts in
 * prepare, which shows a poster or loader and hands the item to KsPlayer. KsPlayer then calls
 * onInitialized, which builds the controls for the item type and creates an AdPlayer unless the
 * ads policy is NO_ADS. On the first onPlayerReady the view either requests ads and waits for the
 * ad callbacks, or hides the overlays and starts content. During ad breaks,
 * onContentPauseRequested and onContentResumeRequested move rendering between the content surface
 * and the ad texture view, and contentRatio restores the content aspect ratio afterwards. Most
 * lifecycle events are reported through ksPlayer.reportsRepository and forwarded to the
 * playerCallback given to prepare.
 */
package com.jalnovan.kscore.ksplayer.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.media3.common.Player
import androidx.media3.common.VideoSize

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.R
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.databinding.KsPlayerViewBinding
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksplayer.AdPlayer
import com.jalnovan.kscore.ksplayer.KsPlayer
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.AdPlayerCallback
import com.jalnovan.kscore.ksplayer.helpers.AdPlayerState
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.helpers.KillPlayerListener
import com.jalnovan.kscore.ksplayer.helpers.KsPlayerState
import com.jalnovan.kscore.ksplayer.helpers.PlayerCallback
import com.jalnovan.kscore.ksplayer.helpers.PlayerCastState
import com.jalnovan.kscore.ksplayer.helpers.PlayerHttpResponseCallback
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.ksplayer.helpers.ReportListener
import com.jalnovan.kscore.ksplayer.helpers.TimerCallback
import com.jalnovan.kscore.ksplayer.helpers.VideoAdsPolicy
import com.jalnovan.kscore.ksplayer.helpers.managers.CastManager
import com.jalnovan.kscore.ksplayer.helpers.managers.PlayerNetworkManager
import com.jalnovan.kscore.ksplayer.model.KsPlayItem
import com.jalnovan.kscore.ksplayer.model.epg.Epg
import com.jalnovan.kscore.ksplayer.model.epg.EpgItem
import com.jalnovan.kscore.ksplayer.model.playList.Playlist
import com.jalnovan.kscore.user.UserManager

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as the PlayerCallback for its own KsPlayer, the AdPlayerCallback for AdPlayer and the
 * TimerCallback for the pause-ad timer. Most callback overrides forward to the external
 * playerCallback after doing local UI or reporting work.
 */
class KsPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), PlayerCallback, AdPlayerCallback, TimerCallback {

    /**
     * Inflated with attachToParent true, so the layout's views are children of this FrameLayout.
     * Property initializers and the init block run in source order, so binding exists before init
     * uses it.
     */
    private val binding = KsPlayerViewBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Null until onInitialized runs with any policy other than NO_ADS, and set back to null by
     * onAdFailed when asked to kill it. Every use is null-safe, so null simply means content-only
     * playback.
     */
    internal var adPlayer: AdPlayer? = null
    /**
     * Assigned once in init. After a release, initPlayerAfterRelease keeps this object and asks it
     * to rebuild its inner player.
     */
    internal var ksPlayer: KsPlayer

    /**
     * Last nonzero aspect ratio reported by the content player, kept while an ad owns the screen;
     * 0 means none is known yet.
     */
    private var contentRatio = 0f

    val volume
        get() = ksPlayer.volume

    /**
     * True only when the volume is exactly 0f.
     */
    val isMute
        get() = volume == 0f

    var lastKeyStroke: Long
        get() = ksPlayer.lastKeyStroke
        set(value) {
            ksPlayer.lastKeyStroke = value
        }

    var ksPlayerControlsView : KsPlayerControlsView? = null
    private var playerCallback: PlayerCallback? = null

    /**
     * The image may be a String URL (loaded through Glide), a Drawable, or an Int resource id. Any
     * other type shows the loader only when ksPlayItem.overlays is set, and a null image always
     * shows the loader. Every exception, including one from ksPlayer.prepare, is swallowed.
     */
    fun prepare(ksPlayItem: KsPlayItem, playerCallback: PlayerCallback?) {
        Log.d("videocheck", "KsRootView prepare")

        try {
            binding.surfaceContainer.setResizeMode(ksPlayItem.resizeMode)
            // If an earlier killPlayer released the inner player, it is recreated and rebound to
            // the surface and size listener before the item is prepared.
            if (ksPlayer.playerReleased)
                initPlayerAfterRelease()
            // Stored before the overlay is set, so that imageOverlayObserver can reach
            // onPosterLoaded on this callback.
            this.playerCallback = playerCallback
            ksPlayItem.image?.let {
                if (it is String) {
                    setImageOverlay(it)
                }
                else {
                    if (it is Drawable)
                        setImageOverlay(it)
                    else
                    {
                        if (it is Int) {
                            // If getDrawable returns null, the !! throws inside this try, so
                            // neither an overlay nor the loader is shown.
                            try {
                                val drawable = ResourcesCompat.getDrawable(resources, it, null)
                                setImageOverlay(drawable!!)
                            } catch (ex: Exception) { }
                        }
                        else {
                            if (ksPlayItem.overlays)
                                showLoader()
                        }
                    }
                }
            } ?: run {
                showLoader()
            }
            // KsPlayer then drives the rest of the setup through onInitialized and onPlayerReady
            // on this view.
            ksPlayer.prepare(ksPlayItem)
        } catch (ex: Exception) { }
    }

    /**
     * With the defaults (pause, none) and nothing playing, the player is released at once.
     * Otherwise pause runs first and release happens in its ReportListener.onFinish, so onKilled
     * fires only after the pause report path has finished.
     */
    fun killPlayer(actionReport: ActionReport = ActionReport.pause,
                   reasonReport: ReasonReport = ReasonReport.none,
                   killPlayerListener: KillPlayerListener) {
        // Ends the ad session, releases the content player, detaches both size listeners, then
        // tells the caller the player is gone.
        fun release(view: KsPlayerView) {
            Log.d("checkKillReport", "KsplayerManager killPlayer: release | thread = ${Thread.currentThread()}")
            view.adPlayer?.endSession()
            view.ksPlayer.ksRelease()
            view.ksPlayer.player.removeListener(view.contentVideoSizeListener)
            view.adPlayer?.player?.removeListener(view.adsVideoSizeListener)
            killPlayerListener.onKilled()
        }

        Log.d("checkKillReport", "KsplayerManager killPlayer: START | thread = ${Thread.currentThread()}")
        Log.d("appLifecycle", "KsplayerManager killPlayer: ")
        // report logic
        if (actionReport == ActionReport.pause && reasonReport == ReasonReport.none && !isPlaying)
            // If something is playing with the default arguments, pause receives
            // ReasonReport.none, skips reporting and calls onFinish immediately, so the release
            // still happens synchronously.
            release(this)
        else
            pause(actionReport, reasonReport, object : ReportListener {
                override fun onFinish() {
                    release(this@KsPlayerView)
                }
            })
        Log.d("checkKillReport", "KsplayerManager killPlayer: END | thread = ${Thread.currentThread()}")
    }

    val isPauseAdOnScreen: Boolean
        get() = binding.pauseAd.visibility == View.VISIBLE

    /**
     * True when either the ad player or the content player is playing.
     */
    val isPlaying: Boolean
        get() = (adPlayer?.isPlaying == true || ksPlayer.isPlaying)

    /**
     * True whenever an ad player exists and its state is anything other than UNSET, including
     * LOADING and PAUSE. With no ad player it is false.
     */
    val isAd: Boolean
        get() = adPlayer?.state?.let{ it != AdPlayerState.UNSET } ?: false

    val ksPlayItem: KsPlayItem
        get() = ksPlayer.ksPlayItem

    val playerReady: Boolean
        get() = playbackState == Player.STATE_READY

    val playbackState: Int
        get() = ksPlayer.playbackState

    val ksPlayerState
        get() = ksPlayer.ksPlayerState

    val duration: Long
        get() = ksPlayer.contentDuration

    val ksContentDuration
        get() = ksPlayer.ksContentDuration

    val position: Long
        get() = ksPlayer.ksContentPosition

    val positionUTC: Long
        get() = ksPlayer.positionUTC

    val positionInSeconds
        get() = ksPlayer.ksContentPositionInSeconds

    val sequenceViewNum
        get() = ksPlayer.sequence_view_num

    val isLive: Boolean
        get() = ksPlayer.isLive

    val playlist: Playlist
        get() = ksPlayer.playlist

    val dvrEndTimeUTC: Long
        get() = ksPlayer.dvrEndTimeUTC

    val epg: Epg
        get() = ksPlayer.epg

    val isControlVisible: Boolean
        get() = ksPlayerControlsView?.isControlVisible ?: false

    /**
     * Follows the visibility set by enableControls and disableControls, and is false when no
     * controls view exists.
     */
    val controlsEnabled: Boolean
        get() = ksPlayerControlsView?.visibility == View.VISIBLE

    val adUI: FrameLayout
        get() = binding.adUI

    /**
     * Appends a percent-encoded user_group pair only when UserManager.userGroup is non-blank;
     * otherwise it adds nothing.
     */
    private val userGroup
        get() = if (UserManager.userGroup.isNotBlank()) "%26user_group%3D${UserManager.userGroup}" else ""

    /**
     * Only the JUST_PREROLLS and JUST_MIDROLLS policies add a type pair to the custom parameters;
     * every other policy adds nothing.
     */
    private val type
        get() = when (ksPlayer.adsPolicy) {
            VideoAdsPolicy.JUST_PREROLLS -> "%26type%3DJUST_PREROLLS"
            VideoAdsPolicy.JUST_MIDROLLS -> "%26type%3DJUST_MIDROLLS"
            else -> ""
        }

    /**
     * Resolved with findViewById on first access and then kept for the lifetime of the view.
     */
    @get:SuppressLint("CutPasteId")
    val terminal : TextView? by lazy{
        findViewById(R.id.terminal)
    }

    /**
     * Declared above the init block because init registers it. Kotlin runs initializers in source
     * order, so declaring it below init would leave it unassigned at registration time.
     */
    private val contentVideoSizeListener = object: Player.Listener {
        override fun onVideoSizeChanged(videoSize: VideoSize) {
            Log.d("onVideoSizeChanged", "onVideoSizeChanged Content")
            setAspectRatio(videoSize, true)
        }
    }

    /**
     * Ad frame sizes are applied to the surface container directly and are never stored in
     * contentRatio.
     */
    private val adsVideoSizeListener = object : Player.Listener {
        override fun onVideoSizeChanged(videoSize: VideoSize) {
            Log.d("onVideoSizeChanged", "onVideoSizeChanged Ads")
            setAspectRatio(videoSize, false)
        }
    }

    /**
     * Creates the KsPlayer with this view as its callback host, binds content rendering to
     * surfaceView, and sets up the optional loader from XML attributes.
     */
    init {
        Log.d("videocheck", "KsRootView init")

        id = R.id.ksPlayerView
        ksPlayer = KsPlayer(context, this)

        ksPlayer.addPlayerListener(this)

        initKsPlayerRenderView()

        ksPlayer.player.addListener(contentVideoSizeListener)
        // The TypedArray is recycled after the three values are read. The loader is configured
        // only when a drawable resource id greater than 0 was given.
        context.obtainStyledAttributes(attrs, R.styleable.KsPlayerView).apply {
            val drawableId = getResourceId(R.styleable.KsPlayerView_loader_drawable, 0)
            val width = getInt(R.styleable.KsPlayerView_loader_width, 0)
            val height = getInt(R.styleable.KsPlayerView_loader_height, 0)
            recycle()
            if (drawableId > 0) initLoader(drawableId, width, height)
        }
    }

    /**
     * Used only when prepare finds the player released. It rebuilds the player, rebinds the
     * surface and re-attaches the content size listener.
     */
    private fun initPlayerAfterRelease() {
        ksPlayer.createPlayerAndCallbacks(this)
        initKsPlayerRenderView()
        // Removing before adding keeps the size listener registered once even if the rebuilt
        // player instance already holds it.
        ksPlayer.player.removeListener(contentVideoSizeListener)
        ksPlayer.player.addListener(contentVideoSizeListener)
    }

    /**
     * Width and height are raw attribute numbers that are resized only when both are positive;
     * otherwise the layout sizes are left as they are. The drawable setup is wrapped in a try, but
     * the fade-in below runs regardless.
     */
    private fun initLoader(drawableId: Int, width: Int, height: Int) {
        try {
            val loader = binding.loader

            if (width > 0 && height > 0) {
                // Integer arithmetic runs left to right. For example, width 100 on a
                // 1080-pixel-wide screen gives 100*1080/375 = 288, then 288*9/16 = 162. Height 50
                // gives 50*1080/667 = 80, truncated. Both values scale with screen width.
                loader.layoutParams.width = width * Utils.getScreenWidth(loader.context) / 375 * 9 / 16
                loader.layoutParams.height = height * Utils.getScreenWidth(loader.context) / 667
            }
            val animationDrawable = ResourcesCompat.getDrawable(loader.resources, drawableId, null)
            // Only an AnimatedVectorDrawable gets the end callback; any other drawable is set as
            // the indeterminate drawable unchanged.
            if (animationDrawable is AnimatedVectorDrawable) {
                animationDrawable.registerAnimationCallback(object : Animatable2.AnimationCallback() {
                    override fun onAnimationEnd(drawable: Drawable?) {
                        // restart so the loader animation keeps looping
                        animationDrawable.start()
                    }
                })
            }
            loader.indeterminateDrawable = animationDrawable
        } catch (ex: Exception) { }

        // The loader fades from alpha 0 to 1 over 300 ms each time the loader is initialised.
        binding.loader.alpha = 0f
        binding.loader.visibility = View.VISIBLE
        binding.loader.animate()
            ?.alpha(1f)
            ?.setDuration(300)
            ?.start()
    }

    /**
     * A report is sent only when either argument is not none. During an ad the current ad is
     * reported; for content every action except resume is reported. Playback then proceeds through
     * playInternally in all cases.
     */
    fun play(actionReport: ActionReport = ActionReport.none, reasonReport: ReasonReport = ReasonReport.none) {
        if (actionReport != ActionReport.none || reasonReport != ReasonReport.none) {
            if (isAd)
                adPlayer?.apply {
                    adsManager?.currentAd?.let {
                        ksPlayer.reportsRepository.reportAd(it, ksPlayer.ksPlayItem, AdPlayerReportParams(ksPlayer.ksContentPositionInSeconds), actionReport, reasonReport)
                    }
                }
            else if (actionReport != ActionReport.resume)
                // A content resume is not reported here, so play(ActionReport.resume, ...) on
                // content only restarts playback.
                ksPlayer.reportsRepository.reportPlay(ksPlayer.PlayerReportParams(), ksPlayer.playlist, ksPlayer.ksPlayItem, actionReport, reasonReport)
        }
        Log.d("adEventLog", "play. ad state = ${adPlayer?.state}")
        Log.d("adState", "play. ad state = ${adPlayer?.state}")
        playInternally()
    }

    /**
     * Chooses what to start from the ad state. READY starts the ad break and PAUSE resumes the ad.
     * A null or UNSET state, or any state not listed, plays content.
     */
    private fun playInternally() {
        Log.d("adEventLog", "playInternally adPlayer state = ${adPlayer?.state}")
        when (adPlayer?.state) {
            AdPlayerState.READY -> adPlayer?.playAdBreak()
            AdPlayerState.PAUSE -> adPlayer?.resume()
            // While an ad is loading or already playing, nothing is started, so content cannot
            // begin underneath the ad.
            AdPlayerState.LOADING, AdPlayerState.PLAY -> { }
            else -> {
                Log.d("adEventLog", "playInternally play()")
                ksPlayer.ksPlay()
            }
        }
    }

    /**
     * reasonReport has no default, so every caller must pass one. Both players are paused before
     * any reporting. The report is sent only when both action and reason are non-none, unlike
     * play, which needs just one. reportListener.onFinish is still called on every path when
     * given.
     */
    fun pause(
        actionReport: ActionReport = ActionReport.pause, reasonReport:
        ReasonReport
        , reportListener: ReportListener? = null) {
        Log.d("checkKillReport", "VideoPlayerWithAdPlayback pause: START | thread = ${Thread.currentThread()}")
        // Read before adPlayer.pause, so the report decision reflects whether the ad was playing
        // when this call started.
        val adWasPlaying = adPlayer?.isPlaying == true
        adPlayer?.pause()
        ksPlayer.pause()
        if (actionReport != ActionReport.none && reasonReport != ReasonReport.none) {
            if (!isAd)
                // For content, onFinish is called from the reportPlay completion lambda, which is
                // what killPlayer waits on before releasing.
                ksPlayer.reportsRepository.reportPlay(ksPlayer.PlayerReportParams(), ksPlayer.playlist, ksPlayer.ksPlayItem, actionReport, reasonReport) {
                    if (reportListener != null)
                        reportListener.onFinish()
                }
            else
                adPlayer?.apply {
                    val currentAd = adsManager?.currentAd
                    if (currentAd != null) {
                        if (adWasPlaying)
                            ksPlayer.reportsRepository.reportAd(currentAd, ksPlayer.ksPlayItem, AdPlayerReportParams(ksPlayer.ksContentPositionInSeconds), actionReport, reasonReport)
                    }
                    if (reportListener != null)
                        reportListener.onFinish()
                }
        }
        else
            if (reportListener != null)
                reportListener.onFinish()
    }

    /**
     * Reports according to the current mode, shows the poster overlay, stops content, stops and
     * discards the ads manager, and resets isFirstReady.
     */
    fun stop(actionReport: ActionReport = ActionReport.pause, reasonReport: ReasonReport) {
        if (isAd)
            adPlayer?.apply {
                val currentAd = adsManager?.currentAd
                if (currentAd != null) {
                    // Inside apply, isPlaying resolves to the ad player's own flag, so the ad is
                    // reported only if that player was playing.
                    if (isPlaying)
                        ksPlayer.reportsRepository.reportAd(currentAd, ksPlayer.ksPlayItem, AdPlayerReportParams(ksPlayer.ksContentPositionInSeconds), actionReport, reasonReport)
                }
            }
        else
            ksPlayer.reportsRepository.reportPlay(ksPlayer.PlayerReportParams(), ksPlayer.playlist, ksPlayer.ksPlayItem, actionReport, reasonReport)
        binding.imageOverlay.visibility = VISIBLE
        ksPlayer.stop()
        adPlayer?.stopPlayback()
        adPlayer?.killAdsManager()
        // With isFirstReady true, the next onPlayerReady goes through the first-ready branch
        // again, including the ad request check.
        ksPlayer.isFirstReady = true
    }

    /**
     * The report is sent before the swap, so it is built from the item and playlist that are being
     * left. The action is live_rt for live viewing and startover otherwise.
     */
    fun swapEpg(epgItem: EpgItem, watchLive: Boolean) {
        ksPlayer.reportsRepository.reportPlay(ksPlayer.PlayerReportParams(), ksPlayer.playlist, ksPlayer.ksPlayItem, if (watchLive) ActionReport.live_rt else ActionReport.startover)
        ksPlayer.swapEpg(epgItem, watchLive)
    }

    fun report(actionReport: ActionReport = ActionReport.none, reasonReport: ReasonReport = ReasonReport.none) {
        ksPlayer.reportsRepository.reportPlay(ksPlayer.PlayerReportParams(), ksPlayer.playlist, ksPlayer.ksPlayItem, actionReport, reasonReport)
    }

    /**
     * Shows the loader (or the cast caption and poster, depending on cast state) before handing
     * the item to the shared CastManager.
     */
    fun cast(fromContent: Boolean) {
        showLoader()

        CastManager.getSharedInstance(context).apply {
            val ksPlayItem = ksPlayer.ksPlayItem
            if (fromContent)
                // Clears url on the item returned by ksPlayer.ksPlayItem when casting starts from
                // content.
                ksPlayItem.url = ""
            // This call resolves to CastManager's cast, taking the item, the current content
            // position and the playlist, not to this one-argument method.
            cast(ksPlayItem, ksPlayer.ksContentPosition, ksPlayer.playlist)
        }
    }

    /**
     * Returns the new muted state. For example, at volume 0.5 it mutes and returns true; at 0f it
     * unmutes and returns false.
     */
    fun toggleMute(shouldReport: Boolean = false): Boolean {
        if (ksPlayer.volume == 0f)
            unMute(shouldReport)
        else
            mute(shouldReport)
        return ksPlayer.volume == 0f
    }

    fun mute(shouldReport: Boolean = false) {
        ksPlayer.mute()
        if (shouldReport)
            report(ActionReport.mute, ReasonReport.user)
    }

    fun unMute(shouldReport: Boolean = false) {
        ksPlayer.unMute()
        if (shouldReport)
            report(ActionReport.unmute, ReasonReport.user)
    }

    fun disableControls() {
        ksPlayerControlsView?.visibility = View.GONE
    }

    fun enableControls() {
        ksPlayerControlsView?.visibility = View.VISIBLE
    }

    fun showControls() {
        ksPlayerControlsView?.showController()
    }

    fun startHideControlsTimer() {
        ksPlayerControlsView?.startHideControlsTimer()
    }

    fun showControlsWithAutoHide() {
        showControls()
        startHideControlsTimer()
    }

    fun hideControls() {
        ksPlayerControlsView?.hideController()
    }

    fun ksSeekTo(position: Long, utc: Boolean = false) {
        ksPlayer.ksSeekTo(position, utc)
    }

    /**
     * Controls are enabled only when the caller asks for them and the item also allows a
     * controller. Double-tap is configured independently of that.
     */
    private fun ksUseController(useController: Boolean, useDoubleTap: Boolean = false) {
        if (useController && ksPlayer.ksPlayItem.useController)
            enableControls()
        else disableControls()

        setUseDoubleTap(useDoubleTap)
    }

    /**
     * Glide.with(this) ties the request to this view. If applying the loaded drawable throws, only
     * the loader is shown; a cleared load does nothing.
     */
    private fun setImageOverlay(url: String) {
        Glide.with(this)
            .load(url)
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable, transition: Transition<in Drawable>?
                ) {
                    try {
                        setImageOverlay(resource)
                    } catch (ex: Exception) {
                        showLoader()
                    }
                }

                override fun onLoadCleared(placeholder: Drawable?) { }
            })
    }

    /**
     * Shows the poster, arms imageOverlayObserver for the next layout pass, then shows the loader
     * (or cast caption) on top of it.
     */
    private fun setImageOverlay(drawable: Drawable) {
        Log.d("checkPoster", "setImageOverlay: setImageDrawable ")
        binding.imageOverlay.setImageDrawable(drawable)
        binding.imageOverlay.visibility = VISIBLE
        // Removing before adding keeps a single registration when posters are set repeatedly.
        binding.imageOverlay.viewTreeObserver?.removeOnGlobalLayoutListener(imageOverlayObserver)
        binding.imageOverlay.viewTreeObserver?.addOnGlobalLayoutListener(imageOverlayObserver)

        showLoader()
    }

    /**
     * One-shot listener: on the first global layout after a poster is set, it unregisters itself
     * and notifies playerCallback that the poster is loaded.
     */
    private val imageOverlayObserver = object: ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            Log.d("checkPoster", "setImageOverlay: onDraw ")

            binding.imageOverlay.viewTreeObserver?.removeOnGlobalLayoutListener(this)

            playerCallback?.onPosterLoaded()
        }
    }

    private fun hideOverlays() {
        // Elvis binds tighter than ==, so a null cast state counts as none. Overlays are hidden
        // for PROMO, UNDEFINE and SHORT items, or whenever nothing is being cast; while casting
        // any other item type they stay visible.
        if (ksPlayer.ksPlayItem.itemType == ItemType.PROMO || ksPlayer.ksPlayItem.itemType == ItemType.UNDEFINE || ksPlayer.ksPlayItem.itemType == ItemType.SHORT || CastManager.getSharedInstance(context).castState.value ?: PlayerCastState.none == PlayerCastState.none) {
            binding.darken.visibility = GONE
            binding.castCaption.visibility = GONE
            binding.imageOverlay.visibility = GONE
            binding.loader.visibility = GONE
        }
    }

    private fun setUseDoubleTap(useDoubleTap: Boolean) {
        if (useDoubleTap)
            initDoubleTap(ksPlayer.ksPlayItem.jumpValueInSeconds)
        else disableDoubleTap()
    }

    /**
     * Both the rewind and the forward views get the same jump size, taken from the item's
     * jumpValueInSeconds by setUseDoubleTap.
     */
    private fun initDoubleTap(secondsToJump: Int = 0) {
        val rewindDoubleTap = findViewById<View>(R.id.doubleTap_rew)
        attachViewToDoubleTapListener(rewindDoubleTap, secondsToJump)

        val ffwdDoubleTap = findViewById<View>(R.id.doublTap_ffwd)
        attachViewToDoubleTapListener(ffwdDoubleTap, secondsToJump)
    }

    /**
     * Each view gets its own GestureDetector. A double tap moves by +secondsToJump on the forward
     * view and by -secondsToJump on the rewind view, so 10 becomes +10 or -10. A confirmed single
     * tap shows the controls with auto-hide.
     */
    private fun attachViewToDoubleTapListener(view: View, secondsToJump: Int) {
        val doubleTapListener = object: GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(event: MotionEvent): Boolean {
                // The state is set to CONTENT_SEEK before the jump, whichever view was tapped.
                ksPlayer.ksPlayerState = KsPlayerState.CONTENT_SEEK
                if (view == findViewById<View>(R.id.doublTap_ffwd))
                    ksPlayer.jump(secondsToJump)
                if (view == findViewById<View
                        >(R.id.doubleTap_rew))
                    ksPlayer.jump(-secondsToJump)
                return true
            }

            override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
                showControlsWithAutoHide()
                return super.onSingleTapConfirmed(event)
            }

            override fun onDown(e: MotionEvent): Boolean {
                // Return true to handle double-taps.
                return true
            }
        }
        val detector = GestureDetector(context, doubleTapListener)

        view.setOnTouchListener { _, event ->
            return@setOnTouchListener detector.onTouchEvent(event)
        }
    }

    /**
     * Only hides the doubleTap group. Touch listeners attached by an earlier initDoubleTap stay on
     * their views.
     */
    private fun disableDoubleTap() {
        findViewById<Group>(R.id.doubleTap)?.visibility = GONE
    }

    /**
     * Fills the placeholders of the configured DFP tag template: the iu value from makoCatDFP, the
     * once-encoded direct link, the vid and vidId, and the custom parameters from getCustParams.
     */
    private fun getAdTag() : String{
        Log.d("checkThreadError", "VideoPlayerWithAdPlayback getAdTag: thread = ${ Thread.currentThread().name}")
        val tag = KsCoreConfig.params.advertising.dfpAdTag
            .replace("%IU%", with(Utils) { ksPlayer.playlist.makoCatDFP.getJsonStringValue("iu") })
            .replace("%URL%", Utils.encodeOnce(ksPlayer.playlist.videoDetails.directLink))
            .replace("%VID%", ksPlayer.playlist.videoDetails.vid)
            .replace("%VID_ID%", ksPlayer.playlist.videoDetails.vidId)
            .replace("%CUST_PARAMS%",  getCustParams(ksPlayer.playlist.custParams))
        // Takes the text after the first "slotname=" up to the next "&". For example,
        // "x&slotname=/a/b&y=1" yields "/a/b". If "slotname=" is absent, the whole tag is cut at
        // its first "&".
        val adTagIU =  tag.substringAfter("slotname=").substringBefore("&")
        Log.d("terminal", "getAdTag: $adTagIU")
        setTerminal("iu = $adTagIU")
        Log.d("adTagFull", tag)
        return tag
    }

    /**
     * Replaces %GUID% with the item's videoVcmId and removes every "}" character. It then appends
     * the type pair and the user group pair; for example, with JUST_PREROLLS and a blank group,
     * only the type pair is added.
     */
    private fun getCustParams(custParams: String) : String {
        return KsCoreManager.getCustParams(custParams)
            .replace("%GUID%", ksPlayer.ksPlayItem.videoVcmId)
            .replace("}", "") + type + userGroup
    }

    /**
     * Called by KsPlayer after prepare. It replaces any previous controls, builds new ones for the
     * item type, creates the ad player when the policy allows ads, chooses whether controls and
     * double-tap are active, then forwards onInitialized.
     */
    override fun onInitialized() {
        Log.d("videocheck", "KsRootView onInitialized. itemType = ${ksPlayer.ksPlayItem.itemType}")

        ksPlayerControlsView?.let { controlsView ->
            controlsView.ksPlayer?.removePlayerListener(controlsView)
            controlsView.ksPlayer = null
            removeView(controlsView)
        }

        // When KsCoreManager.layouts has no entry for this item type, ksPlayerControlsView stays
        // null after the removal above, and every later controls call is a no-op.
        KsCoreManager.layouts[ksPlayer.ksPlayItem.itemType]?.let { controlsLayout ->
            @Suppress("UNCHECKED_CAST")

            ksPlayerControlsView = try {
                // A failed cast or constructor call is caught and leaves the controls null rather
                // than throwing.
                createControls(controlsLayout as Class<KsPlayerControlsView>)
            } catch (ex: Exception) {
                null
            }
            ksPlayerControlsView?.apply {
                layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                tag = R.string.controls_tag
                // New controls start fully transparent with every child set to GONE. Showing them
                // is left to the controls' own showController logic.
                alpha = 0f
                for (view in children)
                    view.visibility = View.GONE

                this@KsPlayerView.addView(this)
            }
        }

        // A new AdPlayer is built each time onInitialized runs with ads allowed. It receives the
        // ad UI container and the live flag, and its player reports frame sizes to
        // adsVideoSizeListener.
        if (ksPlayer.adsPolicy != VideoAdsPolicy.NO_ADS) {
            adPlayer = AdPlayer(context, binding.adUI, ksPlayer.isLive, this).apply {
                player?.addListener(adsVideoSizeListener)
            }

            if (KsCoreConfig.params.terminalLog)
                //used for test terminal
                FrameLayout.inflate(context, R.layout.terminal, this)
        }

        ksPlayerControlsView?.apply {
            this.ksPlayer = this@KsPlayerView.ksPlayer
            this.onInitialized()

            // PROMO and SHORT items never get a controller. For other items, the controller and
            // double-tap follow the item's useController and doubleTap flags.
            if (this.ksPlayer!!.ksPlayItem.itemType != ItemType.PROMO && this.ksPlayer!!.ksPlayItem.itemType != ItemType.SHORT ) {
                if (this.ksPlayer!!.ksPlayItem.useController)
                    ksUseController(this.ksPlayer!!.ksPlayItem.useController, this.ksPlayer!!.ksPlayItem.doubleTap)
                else ksUseController(false)
            } else ksUseController(false)
        }
        playerCallback?.onInitialized()
        Log.d("videocheck", "KsRootView last row of onInitialized. itemType = ${ksPlayer.ksPlayItem.itemType}")
    }

    /**
     * Returns null when the class lacks a constructor taking only a Context, or when instantiation
     * throws.
     */
    private fun <T : KsPlayerControlsView> createControls(controlsClass: Class<T>): T? = try {
        controlsClass.getDeclaredConstructor(Context::class.java)
            .newInstance(context)
    } catch (ex: Exception) {
        null
    }

    override fun onPauseForAds() {
        playerCallback?.onPauseForAds()
    }

    override fun onResumeAfterAds() {
        playerCallback?.onResumeAfterAds()
    }

    /**
     * The first ready event either starts the ad request or starts content. Later ready events,
     * such as after a seek, only hide overlays and resume or notify.
     */
    override fun onPlayerReady() {
        Log.d("videocheck", "VideoPlayerWithAdPlayback onPlayerReady")
        Log.d("adEventLog", "VideoPlayerWithAdPlayback onPlayerReady. isFirstReady = ${ksPlayer.isFirstReady} | adsPolicy = ${ksPlayer.adsPolicy.name}")
        if (ksPlayer.isFirstReady) {
            ksPlayerControlsView?.onPlayerReady()

            // Ads are requested only when allowed and the ad player has neither a manager nor a
            // state beyond UNSET, so the request happens once per first-ready cycle.
            if (ksPlayer.adsPolicy != VideoAdsPolicy.NO_ADS && adPlayer?.adsManager == null && adPlayer?.state == AdPlayerState.UNSET) {
                try{
                    setTerminal("video url = ${if(ksPlayer.playlist.hasMedia) ksPlayer.playlist.selectedMedia.url else ""}")
                    setTerminal("ad policy = ${ksPlayer.adsPolicy}")
                } catch (ex: Exception) { }
                // Returning here skips hiding the overlays, playing and notifying. onAdBreakReady
                // or onContentResumeRequested completes that work once ads respond.
                adPlayer?.requestAds(getAdTag(), ksPlayer)
                return
            }
            Log.d("checkJump", "onPlayerReady: no ads - hideOverlays")

            // Reached without ads, or when ads were already requested. Content starts only if the
            // item plays when ready and no ad is active.
            hideOverlays()

            if (ksPlayer.ksPlayItem.playWhenReady && !isAd) {
                Log.d("adEventLog", "onPlayerReady play() 1")
                if (controlsEnabled && ksPlayer.ksPlayItem.useController)
                    showControlsWithAutoHide()
                playInternally()
            }
            playerCallback?.onPlayerReady()
        }
        else {
            // In this branch playerCallback.onPlayerReady is called only when the item does not
            // auto-play.
            Log.d("checkJump", "onPlayerReady: after seek - hideOverlays")
            hideOverlays()
            Log.d("adEventLog", "onPlayerReady play() 2")
            if (ksPlayItem.playWhenReady)
                playInternally()
            else
                playerCallback?.onPlayerReady()
        }
    }

    /**
     * Content starting to play stops the controls' pause-ad timer, so a pause ad is only scheduled
     * while content stays paused.
     */
    override fun onContentPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) ksPlayerControlsView?.stopAdPauseTimer()
        playerCallback?.onContentPlayingChanged(isPlaying)
        ksPlayerControlsView?.onContentPlayingChanged(isPlaying)
    }

    /**
     * Each loop is reported as complete, except for PROMO items.
     */
    override fun onLoop() {
        if (ksPlayer.ksPlayItem.itemType != ItemType.PROMO)
            ksPlayer.reportsRepository.reportPlay(ksPlayer.PlayerReportParams(), ksPlayer.playlist, ksPlayer.ksPlayItem, ActionReport.complete)
        playerCallback?.onLoop()
    }

    /**
     * PROMO items are never reported. Otherwise, the completion reason is autoNextEpisode when a
     * next episode exists.
     */
    override fun onPlayerFinish(nextEpisodeExists: Boolean) {
        if (ksPlayer.ksPlayItem.itemType != ItemType.PROMO)
            if (nextEpisodeExists)
                ksPlayer.reportsRepository.reportPlay(ksPlayer.PlayerReportParams(), ksPlayer.playlist, ksPlayer.ksPlayItem, ActionReport.complete, ReasonReport.autoNextEpisode)
            else
                ksPlayer.reportsRepository.reportPlay(ksPlayer.PlayerReportParams(), ksPlayer.playlist, ksPlayer.ksPlayItem, ActionReport.complete)
        playerCallback?.onPlayerFinish(nextEpisodeExists)
    }

    /**
     * Idle viewing is reported as a pause with reason userIdle before the event is forwarded.
     */
    override fun onStopWatchingTime() {
        ksPlayer.reportsRepository.reportPlay(ksPlayer.PlayerReportParams(), ksPlayer.playlist, ksPlayer.ksPlayItem, ActionReport.pause, ReasonReport.userIdle)
        playerCallback?.onStopWatchingTime()
    }

    /**
     * Uses the same item-type and cast test as hideOverlays. Normally it shows the spinner; while
     * casting a non-promo, non-short item, it shows the cast caption and poster instead.
     */
    override fun showLoader() {
        if (ksPlayer.ksPlayItem.itemType == ItemType.PROMO || ksPlayer.ksPlayItem.itemType == ItemType.SHORT || ksPlayer.ksPlayItem.itemType == ItemType.UNDEFINE ||  CastManager.getSharedInstance(context).castState.value ?: PlayerCastState.none == PlayerCastState.none)
            binding.loader.visibility = VISIBLE
        else {
            binding.castCaption.visibility = VISIBLE
            binding.imageOverlay.visibility = VISIBLE
        }
    }

    override fun onCreditTime() {
        super.onCreditTime()
    }

    /**
     * Besides forwarding progress, it fires onCreditTime once each time progress reaches the
     * controls' creditTime, using showEndView as a latch. The latch is re-armed whenever progress
     * is below the credit time or no next episode exists.
     */
    override fun onProgress(progress: Int) {
        super.onProgress(progress)
        ksPlayerControlsView?.onProgress(progress)
        playerCallback?.onProgress(progress)
        if (ksPlayer.playlist.nextEpisode.isNotEmpty()) {
            // With no controls the value is -1, which is never inside 0..progress, so the credit
            // event cannot fire.
            val creditTime = ksPlayerControlsView?.creditTime ?: -1
            // Example with creditTime 300: progress 299 re-arms the latch, 300 fires and clears
            // it, 301 does nothing, and seeking back to 100 re-arms it.
            if (creditTime in 0..progress) {
                if (showEndView) {
                    showEndView = false
                    ksPlayerControlsView?.onCreditTime()
                    playerCallback?.onCreditTime()
                }
            }
            else
                showEndView = true
        }
        else
            showEndView = true
        // For START_OVER content that is playing, once a positive position reaches the content
        // duration, playback is stopped and treated as finished with no next episode. The
        // positive-position check means a position of 0 never triggers this, even when the
        // duration is 0.
        if (isPlaying && !isAd && ksPlayer.ksPlayItem.itemType == ItemType.START_OVER && ksPlayer.ksContentPosition > 0 && ksPlayer.ksContentPosition >= ksPlayer.ksContentDuration) {
            ksPlayer.stop()
            onPlayerFinish(false)
        }
    }

    override fun onProgress(progress: Long) {
        super.onProgress(progress)
        ksPlayerControlsView?.onProgress(progress)
        playerCallback?.onProgress(progress)
    }

    override fun onPlayerClick(data: Bundle) {
        playerCallback?.onPlayerClick(data)
    }


    override fun onControlsVisibilityChange(visibility: Int) {
        playerCallback?.onControlsVisibilityChange(visibility)
    }

    override fun onError(messageType: Int, showMessage: Boolean) {
        playerCallback?.onError(messageType, showMessage)
    }

    /**
     * Stops with reason back (action defaults to pause), then notifies onCancel and also sends a
     * click bundle keyed "closeBtn".
     */
    override fun onCancel() {
        stop(reasonReport = ReasonReport.back)
        playerCallback?.onCancel()
        playerCallback?.onPlayerClick(bundleOf("closeBtn" to ""))
    }

    override fun onLog(log: String) {
        playerCallback?.onLog(log)
    }

    /**
     * Reports the error against the current ad if one exists. When told to kill the ad player, it
     * drops it and resumes content as if no ads existed; isAd is then false, so playInternally
     * goes to content.
     */
    override fun onAdFailed(errorMessage: String, errorCode: Int, killAdPlayerAndResumeContent: Boolean) {
        adPlayer?.apply {
            adsManager?.currentAd?.let {
                ksPlayer.reportsRepository.reportAd(it, ksPlayer.ksPlayItem, AdPlayerReportParams(ksPlayer.ksContentPositionInSeconds), errorMessage = errorMessage, errorCode = errorCode)
            }
        }
        setTerminal("AD_BREAK_FETCH_ERROR - $errorMessage")
        if (killAdPlayerAndResumeContent) {
            adPlayer?.player?.removeListener(adsVideoSizeListener)
            adPlayer = null
            onContentResumeRequested(AdPlayer.PodIndex.none)
        }
    }

    /**
     * The loader appears only if neither player is playing.
     */
    override fun onAdBuffering() {
        if (!isPlaying)
            showLoader()
        setTerminal("AD_BUFFERING")
    }

    override fun onAdLoaded() {
        setTerminal("AD_LOADED")
    }

    /**
     * For a preroll, the ad is started only if the item auto-plays and an ad is active, and
     * onPlayerReady is always forwarded, completing the early return in onPlayerReady. A midroll
     * pod, matched by membership, starts at once. A postroll pod, or any other value, does
     * nothing.
     */
    override fun onAdBreakReady(podIndex: Int) {
        setTerminal("AD_BREAK_READY. pod Index = $podIndex")
        when (podIndex) {
            AdPlayer.PodIndex.preroll -> {
                if (ksPlayer.ksPlayItem.playWhenReady && isAd) {
                    Log.d("adEventLog", "onAdBreakReady play()")
                    playInternally()
                }
                playerCallback?.onPlayerReady()
            }
            in AdPlayer.PodIndex.midroll -> adPlayer?.playAdBreak()
            AdPlayer.PodIndex.postroll -> {}
        }
    }

    /**
     * The ad-start report is posted 100 ms later on this view's queue. If the ad player or its
     * current ad is gone by then, nothing is reported.
     */
    override fun onAdStarted() {
        setTerminal("AD_STARTED")
        Log.d("checkJump", "onAdStarted: podIndex = none - hideOverlays")
        hideOverlays()

        postDelayed({
            adPlayer?.apply {
                adsManager?.currentAd?.let {
                    ksPlayer.reportsRepository.reportAd(it, ksPlayer.ksPlayItem,
                        AdPlayerReportParams(ksPlayer.ksContentPositionInSeconds), ActionReport.adStart)
                }
            }
        }, 100)
    }

    /**
     * The first ad progress tick hides a loader that is still visible.
     */
    override fun onAdProgress() {
        if (binding.loader.visibility == VISIBLE) binding.loader.visibility = GONE
    }

    override fun onAdPlayClicked() {
        adPlayer?.apply {
            adsManager?.currentAd?.let {
                ksPlayer.reportsRepository.reportAd(it, ksPlayer.ksPlayItem,
                    AdPlayerReportParams(ksPlayer.ksContentPositionInSeconds), ActionReport.resume, ReasonReport.user)
            }
        }
    }

    override fun onAdPauseClicked() {
        adPlayer?.apply {
            adsManager?.currentAd?.let {
                ksPlayer.reportsRepository.reportAd(it, ksPlayer.ksPlayItem,
                    AdPlayerReportParams(ksPlayer.ksContentPositionInSeconds), ActionReport.pause, ReasonReport.user)
            }
        }
    }

    override fun onAdPaused() {
        setTerminal("AD_PAUSED")
    }

    override fun onAdResumed() {
        binding.loader.visibility = GONE
        setTerminal("AD_RESUMED")
    }

    override fun onSkipButton() {
        setTerminal("SKIPPABLE_STATE_CHANGED")
    }

    override fun onSkipped() {
        setTerminal("AD_SKIPPED")
        adPlayer?.apply {
            adsManager?.currentAd?.let {
                ksPlayer.reportsRepository.reportAd(it, ksPlayer.ksPlayItem,
                    AdPlayerReportParams(ksPlayer.ksContentPositionInSeconds), ActionReport.adSkip, ReasonReport.user)
            }
        }
    }

    override fun onAdCompleted() {
        setTerminal("AD_COMPLETED")
        adPlayer?.apply {
            adsManager?.currentAd?.let {
                ksPlayer.reportsRepository.reportAd(it, ksPlayer.ksPlayItem,
                    AdPlayerReportParams(ksPlayer.ksContentPositionInSeconds), ActionReport.complete)
            }
        }
    }

    /**
     * Chooses the content report for the pod. A preroll on VOD with a positive seekTo is reported
     * as ContinueWatch with reason none; for example, seekTo 120 with a preroll gives
     * ContinueWatch. Other prerolls are reported as pause with reason preroll, midrolls as pause
     * with reason midroll, and postrolls or unknown pods are not reported.
     */
    override fun onContentPauseRequested(podIndex: Int) {
        setTerminal("CONTENT_PAUSE_REQUESTED")
        val vodHasSeekToValue = ksPlayer.ksPlayItem.itemType == ItemType.VOD && ksPlayer.ksPlayItem.seekTo > 0
        val reasonReport = when (podIndex) {
            AdPlayer.PodIndex.preroll ->
                if (vodHasSeekToValue)
                    ReasonReport.none
                else
                        ReasonReport.preroll
            in AdPlayer.PodIndex.midroll -> ReasonReport.midroll
            AdPlayer.PodIndex.postroll -> null
            else -> null
        }
        reasonReport?.let {reason ->
            val actionReport = if (podIndex == AdPlayer.PodIndex.preroll && vodHasSeekToValue) ActionReport.ContinueWatch else ActionReport.pause
            ksPlayer.reportsRepository.reportPlay(ksPlayer.PlayerReportParams(), ksPlayer.playlist, ksPlayer.ksPlayItem, actionReport, reason)
        }
        // Controls are detached from visibility updates and hidden before content pauses, so they
        // cannot appear over the ad.
        ksPlayerControlsView?.removeVisibilityListener()
        disableControls()
        ksPlayer.pauseForAds()
        // The ad texture view is made visible and bound only after content is paused for ads.
        setAdPlayerRenderView()
        onPauseForAds()
    }

    /**
     * Undoes the ad setup: it unbinds the ad texture, restores the content aspect ratio if known,
     * resumes according to the pod, re-enables the controls according to the item, and notifies.
     */
    override fun onContentResumeRequested(podIndex: Int) {
        Log.d("adEventLog", "onContentResumeRequested. podIndex: $podIndex. content position in minutes: ${ksPlayer.contentPosition / 1000 / 60} and isPlay = $isPlaying and isAd = $isAd")
        setTerminal("CONTENT_RESUME_REQUESTED")

        removeAdPlayerRenderView()
        // A 0 ratio means no content size was reported yet, so the surface keeps whatever ratio
        // the ad set.
        if (contentRatio != 0f) {
            setAspectRatio(contentRatio)
        }
        when (podIndex) {
            // Reached from onAdFailed, and behaves like the no-ads path of onPlayerReady.
            AdPlayer.PodIndex.none -> {
                Log.d("checkJump", "onContentResumeRequested: podIndex = none - hideOverlays")
                hideOverlays()
                if (ksPlayer.ksPlayItem.playWhenReady) {
                    if (controlsEnabled && ksPlayer.ksPlayItem.useController)
                        showControlsWithAutoHide()
                    playInternally()
                }
                playerCallback?.onPlayerReady()
            }
            AdPlayer.PodIndex.preroll -> {
                ksPlayer.resumeAfterAds()
                // Controls are shown one second after a preroll ends, and only when they are
                // enabled and the item uses a controller.
                postDelayed({
                    if (controlsEnabled && ksPlayer.ksPlayItem.useController)
                        showControlsWithAutoHide()
                }, 1000)

                Log.d("checkJump", "onAdStarted: podIndex = preroll + playbackState = READY - hideOverlays")
                // Overlays are hidden here only if content is already ready; otherwise they stay
                // visible.
                if (ksPlayer.playbackState == Player.STATE_READY)
                    hideOverlays()
            }
            in AdPlayer.PodIndex.midroll -> {
                ksPlayer.resumeAfterAds()
            }
            AdPlayer.PodIndex.postroll -> { }
        }

        // Controls visibility is reset from useController alone, whatever the item type.
        ksPlayerControlsView?.visibility = if (ksPlayer.ksPlayItem.useController) View.VISIBLE else View.GONE
        ksPlayerControlsView?.setVisibilityListener()
        onResumeAfterAds()
    }

    override fun allAdsCompleted() {
        setTerminal("ALL_ADS_COMPLETED")
    }

    override fun onAdCanceled() {
        onCancel()
    }

    override fun onPosterLoaded() {
        super.onPosterLoaded()
    }

    /**
     * The ratio is width * pixelWidthHeightRatio / height. For example, 1920x1080 with square
     * pixels gives about 1.778, and any zero dimension gives 0.
     */
    private fun setAspectRatio(videoSize: VideoSize, isContent: Boolean) {
        val videoWidth = videoSize.width
        val videoHeight = videoSize.height
        val aspectRatio = if (videoHeight != 0 && videoWidth != 0)
            (videoWidth * videoSize.pixelWidthHeightRatio / videoHeight)
        else 0f
        // A 0 ratio is ignored, so the current surface ratio is kept.
        if (aspectRatio == 0f) return
        // Content ratios are always remembered, but applied only when no ad is active;
        // onContentResumeRequested applies them later.
        if (isContent) {
            contentRatio = aspectRatio
            if (isAd) return
        }
        setAspectRatio(aspectRatio)
    }

    private fun setAspectRatio(ratio: Float) {
        Log.d("onVideoSizeChanged", "onVideoSizeChanged setAspectRatio: ratio = $ratio")
        binding.surfaceContainer.setAspectRatio(ratio)
    }

    /**
     * Ad rendering is detached before the content player is bound to surfaceView.
     */
    private fun initKsPlayerRenderView() {
        removeAdPlayerRenderView()
        ksPlayer.player.setVideoSurfaceView(binding.surfaceView)
    }

    private fun removeAdPlayerRenderView() {
        // Passing null unbinds the ad player from the texture view before the view is hidden.
        adPlayer?.player?.setVideoTextureView(null)
        binding.adsTextureView.visibility = GONE
    }

    private fun setAdPlayerRenderView() {
        binding.adsTextureView.visibility = VISIBLE
        adPlayer?.player?.setVideoTextureView(binding.adsTextureView)
    }

    /**
     * Latch for the credit event in onProgress(Int); true means the next crossing of creditTime
     * may fire.
     */
    internal var showEndView = true

    /**
     * Active only when terminalLog is on. It reveals the terminal and its arrow on first use, then
     * prepends each event, so the newest line is at the top. When logging is off, it hides a
     * visible terminal.
     */
    fun setTerminal(adEvent: String) {
        Log.d("terminal log::::", "setTerminal:${KsCoreConfig.params.terminalLog} ")
        if (KsCoreConfig.params.terminalLog) {
            if (terminal != null && terminal?.visibility != View.VISIBLE) {
                terminal?.visibility = View.VISIBLE
                findViewById<View>(R.id.terminalArrow).visibility = View.VISIBLE
            }
            val date = Date()
            val strDateFormat = "HH:mm:ss.SSS"
            val dateFormat = SimpleDateFormat(strDateFormat, Locale.ROOT)
            // Produces lines such as "14:03:07.250: AD_LOADED", using Locale.ROOT so the digits do
            // not depend on the device locale.
            val formattedDate = dateFormat.format(date) + ": " + adEvent + "\n"

            // The full previous text is kept, so the terminal grows with every call.
            val output = "$formattedDate${terminal?.text ?: ""}"
            terminal?.text = output
        } else if (terminal?.visibility == View.VISIBLE) {
            terminal?.visibility = View.GONE
            findViewById<View>(R.id.terminalArrow).visibility = View.GONE
        }
    }

    /**
     * The darken layer fades from alpha 0 to 1 over 300 ms on every attach.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        binding.darken.alpha = 0f
        binding.darken.visibility = View.VISIBLE
        binding.darken.animate().alpha(1f).setDuration(300).start()
    }

    /**
     * Removes the poster observer and stops the pause-ad timer, so neither fires after detach.
     */
    override fun onDetachedFromWindow() {
        viewTreeObserver?.removeOnGlobalLayoutListener(imageOverlayObserver)
        ksPlayerControlsView?.stopAdPauseTimer()
        super.onDetachedFromWindow()
    }

    /** Hides the view once the fade-out animation ends.  */
    private inner class FadeOutListener : Animation.AnimationListener {
        var view: View? = null
        constructor(view: View?) {
            this.view = view
        }

        override fun onAnimationStart(animation: Animation) {}
        override fun onAnimationRepeat(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) {
            view?.visibility = View.GONE
        }
    }

    /**
     * Fetches a pause ad when the timer fires. A JSON object response fills the title, optional
     * subtitle and image, fades the ad in, and sends an impression request to imp_url with no
     * callback. A bare success or an error re-enables controls; string and array responses only
     * call super.
     */
    override fun onTimerFinished(title: String, subTitle: String, iu: String) {
        val pauseAdURL = KsCoreConfig.params.advertising.pauseAdUrl.replace("%IU%", with(Utils) { ksPlayer.playlist.makoCatDFP.getJsonStringValue("iu") })
            .replace("%CUST_PARAMS%", getCustParams(ksPlayer.playlist.custParams))

        PlayerNetworkManager.get(pauseAdURL, context, object : PlayerHttpResponseCallback {
            override fun onSuccess(response: String) {
                super.onSuccess(response)
            }

            override fun onSuccess(response: JSONArray) {
                super.onSuccess(response)
            }

            override fun onSuccess(response: JSONObject) {
                super.onSuccess(response)
                setTerminal("pauseAd:  $response")
                disableControls()
                ksPlayerControlsView?.cancelHideControlsTimer()

                // The subtitle is shown only for non-live content when it is non-empty and differs
                // from the title.
                if(!isLive && subTitle.isNotEmpty() && subTitle != title) {
                    binding.pauseAdSubtitle.text = subTitle
                    binding.pauseAdSubtitle.visibility = View.VISIBLE
                } else {
                    binding.pauseAdSubtitle.visibility = View.GONE
                }

                binding.pauseAdTitle.text = title
                Glide.with(context).load(with(Utils) { response.getJsonStringValue("image") }).into(binding.pauseAdImage)
                fadeInPauseAd(binding.pauseAd)

                binding.pauseAd.setOnClickListener {
                    resumePauseAd()
                }

                // The impression request uses the imp_url field of the same response, and its
                // result is ignored.
                PlayerNetworkManager.get(with(Utils) { response.getJsonStringValue("imp_url") }, context, null)
            }

            // Controls stay disabled only on the JSON-object success path; this path and onError
            // re-enable them.
            override fun onSuccess() {
                super.onSuccess()
                enableControls()
            }

            override fun onError(messageType: Int, showMessage: Boolean) {
                super.onError(messageType, showMessage)
                enableControls()
            }
        })
    }

    /**
     * Hides the pause ad, resumes playback, and shows the controls with auto-hide. It is used as
     * the pause ad's click handler.
     */
    fun resumePauseAd() {
        Log.d("showButton", "onTimerFinished: ")
        binding.pauseAd.visibility = GONE
        // Called with its defaults (both none), so resuming from a pause ad sends no report.
        play()
        enableControls()
        showControlsWithAutoHide()
    }

    /**
     * The pause ad fades in over 1000 ms. It becomes visible on a black background when the
     * animation starts.
     */
    private fun fadeInPauseAd(view: View) {
        val fadeInAnimation: Animation = AlphaAnimation(0f, 1f)
        fadeInAnimation.duration = 1000
        fadeInAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                binding.pauseAd.setBackgroundColor(Color.BLACK)
                view.visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                view.setAlpha(1f)
                // Focus moves to the pause ad when the fade ends, so its click listener can be
                // triggered without touching the screen.
                binding.pauseAd.requestFocus()
            }
        })
        view.startAnimation(fadeInAnimation)
    }

    private fun fadeOut(controllerView: View?) {
        val fadeOut: Animation = AlphaAnimation(1f, 0f)
        fadeOut.interpolator = AccelerateDecelerateInterpolator()
        fadeOut.duration = 1000
        fadeOut.setAnimationListener(FadeOutListener(controllerView))
        if (controllerView != null) {
            controllerView.startAnimation(fadeOut)
        }
    }
}
