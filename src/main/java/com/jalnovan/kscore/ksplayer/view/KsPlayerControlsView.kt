/*
 * Acts as the base control overlay for a KsPlayer, forwarding user actions such as play, pause,
 * stop, jump, seek, speed, mute and EPG swap to the attached player, and logging most of them
 * through the player's reports repository first. Assigning ksPlayer registers this view as a
 * player listener, so onInitialized, onPlayerReady and the progress callbacks come back here.
 * onPlayerReady computes creditTime, then hands the duration to onKsDuration for subclasses.
 * Visibility follows alpha fades and a delayed hide runnable, and each visibility change stamps
 * lastKeyStroke and notifies the player's callbacks. The player-derived properties fall back to
 * zero, false or null while no player is attached.
 */
package com.jalnovan.kscore.ksplayer.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.core.view.children
import androidx.media3.common.C
import androidx.media3.common.Player

import com.jalnovan.kscore.R
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.ksplayer.KsPlayer
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.helpers.PlayerCallback
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.ksplayer.helpers.ThumbnailManagerCallbacks
import com.jalnovan.kscore.ksplayer.helpers.managers.ThumbnailManager
import com.jalnovan.kscore.ksplayer.model.epg.EpgItem

/**
 * the base class for the player controllers
 */
open class KsPlayerControlsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ThumbnailManagerCallbacks, PlayerCallback {
    /**
     * Holds the pause-ad countdown; startTimer creates it and stopAdPauseTimer resets it to null,
     * including from the timer's own onFinish.
     */
    var countDownTimer: CountDownTimer? = null

    /**
     * the instance of the actual player
     */
    var ksPlayer: KsPlayer? = null
        set(ksPlayer) {
            // Registering here is what routes PlayerCallback events such as onPlayerReady and
            // onInitialized into this view; assigning null only clears the field.
            field = ksPlayer
            ksPlayer?.addPlayerListener(this)
        }
    /**
     * Incremented by each onLazyInitCounter callback and reset to zero by clearSeek; getThumbnail
     * passes the current count with every request.
     */
    var lazyInitCounter: Int = 0
        private set

    /** this runnable is used to hide the controller after specific time period */
    private val hideRunnable = Runnable {
        hideController()
    }
    /**
     * Built on first use, so no manager exists until initThumbnail or getThumbnail runs.
     */
    private val thumbnailManager by lazy {
        ThumbnailManager(context, this)
    }

    /**
     * Checked only in setVisibility; showController and hideController call setVisibilityChanged
     * directly, so their fades notify regardless of this flag.
     */
    private var shouldCallOnVisibilityChange = true

    /**
     * Position in milliseconds where credits begin, or -1 when credits do not apply; set only by
     * calculateCreditTime.
     */
    var creditTime: Int = -1
        private set

    init {
        this.id = R.id.ksPlayerControlView

        //make sure the screen is not turned off while the streaming is active
        keepScreenOn = true

        //set listeners
        setVisibilityListener()

        //set clicks
        setClickListener()
    }

    /** determines whether the content has been fully watched or not */
    val fullyWatched: Boolean get() {
            // The range starts at 1, so the -1 and 0 values of creditTime never match. Example:
            // creditTime 5000 and position 6000 give true.
            return if (playerIsNotNull) {
                creditTime in 1..contentPosition || playbackState == Player.STATE_ENDED
            } else {
                false
            }
        }

    val isControlVisible: Boolean get() {
            // Only full opacity counts, so during a fade the controls are treated as hidden.
            return alpha == 1f
        }

    protected val playerIsNull get() = ksPlayer == null

    protected val playerIsNotNull get() = !playerIsNull

    protected val contentPosition get() = ksPlayer?.contentPosition ?: 0L

    protected val positionUTC get() = ksPlayer?.positionUTC ?: 0L

    protected val ksContentPosition get() = ksPlayer?.ksContentPosition ?: 0L

    protected val ksContentPositionInSeconds get() = ksPlayer?.ksContentPositionInSeconds ?: 0L

    protected val ksContentDuration get() = ksPlayer?.ksContentDuration ?: 0

