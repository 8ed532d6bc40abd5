/*
 * Drives the on-screen controls of a live or DVR stream: it inflates the controller layout, routes
 * every button to one click dispatcher and turns seek-bar progress into absolute UTC seek targets
 * passed to ksSeekTo. The bar's progress is a millisecond offset into the current EPG program, so
 * currentEpg.startTime is the base for skip and rewind arithmetic. Base-class callbacks
 * (onInitialized, onPlayerReady, onProgress, onContentPlayingChanged) set which views are visible.
 * onProgress moves currentEpg to the next program once playback passes its end, and
 * updateControllersUI then resizes the bar. buttonsBehavior runs after ready, progress, skips and
 * program changes to grey out forward near the DVR end.
 */
package com.melbera.mako.VOD.view.player

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.media3.common.C

import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.databinding.PlayerLiveControllersBinding
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.ksplayer.model.epg.EpgItem
import com.jalnovan.kscore.ksplayer.view.KsPlayerControlsView
import com.jalnovan.twelvePlusCore.managers.CoreUtils

import org.json.JSONObject

class LivePlayerViewControls @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : KsPlayerControlsView(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * Inflated with attachToParent set to true, so the controller views become children of this
     * view and are reached only through this binding.
     */
    val binding: PlayerLiveControllersBinding =
        PlayerLiveControllersBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Starts as an item built from an empty JSON object. It is replaced in onPlayerReady while the
     * bar is still unsized, and again by updateControllersUI on each program change.
     */
    var currentEpg: EpgItem = EpgItem(JSONObject())

    /**
     * Set true only by the pause button and cleared by play, skip, back-to-live and back-to-start;
     * nothing in this class reads it.
     */
    var fromPause: Boolean = false
    /**
     * Captured from currentEpg.isLive when back-to-live is pressed, then consumed and cleared by
     * the next updateControllersUI call.
     */
    var isFromLive: Boolean = false
    /**
     * Starts at -1 so the first drag compares as forward for any progress of zero or more.
     */
    private var lastProgress: Int = -1

    init {
        initViews()

        var position = 0f
        binding.progressbarLayout?.playerProgressBar?.let { progressBar ->
            progressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Progress set by onProgress during playback is ignored, so the preview
                    // thumbnail moves only while the user drags.
                    if (!fromUser) return
                    position = getThumbPosition(progressBar, progress.toLong(), progressBar.max.toLong())
                    binding.progressbarLayout.thumbnail.apply {
                        // Offset is half of 10% of screen width; e.g. screen 1920 gives 96 px, so
                        // progress 30000 of max 60000 on a 1000 px track puts the thumbnail at
                        // 596.
                        x =
                            getThumbPosition(progressBar, progress.toLong(), progressBar.max.toLong()) + ((Utils.getScreenWidth(
                                context
                            ) * 0.1) / 2).toFloat()
                        setProgressTime(CoreUtils.msToTimeString(progress.toLong()))
                    }
                    // The flag tells getThumbnail whether this drag step moved forward compared
                    // with the previous one.
                    getThumbnail(progress.toLong(), lastProgress < progress)
                    lastProgress = progress
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    // Records the interaction time, as onClick does for every button.
                    lastKeyStroke = System.currentTimeMillis()
                    binding.progressbarLayout.thumbnail.visibility = View.VISIBLE
                    binding.progressbarLayout.bottomLayout.root.visibility = View.INVISIBLE
                    binding.heroLayout?.root?.visibility = View.INVISIBLE
                    binding.mainControllersLayout?.root?.visibility = View.INVISIBLE
                    binding.topButtonsLayout?.root?.visibility = View.INVISIBLE
                    binding.closeBtn?.visibility = View.INVISIBLE
                    // While scrubbing, the overlay is hidden except the thumbnail, and playback is
                    // paused with the dvr reason.
                    pause(reason = ReasonReport.dvr)
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    binding.progressbarLayout.thumbnail.visibility = View.GONE
                    binding.closeBtn?.visibility = View.VISIBLE
                    // Absolute target in UTC ms is clipIn plus the bar offset; the !! throws if no
                    // play item is set.
                    val seekPosition = ksPlayItem!!.clipIn + seekBar.progress
                    // Example: with now = T, a target of T-30000 snaps to live, while T-90000
                    // seeks to that exact point with the second flag set.
                    if (seekPosition > System.currentTimeMillis() - 60000) {
                        // close to now: jump to the live edge
                        ksSeekTo(C.TIME_UNSET)
                    } else {
                        ksSeekTo(seekBar.progress + ksPlayItem!!.clipIn, true)
                    }
                    // Any target before the current wall-clock time offers back-to-live; otherwise
                    // back-to-start is offered.
                    if (seekPosition < System.currentTimeMillis()) {
                        binding.progressbarLayout.backToLive.visibility = View.VISIBLE
                        binding.progressbarLayout.backToStart.visibility = View.GONE
                    } else {
                        binding.progressbarLayout.backToLive.visibility = View.GONE
                        binding.progressbarLayout.backToStart.visibility = View.VISIBLE
                    }
                }
            })
        }
    }

    /**
     * Every control shares this view as its listener, so all clicks land in onClick.
     */
    private fun initViews() = with(binding) {
        closeBtn?.setOnClickListener(this@LivePlayerViewControls)
        topButtonsLayout?.shareBtn?.setOnClickListener(this@LivePlayerViewControls)
        mainControllersLayout?.playBtn?.setOnClickListener(this@LivePlayerViewControls)
        mainControllersLayout?.forwardBtn?.setOnClickListener(this@LivePlayerViewControls)
        mainControllersLayout?.rewindBtn?.setOnClickListener(this@LivePlayerViewControls)
        mainControllersLayout?.pauseBtn?.setOnClickListener(this@LivePlayerViewControls)
        progressbarLayout?.bottomLayout?.playerBuySubscription?.setOnClickListener(this@LivePlayerViewControls)
        progressbarLayout?.bottomLayout?.epg?.setOnClickListener(this@LivePlayerViewControls)
        progressbarLayout?.backToLive?.setOnClickListener(this@LivePlayerViewControls)
        progressbarLayout?.backToStart?.setOnClickListener(this@LivePlayerViewControls)

        // Main controls take 40% of screen width and a height of 18% of that width; e.g. 1920 px
        // gives 768 × 138.
        mainControllersLayout?.root?.layoutParams?.width = (Utils.getScreenWidth(context) * 0.4).toInt()
        mainControllersLayout?.root?.layoutParams?.height = ((mainControllersLayout?.root?.layoutParams?.width ?: 0) * 0.18).toInt()
        topButtonsLayout?.root?.layoutParams?.width = (Utils.getScreenWidth(context) * 0.3).toInt()
        progressbarLayout?.thumbnail?.imageView?.visibility = View.GONE
    }

    /**
     * With a non-empty EPG, the title comes from the item at currentLivePosition. Without one,
     * every control except close is hidden, as onContentPlayingChanged also skips such streams.
     */
    override fun onInitialized() {
        var liveProgramName = ""
        super.onInitialized()
        if (this.epg != null && !epg!!.isEmpty()) {
            // Any exception while picking the live item leaves the name blank, which hides the
            // title below.
            try {
                liveProgramName = this.epg?.epgList
                    ?.get(this.epg?.currentLivePosition() ?: 0)
                    ?.programName ?: ""
            } catch (_: Exception) {}

            if (liveProgramName.isBlank()) {
                binding.heroLayout?.title?.visibility = GONE
            } else {
                binding.heroLayout?.title?.visibility = VISIBLE
                binding.heroLayout?.title?.text = liveProgramName
            }

            binding.heroLayout?.extraInfo?.visibility = GONE
            binding.heroLayout?.subtitle?.visibility = GONE

            if (this.playlist?.videoDetails?.showShare == true) {
                binding.topButtonsLayout?.shareBtn?.visibility = VISIBLE
            }

            binding.progressbarLayout?.backToStart?.visibility = VISIBLE

            // The !! throws a NullPointerException if playlist, videoDetails or isLive is null.
            binding.heroLayout?.playingNow?.visibility = if (this.playlist?.videoDetails?.isLive!!) VISIBLE else GONE
        } else {
            binding.closeBtn?.visibility = VISIBLE
            binding.progressbarLayout?.backToStart?.visibility = GONE
            binding.progressbarLayout?.backToLive?.visibility = GONE
            binding.progressbarLayout?.countUp?.visibility = GONE
            binding.progressbarLayout?.fullDuration?.visibility = GONE
            binding.mainControllersLayout?.root?.visibility = GONE
            binding.progressbarLayout?.root?.visibility = GONE
        }
    }

    /**
     * Views are matched by identity against the binding, and each branch returns, so exactly one
     * action runs per click.
     */
    override fun onClick(v: View?) {
        lastKeyStroke = System.currentTimeMillis()

        if (v == binding.closeBtn) {
            setPlayerClick(bundleOf("closeBtn" to ""))
            return
        }

        if (v == binding.mainControllersLayout?.playBtn) {
            fromPause = false
            play()
            return
        }

        if (v == binding.mainControllersLayout?.forwardBtn) {
            fromPause = false
            binding.progressbarLayout?.bottomLayout?.epg?.visibility = View.INVISIBLE

            binding.progressbarLayout?.playerProgressBar?.apply {
                // Example: start S, progress 50000, end S+55000: S+60000 passes the end, so the
                // seek stops at the program end.
                if ((currentEpg.startTime + progress + 10000) > currentEpg.endTime) {
                    buttonsBehavior()
                    ksSeekTo(currentEpg.endTime, action = ActionReport.SkipForward, reason = ReasonReport.user)
                } else {
                    // When the 10 s target lands within 35 s of the DVR end, the seek goes to the
                    // live edge instead; this matches the 35 s threshold in buttonsBehavior.
                    if ((currentEpg.startTime + progress + 35000) > dvrEndTimeUTC) {
                        buttonsBehavior()
                        // too close to the live edge: jump to it
                        ksSeekTo(
                            C.TIME_UNSET,
                            action = ActionReport.SkipForward,
                            reason = ReasonReport.user
                        )
                    } else {
                        buttonsBehavior()
                        ksSeekTo(
                            (currentEpg.startTime + progress + 10000),
                            action = ActionReport.SkipForward,
                            reason = ReasonReport.user
                        )
                    }
                }
            }
            return
        }

        if (v == binding.mainControllersLayout?.rewindBtn) {
            fromPause = false
            binding.progressbarLayout?.bottomLayout?.epg?.visibility = View.INVISIBLE
            binding.progressbarLayout?.backToLive?.visibility = View.VISIBLE
            binding.progressbarLayout?.backToStart?.visibility = View.INVISIBLE
            binding.progressbarLayout?.playerProgressBar?.apply {
                // The condition reduces to progress < 10000; e.g. progress 4000 clamps to program
                // start, while 25000 seeks to S+15000.
                if ((currentEpg.startTime + progress - 10000) < currentEpg.startTime) {
                    ksSeekTo(
                        currentEpg.startTime,
                        true,
                        ActionReport.SkipBackward,
                        ReasonReport.user
                    )
                } else {
                    ksSeekTo(
                        (currentEpg.startTime + progress - 10000),
                        action = ActionReport.SkipBackward,
                        reason = ReasonReport.user
                    )
                }
            }
            return
        }

        if (v == binding.mainControllersLayout?.pauseBtn) {
            fromPause = true
            binding.progressbarLayout?.backToLive?.visibility = View.VISIBLE
            binding.progressbarLayout?.backToStart?.visibility = View.GONE
            pause(reason = ReasonReport.user)
            return
        }

        if (v == binding.progressbarLayout?.backToLive) {
            fromPause = false
            isFromLive = currentEpg.isLive
            // Streams with program date-time pass the request outward under the "backToLive" key;
            // others seek to the live edge directly.
            if (hasProgramDateTime) {
                setPlayerClick(bundleOf("backToLive" to ""))
            } else {
                ksSeekTo(C.TIME_UNSET)
            }
            binding.progressbarLayout?.bottomLayout?.epg?.visibility = View.INVISIBLE
            buttonsBehavior()
            binding.progressbarLayout?.backToStart?.visibility = View.VISIBLE
            binding.progressbarLayout?.backToLive?.visibility = View.INVISIBLE
            return
        }

        if (v == binding.progressbarLayout?.backToStart) {
            fromPause = false
            // Returns to the play item's clipIn, passing hasProgramDateTime as the second seek
            // flag.
            ksSeekTo(
                ksPlayItem!!.clipIn,
                hasProgramDateTime,
                ActionReport.startover,
                ReasonReport.user
            )
            binding.progressbarLayout?.backToStart?.visibility = View.INVISIBLE
            binding.progressbarLayout?.backToLive?.visibility = View.VISIBLE
            binding.progressbarLayout?.bottomLayout?.epg?.visibility = View.INVISIBLE
            return
        }

        // Pauses with the epg reason and hides the controller before asking the host to open the
        // guide.
        if (v == binding.progressbarLayout?.bottomLayout?.epg) {
            binding.progressbarLayout?.backToLive?.visibility = View.VISIBLE
            binding.progressbarLayout?.backToStart?.visibility = View.GONE
            pause(reason = ReasonReport.epg)
            hideController()
            setPlayerClick(bundleOf("epgBtn" to ""))
            return
        }

        // share button
        if (v == binding.topButtonsLayout?.shareBtn) {
            binding.progressbarLayout?.backToLive?.visibility = View.VISIBLE
            binding.progressbarLayout?.backToStart?.visibility = View.GONE
            // Sends the playlist's directLink under "shrBtn"; the value may be null when playlist
            // or details are missing.
            setPlayerClick(bundleOf("shrBtn" to this.playlist?.videoDetails?.directLink))
        }
    }

    override fun onPlayerReady() {
        super.onPlayerReady()

        // Duration text and bar max both come from ksContentDuration until updateControllersUI
        // narrows them to one program.
        binding.progressbarLayout?.fullDuration?.text = CoreUtils.msToTimeString(ksContentDuration.toLong())

        // A max of 100 is SeekBar's default, so this picks the current live EPG item only while
        // the bar has not yet been sized. The assignment below then sets max to the content
        // duration, so later calls skip this unless that duration happens to be 100.
        if (binding.progressbarLayout?.playerProgressBar?.max == 100) {
            epg?.takeIf { it.isNotEmpty() }?.let {
                currentEpg = it.currentLiveItem()
            }
        }

        binding.progressbarLayout?.playerProgressBar?.max = ksContentDuration

        // Re-evaluates the forward button against the freshly known DVR end.
        buttonsBehavior()
    }

    override fun onContentPlayingChanged(isPlaying: Boolean) {
        // Streams without EPG data are left as onInitialized configured them.
        if (this.epg == null || !epg!!.isNotEmpty()) return
        if (isPlaying) {
            binding.mainControllersLayout?.root?.visibility = VISIBLE
            binding.heroLayout?.root?.visibility = VISIBLE
            binding.progressbarLayout?.root?.visibility = VISIBLE
            binding.topButtonsLayout?.root?.visibility = VISIBLE
            binding.progressbarLayout?.bottomLayout?.root?.visibility = VISIBLE
            binding.progressbarLayout?.bottomLayout?.epg?.visibility =
                if (this.epg != null && epg!!.isNotEmpty()) VISIBLE else INVISIBLE
            binding.closeBtn?.visibility = VISIBLE
        }

        // After a skip, a not-playing event changes no buttons; only a playing event switches play
        // to pause.
        if (ksPlayer?.reportsRepository?.lastActionReported == ActionReport.SkipForward ||
            ksPlayer?.reportsRepository?.lastActionReported == ActionReport.SkipBackward) {

            if (isPlaying) {
                binding.mainControllersLayout?.playBtn?.visibility = View.GONE
                binding.mainControllersLayout?.pauseBtn?.visibility = View.VISIBLE
            }

            return
        }
        // Outside skips, play and pause are always shown as opposites following isPlaying.
        binding.mainControllersLayout?.playBtn?.visibility = if (!isPlaying) VISIBLE else GONE
        binding.mainControllersLayout?.pauseBtn?.visibility = if (!isPlaying) GONE else VISIBLE
    }

    /**
     * The offset is relative to currentEpg.startTime, so S + progress is the current UTC position
     * used to detect a program boundary.
     */
    override fun onProgress(progress: Int) {
        super.onProgress(progress)
        binding.progressbarLayout?.playerProgressBar?.progress = progress
        Log.d("testDvr", "onProgress: progress = $progress")
        Log.d("endtime", "time from end ${this.dvrEndTimeUTC - (currentEpg.startTime + progress.toLong())}")
        binding.progressbarLayout?.countUp?.text = CoreUtils.msToTimeString(progress.toLong())
        buttonsBehavior()

        if (currentEpg.isNotEmpty()) {
            // On reaching the end, the old item is marked not playing; if getNextItem returns an
            // empty item, currentEpg stays the finished program.
            if (currentEpg.startTime + progress >= currentEpg.endTime) {
                if (epg != null && epg!!.isNotEmpty()) {
                    currentEpg.isPlaying = false
                    epg!!.getNextItem(currentEpg).apply {
                        if (isNotEmpty()) {
                            isPlaying = true
                            swapEpg(this, false)
                            // Resets bar max and title to the new program, so later progress is
                            // measured from its start.
                            updateControllersUI(this)
                        }
                    }
                }
            }
        }
    }

    /**
     * Example: with DVR end E, any position at or after E-35000 greys and disables forward;
     * earlier positions restore white and clickable.
     */
    fun buttonsBehavior() {
        if (this.positionUTC >= dvrEndTimeUTC - 35000) {
            binding.mainControllersLayout?.forwardBtn?.isClickable = false
            binding.mainControllersLayout?.forwardBtn?.isFocusable = false
            binding.mainControllersLayout?.forwardBtn?.setColorFilter(
                ContextCompat.getColor(context, R.color.grey),
                PorterDuff.Mode.MULTIPLY
            )
        } else {
            binding.mainControllersLayout?.forwardBtn?.isClickable = true
            binding.mainControllersLayout?.forwardBtn?.isFocusable = true
            binding.mainControllersLayout?.forwardBtn?.setColorFilter(
                ContextCompat.getColor(context, R.color.white),
                PorterDuff.Mode.MULTIPLY
            )
        }
    }

    /**
     * Returns the fraction of duration times the bar's width minus both paddings; e.g. 30000/60000
     * on a 1040 px bar with 20 px padding each side gives 500. A zero duration yields a non-finite
     * float.
     */
    fun getThumbPosition(timeBar: View, position: Long, duration: Long): Float {
        val percent = position.toFloat() / duration
        val timeBarWidth =
            timeBar.right - timeBar.left - timeBar.paddingLeft - timeBar.paddingRight
        return percent * timeBarWidth
    }

    /**
     * Must run whenever the playing program changes, since it moves the base offset that skip and
     * progress math use.
     */
    fun updateControllersUI(epgItem: EpgItem) {
        currentEpg = epgItem
        binding.heroLayout?.playingNow?.visibility = if (epgItem.isLive) VISIBLE else GONE
        // The dvrStartTimeUTC terms cancel, leaving the program length; e.g. a one-hour program
        // gives 3600000.
        setMaxProgress(
            ((epgItem.endTime - dvrStartTimeUTC) - (epgItem.startTime - dvrStartTimeUTC)).toInt()
        )
        binding.heroLayout?.title?.text = epgItem.programName

        if (!epgItem.isLive) {
            binding.progressbarLayout?.backToLive?.visibility = View.VISIBLE
            binding.progressbarLayout?.backToStart?.visibility = View.GONE

        }

        // Set by back-to-live, this overrides the non-live branch above and shows back-to-start.
        if (isFromLive) {
            binding.progressbarLayout?.backToLive?.visibility = View.GONE
            binding.progressbarLayout?.backToStart?.visibility = View.VISIBLE
            isFromLive = false
        }

        // Forward is re-enabled first and then re-checked by buttonsBehavior, so the final state
        // is decided by the DVR-end check.
        binding.mainControllersLayout?.forwardBtn?.isClickable = true
        binding.mainControllersLayout?.forwardBtn?.isFocusable = true
        binding.mainControllersLayout?.forwardBtn?.setColorFilter(
            ContextCompat.getColor(context, R.color.white),
            PorterDuff.Mode.MULTIPLY
        )

        buttonsBehavior()
    }

    /**
     * Keeps the full-duration label in step with the bar's new max.
     */
    private fun setMaxProgress(maxProgress: Int) {
        binding.progressbarLayout?.playerProgressBar?.max = maxProgress
        binding.progressbarLayout?.fullDuration?.text = CoreUtils.msToTimeString(maxProgress.toLong())
    }
}