    protected val contentDuration get() = ksPlayer?.contentDuration ?: 0L

    protected val dvrStartTimeUTC get() = ksPlayer?.dvrStartTimeUTC ?: 0L

    protected val dvrEndTimeUTC get() = ksPlayer?.dvrEndTimeUTC ?: 0L

    protected var lastKeyStroke
        get() = ksPlayer?.lastKeyStroke ?: 0L
        /**
         * The JvmName keeps this setter from clashing with the explicit setLastKeyStroke(Long)
         * function, which has the same JVM signature.
         */
        @JvmName("updateLastKeyStroke") set(value) { setLastKeyStroke(value) }

    fun setLastKeyStroke(value: Long) { ksPlayer?.lastKeyStroke = value }

    protected val playbackState get() = ksPlayer?.playbackState

    protected val ksPlayerState get() = ksPlayer?.ksPlayerState

    protected val isPlaying get() = ksPlayer?.isPlaying ?: false

    // unset time value when there is no player
    protected val currentLiveOffset get() = ksPlayer?.currentLiveOffset ?: C.TIME_UNSET

    protected val isLive get() = ksPlayer?.isLive ?: false

    protected val hasProgramDateTime get() = ksPlayer?.hasProgramDateTime ?: false

    protected val playlist get() = ksPlayer?.playlist

    protected val epg get() = ksPlayer?.epg

    val ksPlayItem get() = ksPlayer?.ksPlayItem

    protected val adsPolicy get() = ksPlayer?.adsPolicy

    protected open fun clearSeek() {
        lazyInitCounter = 0
    }

    protected fun play(reasonReport: ReasonReport = ReasonReport.user) {
        // Only a dvrBack reason is reported, as a resume; other reasons just start playback.
        if (reasonReport == ReasonReport.dvrBack) {
            ksPlayer?.let {
                it.reportsRepository.reportPlay(
                    it.PlayerReportParams(), it.playlist, it.ksPlayItem,
                    ActionReport.resume, reasonReport
                )
            }
        }
        ksPlayer?.ksPlay()
    }

    protected fun pause(
        actionReport: ActionReport = ActionReport.pause,
        reason: ReasonReport
    ) {
        ksPlayer?.let {
            it.reportsRepository.reportPlay(
                it.PlayerReportParams(), it.playlist, it.ksPlayItem,
                actionReport, reason
            )
            it.pause()
        }
        // The pause-ad countdown starts only for user pauses and only when the config enables it,
        // running for pauseAdTime milliseconds.
        if (reason == ReasonReport.user && KsCoreConfig.params.pauseAdEnable) startTimer(KsCoreConfig.params.pauseAdTime)
    }

    protected fun stop(
        action: ActionReport = ActionReport.pause,
        reasonReport: ReasonReport
    ) {
        ksPlayer?.let {
            it.reportsRepository.reportPlay(
                it.PlayerReportParams(), it.playlist, it.ksPlayItem,
                action, reasonReport
            )
            it.ksStop()
        }
    }

    /**
     * The default action follows the sign of seconds: zero gives none, zero or above gives
     * SkipForward, and a negative value gives SkipBackward.
     */
    fun jump(
        seconds: Int = 0,
        actionReport: ActionReport = if (seconds == 0)
            ActionReport.none
        else if (seconds >= 0 && seconds <= Int.MAX_VALUE)
            ActionReport.SkipForward
        else
            ActionReport.SkipBackward,
        reasonReport: ReasonReport = ReasonReport.user
    ) {
        // Reporting is skipped when both action and reason are none, and it is always skipped for
        // resume.
        if ((actionReport != ActionReport.none || reasonReport != ReasonReport.none) &&
            actionReport != ActionReport.resume
        ) {
            ksPlayer?.let {
                // The jump target is in seconds and the report takes milliseconds. For example, at
                // 120 s a +10 jump reports 130000.
                val jumpPoint = it.ksContentPositionInSeconds + seconds
                it.reportsRepository.reportPlay(
                    it.PlayerReportParams(jumpPoint * 1000), it.playlist, it.ksPlayItem,
                    actionReport, reasonReport
                )
            }
        }
        // A zero jump can still be reported, for example with the user reason, but it never moves
        // the player.
        if (seconds != 0) ksPlayer?.jump(seconds)
    }

    /** seeks to a given position **/
    protected fun ksSeekTo(
        position: Long,
        utc: Boolean = false,
        action: ActionReport = ActionReport.resume,
        reason: ReasonReport = ReasonReport.dvr
    ) {
        // This follows the same rule as jump. Because the default action is resume, a call with
        // defaults seeks without reporting.
        if ((action != ActionReport.none || reason != ReasonReport.none) &&
            action != ActionReport.resume
        ) ksPlayer?.let {
            it.reportsRepository.reportPlay(
                it.PlayerReportParams(position), it.playlist, it.ksPlayItem,
                action, reason
            )
        }
        ksPlayer?.ksSeekTo(position, utc)
    }

    protected fun setSpeed(speed: Float) { ksPlayer?.setSpeed(speed) }

    protected fun swapEpg(epgItem: EpgItem, watchLive: Boolean) {
        // Watching live reports live_rt, and anything else reports a startover.
        val action = if (watchLive) ActionReport.live_rt else ActionReport.startover
        ksPlayer?.let {
            it.reportsRepository.reportPlay(
                it.PlayerReportParams(), it.playlist, it.ksPlayItem,
                action, ReasonReport.user
            )
            it.swapEpg(epgItem, watchLive)
        }
    }

    protected fun getScrubberPosition(timeBar: View, position: Long, duration: Long): Float {
        // The fraction of duration is scaled to the track width inside the padding. For example,
        // position 30 of 120 on a 400 px track gives 100. A zero duration makes the float division
        // yield NaN or Infinity.
        val scrubberPositionOnScreen =
            position.toFloat() / duration
                .toFloat() *
                    ((timeBar.right - timeBar.left - timeBar.paddingLeft - timeBar.paddingRight).toFloat())
        Log.d("scrubberPosition", "scrubberPositionOnScreen = $scrubberPositionOnScreen")
        return scrubberPositionOnScreen
    }

    protected fun getProgressBarScrubberPosition(progressBar: ProgressBar, seek: Int = 0): Float {
        // The seek offset is added to the current progress before mapping. For example, progress
        // 50, seek 10 and max 200 give position 60 of 200.
        val actualPosition = seek.toLong() + progressBar.progress
        return getScrubberPosition(
            progressBar,
            position = actualPosition,
            duration = progressBar.max.toLong()
        )
    }

    protected fun toggleMute() {
        // Zero volume is treated as muted; with no player, the mute() branch runs, and it does
        // nothing.
        if (ksPlayer?.volume == 0f) unMute() else mute()
    }

    protected fun mute() { ksPlayer?.mute() }

    protected fun unMute() { ksPlayer?.unMute() }

    /**
     * initializes the [ThumbnailManager] with the current player
     */
    protected fun initThumbnail() { thumbnailManager.init(ksPlayer) }

    fun getThumbnail(position: Long, isFfw: Boolean) {
        thumbnailManager.getThumbnail(position, isFfw, lazyInitCounter)
    }

    final override fun onLazyInitCounter() {
        lazyInitCounter++
    }

    protected fun setPlayerClick(data: Bundle) {
        // If a callback throws, the exception is swallowed and the callbacks after it are not
        // called.
        try {
            ksPlayer?.playerCallbacks?.forEach {
                it.onPlayerClick(data)
            }
        } catch (_: Exception) { }
    }

    override fun onInitialized() {
        initThumbnail()
    }

    override fun onContentPlayingChanged(isPlaying: Boolean) {
    }

    override fun onPlayerReady() {
        // Credit time is computed first, so overrides of onKsDuration already see the new
        // creditTime.
        calculateCreditTime()
        onKsDuration(ksPlayer?.ksContentDuration ?: 0)
    }

    /** credits are used only for VOD long enough for the auto next episode */
    private fun calculateCreditTime() {
        // Only VOD items get a credit point; for any other type, remaining is -1, which forces
        // creditTime to -1 below.
        val remaining = if (ksPlayItem?.itemType != ItemType.VOD) -1L else
            contentDuration - (playlist?.creditsTime ?: 0).toLong() * 1000
        // Credits are kept only if enough content remains before them. For example, a duration of
        // 3600000 with creditsTime 300 leaves 3300000; if that is at least autoNextEpisodeDur,
        // creditTime becomes 300000.
        if (remaining <= 0 || remaining < KsCoreConfig.params.autoNextEpisodeDur)
            creditTime = -1
        else creditTime = (playlist!!.creditsTime * 1000).toInt()
    }

    open fun onKsDuration(maxProgress: Int) {
    }

    override fun onProgress(progress: Int) {

    }

    override fun onProgress(progress: Long) {
    }

    override fun onCreditTime() {

    }

    fun setVisibilityListener() {
        shouldCallOnVisibilityChange = true
    }

    fun removeVisibilityListener() {
        shouldCallOnVisibilityChange = false
    }

    private fun setVisibilityChanged(visibility: Int) {
        // Every notified change also counts as user activity by stamping lastKeyStroke with
        // wall-clock milliseconds.
        setLastKeyStroke(System.currentTimeMillis())
        ksPlayer?.playerCallbacks?.forEach {
            it.onControlsVisibilityChange(visibility)
        }
    }

    fun cancel() {
        ksPlayer?.playerCallbacks?.forEach {
            it.onCancel()
        }
    }

    fun stopAdPauseTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
        println("Timer stopped.")
    }

    fun startTimer(duration: Long) {
        // A running timer is stopped first, so its onFinish cannot clear the new one.
        stopAdPauseTimer()
        countDownTimer = object : CountDownTimer(duration, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
            }

            // The field is cleared before the player is told, so a timer that startTimer creates
            // from onTimerFinished is not discarded.
            override fun onFinish() {
                stopAdPauseTimer()
                ksPlayer?.onTimerFinished()
            }
        }
        countDownTimer?.start()
    }

    override fun setVisibility(visibility: Int) {
        // The old value is read before super runs, so only a real change notifies the callbacks.
        val oldVisibility = getVisibility()
        super.setVisibility(visibility)
        if (shouldCallOnVisibilityChange && visibility != oldVisibility)
            setVisibilityChanged(visibility)
    }

    open fun showController() {
        if (!isControlVisible) {
            // Children become visible before the fade-in so they show during it; hideController
            // sets them GONE only after its fade-out ends.
            children.forEach { it.visibility = VISIBLE }
            animate().alpha(1f).setDuration(300)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        alpha = 1f
                        // Alpha is set again at the end so that isControlVisible sees exactly 1f.
                        setVisibilityChanged(VISIBLE)
                    }
                })
        }
    }

    fun hideController() {
        if (isControlVisible) {
            animate().alpha(0f).setDuration(300)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        alpha = 0f
                        children.forEach { it.visibility = GONE }
                        setVisibilityChanged(INVISIBLE)
                    }
                })
        }
    }

    protected open fun onAppEnteredBackground() {
        (parent as? KsPlayerView)?.showEndView = true
    }

    /**
     * Subclasses return false to keep the controls from auto-hiding.
     */
    open val canStartControlsHidingTimer: Boolean get() = true

    private fun setClickListener() {
        // A tap toggles the controls. Hiding cancels any pending auto-hide, and showing schedules
        // a new one.
        setOnClickListener {
            if (isControlVisible) {
                cancelHideControlsTimer()
                hideController()
            } else {
                showController()
                startHideControlsTimer()
            }
        }
    }

    fun startHideControlsTimer() {
        if (canStartControlsHidingTimer) {
            // Cancelling first leaves at most one hideRunnable pending and restarts the delay from
            // now.
            cancelHideControlsTimer()
            postDelayed(hideRunnable, KsCoreConfig.params.autoHideControlsDuration)
        }
    }

    fun cancelHideControlsTimer() { handler.removeCallbacks(hideRunnable) }
}
