/*
 * Implements the on-screen controls for a video player on top of KsPlayerControlsView. It wires
 * buttons, a seek bar with a floating thumbnail preview, and a playback-speed spinner, then reacts
 * to base-class callbacks such as onInitialized, onPlayerReady, onProgress,
 * onContentPlayingChanged and onImage. VOD and START_OVER items take different paths: START_OVER
 * positions are clipIn plus seek-bar progress and are compared against System.currentTimeMillis(),
 * while other items seek straight to the progress value. onInitialized must run before the
 * read-more button is used, because it fills the bundle that the click handler reads.
 */
package com.melbera.mako.VOD.view.player

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.media3.common.C

import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.activities.PlayerActivity
import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogReadMore
import com.melbera.mako.VOD.databinding.PlayerVodControllersBinding
import com.melbera.mako.VOD.model.config.MainConfig
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.ksplayer.view.KsPlayerControlsView
import com.jalnovan.twelvePlusCore.managers.CoreUtils

/**
 * Acts as its own click listener and speed-spinner selection listener, so all buttons are routed
 * through onClick and speed choices through onItemSelected.
 */
class VodPlayerViewControls @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : KsPlayerControlsView(context, attrs, defStyleAttr), View.OnClickListener,
    AdapterView.OnItemSelectedListener {

    /**
     * Inflated with attachToRoot true, so the layout becomes this view's child. It is declared
     * before the init block, so the binding is ready when listeners are wired there.
     */
    val binding: PlayerVodControllersBinding = PlayerVodControllersBinding.inflate(
        LayoutInflater.from(context), this, true
    )
    /**
     * Set only in onInitialized from ksPlayItem.extra. The read-more click reads it, so it must
     * not be used before onInitialized has run.
     */
    private lateinit var bundle: Bundle
    /**
     * X coordinate where the seek bar's track begins (left edge plus left padding), or 0 without a
     * progress bar. It is lazy, so it is computed on first use during a drag and cached after
     * that.
     */
    private val thumbnailStartPosition: Float by lazy {
        binding.progressbarLayout?.playerProgressBar?.let { progressBar ->
            (progressBar.left + progressBar.paddingLeft).toFloat()
        } ?: 0f
    }
    /**
     * Starts at -1, so on the first drag lastProgress < progress is true for any progress of 0 or
     * more.
     */
    private var lastProgress = -1
    /**
     * Track start plus half the thumbnail width, where the thumbnail is 32% of the screen width as
     * set in thumbnailProportions. Example: 1000 px screen, thumbnailStartPosition 50 gives 50 +
     * 160 = 210.
     */
    private val startSyncedPoint: Float by lazy {
        (thumbnailStartPosition + (Utils.getScreenWidth(context) * 0.320 / 2)).toFloat()
    }
    /**
     * Track end minus half the thumbnail width. Example: right 960, paddingRight 10, 1000 px
     * screen gives 950 - 160 = 790. Past this point the thumbnail stops following the thumb.
     */
    private val endSyncedPoint: Float by lazy {
        binding.progressbarLayout?.playerProgressBar?.let { progressBar ->
            (progressBar.right - progressBar.paddingRight - (Utils.getScreenWidth(context) * 0.320 / 2)).toFloat()
        } ?: 0f
    }
    /**
     * Offset that centers the thumbnail over the thumb. Example: 50 - 160 = -110, so a thumb
     * offset of 300 gives x = 190, and a 320 px thumbnail centered at 350 matches position 300 +
     * 50.
     */
    private val progressSyncedPoint: Float by lazy {
        (thumbnailStartPosition - (Utils.getScreenWidth(context) * 0.320 / 2)).toFloat()
    }
    /**
     * Set to true when the spinner card turns dark on touch, and back to false when it turns
     * transparent.
     */
    var spinnerIsOpen: Boolean = false

    /**
     * initViews runs first, so click listeners and control sizes exist before the seek-bar and
     * spinner wiring.
     */
    init {
        initViews()
        binding.progressbarLayout?.playerProgressBar?.let { progressBar ->
            progressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Absolute x of the thumb, kept between drag callbacks.
                var position = 0f

                override fun onProgressChanged(
                    seekBar: SeekBar?, progress: Int, fromUser: Boolean
                ) {
                    // Only user drags move the thumbnail. Programmatic updates from onProgress
                    // have fromUser false and are ignored here.
                    if (fromUser) {
                        position = getThumbPosition(
                            progressBar, progress.toLong(), progressBar.max.toLong()
                        ) + thumbnailStartPosition

                        // For VOD the thumbnail is pinned at the track start near the left edge,
                        // frozen at its last x near the right edge, and centered on the thumb in
                        // between. With the numbers above: position 150 pins x to 50, position 350
                        // gives x 190, and position 850 keeps the previous x.
                        if (ksPlayItem?.itemType == ItemType.VOD) {
                            binding.progressbarLayout.thumbnail.x = when {
                                position < startSyncedPoint -> thumbnailStartPosition
                                position > endSyncedPoint -> binding.progressbarLayout.thumbnail.x
                                else -> { // synced
                                    getThumbPosition(
                                        progressBar, progress.toLong(), progressBar.max.toLong()
                                    ) + progressSyncedPoint
                                }
                            }
                        } else {
                            // For other item types the thumbnail follows the thumb, shifted by 5%
                            // of the screen width (50 px on a 1000 px screen).
                            binding.progressbarLayout.thumbnail.x = getThumbPosition(
                                progressBar, progress.toLong(), progressBar.max.toLong()
                            ) + (Utils.getScreenWidth(context) * 0.10 / 2).toFloat()
                        }

                        // Progress is treated as milliseconds, matching the durations that
                        // onPlayerReady sets as the max.
                        binding.progressbarLayout.thumbnail.setProgressTime(
                            CoreUtils.msToTimeString(progress.toLong())
                        )
                        // The second argument tells getThumbnail whether the drag moves forward
                        // compared with the previous callback.
                        getThumbnail(progress.toLong(), lastProgress < progress)
                        lastProgress = progress
                    }
                }

                // Starting a drag shows the preview, hides the other panels and pauses with reason
                // dvr. onContentPlayingChanged(true) is what makes these panels visible again.
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    setLastKeyStroke(System.currentTimeMillis())
                    binding.progressbarLayout.thumbnail.visibility = VISIBLE
                    binding.progressbarLayout.bottomLayout.root.visibility = INVISIBLE
                    binding.heroLayout?.root?.visibility = INVISIBLE
                    binding.mainControllersLayout?.root?.visibility = INVISIBLE
                    binding.topButtonsLayout?.root?.visibility = INVISIBLE
                    binding.closeBtn?.visibility = INVISIBLE
                    pause(reason = ReasonReport.dvr)
                }

                // Ending a drag hides the preview and seeks. START_OVER computes an absolute time;
                // other types seek straight to the seek-bar progress.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    binding.progressbarLayout.thumbnail.visibility = GONE
                    binding.closeBtn?.visibility = VISIBLE

                    when (ksPlayItem?.itemType) {
                        ItemType.START_OVER -> {
                            val targetPosition =
                                ksPlayItem!!.clipIn + progressBar.progress
                            // If the target is within 60 s of now, it seeks to C.TIME_UNSET
                            // instead. Example: clipIn + progress = now - 30000 takes the
                            // TIME_UNSET branch, while now - 90000 seeks to the exact target.
                            if (targetPosition > (System.currentTimeMillis() - 60000))  {
                                ksSeekTo(C.TIME_UNSET)
                            } else {
                                ksSeekTo(targetPosition, true)
                            }
                            // Re-evaluates whether the forward button stays enabled after the new
                            // position.
                            buttonsBehavior()
                        }
                        else -> ksSeekTo(seekBar.progress.toLong())
                    }
                }
            })
        }
        // Speed rate spinner
        val speedRateArray = resources.getStringArray(R.array.speed_rate_array)
        // Highlights the currently selected speed in the dropdown with black and clears the
        // background of other rows, which matters because row views are recycled.
        val speedRateAdapter =
            object : ArrayAdapter<String>(context, R.layout.speed_rate_item, speedRateArray) {
                override fun getDropDownView(
                    position: Int, convertView: View?, parent: ViewGroup
                ): View {
                    val view = super.getDropDownView(position, convertView, parent)
                    binding.progressbarLayout?.bottomLayout?.speedRate?.let { speedRate ->
                        if (position == speedRate.selectedItemPosition) {
                            view.setBackgroundColor(resources.getColor(R.color.black, null))
                        } else view.background = null
                    }
                    return view
                }
            }
        // Dropdown rows use the same item layout as the closed spinner.
        speedRateAdapter.setDropDownViewResource(R.layout.speed_rate_item)
        binding.progressbarLayout?.bottomLayout?.speedRate?.adapter = speedRateAdapter
        binding.progressbarLayout?.bottomLayout?.speedRate?.onItemSelectedListener = this
        // Index 1 maps to 1x speed in onItemSelected, so the array order must match that when
        // block.
        binding.progressbarLayout?.bottomLayout?.speedRate?.setSelection(1)
        // On finger lift, toggles the card between dark (marking the spinner open) and
        // transparent. On tablets the condition is always false, so the card only goes
        // transparent. Returning false lets the spinner still handle the touch and open its
        // dropdown.
        binding.progressbarLayout?.bottomLayout?.speedRate?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                setLastKeyStroke(System.currentTimeMillis())
                spinnerIsOpen = true
                if (binding.progressbarLayout.bottomLayout.speedRateLayout.cardBackgroundColor.defaultColor == Color.TRANSPARENT && (!MainConfig.getIsTablet(
                        context
                    ))
                ) {
                    binding.progressbarLayout.bottomLayout.speedRateLayout.setCardBackgroundColor(
                        resources.getColor(R.color.black90, null)
                    )
                } else {
                    spinnerIsOpen = false
                    binding.progressbarLayout.bottomLayout.speedRateLayout.setCardBackgroundColor(
                        resources.getColor(R.color.transparent, null)
                    )
                }
            }
            return@setOnTouchListener false
        }
        // When the spinner loses focus, it clicks it again and resets the card to transparent.
        binding.progressbarLayout?.bottomLayout?.speedRate?.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus: Boolean ->
                if (!hasFocus) {
                    setLastKeyStroke(System.currentTimeMillis())
                    binding.progressbarLayout?.bottomLayout?.speedRate?.performClick()
                    binding.progressbarLayout?.bottomLayout?.speedRateLayout?.setCardBackgroundColor(
                        resources.getColor(R.color.transparent, null)
                    )
                }
            }
        // Tapping the speed label opens the spinner as if it had been tapped.
        binding.progressbarLayout?.bottomLayout?.speedText?.setOnClickListener {
            binding.progressbarLayout.bottomLayout.speedRate.performClick()
        }
    }

    /**
     * Registers this view as the click listener for every button that onClick handles. It also
     * sizes the main controls to 40% of the screen width, with height at 18% of that width; for
     * example, a 1000 px screen gives 400 x 72.
     */
    private fun initViews() {
        binding.closeBtn?.setOnClickListener(this)
        binding.topButtonsLayout?.shareBtn?.setOnClickListener(this)
        binding.mainControllersLayout?.playBtn?.setOnClickListener(this)
        binding.mainControllersLayout?.forwardBtn?.setOnClickListener(this)
        binding.mainControllersLayout?.rewindBtn?.setOnClickListener(this)
        binding.mainControllersLayout?.pauseBtn?.setOnClickListener(this)
        binding.progressbarLayout?.bottomLayout?.playerBuySubscription?.setOnClickListener(this)
        binding.heroLayout?.readMoreBtn?.setOnClickListener(this)
        binding.progressbarLayout?.bottomLayout?.nextEpisode?.setOnClickListener(this)
        binding.progressbarLayout?.bottomLayout?.nextEpisodeText?.setOnClickListener(this)
        binding.progressbarLayout?.bottomLayout?.moreEpisodes?.setOnClickListener(this)
        binding.progressbarLayout?.bottomLayout?.moreEpisodesText?.setOnClickListener(this)
        binding.mainControllersLayout?.root?.layoutParams?.width =
            (Utils.getScreenWidth(context) * 0.40).toInt()
        binding.mainControllersLayout?.root?.layoutParams?.height =
            ((binding.mainControllersLayout?.root?.layoutParams?.width ?: 0) * 0.180).toInt()
    }

    /**
     * Must run after ksPlayItem is known, so it is called from onInitialized. Item types other
     * than VOD and START_OVER are left as the layout defines them.
     */
    private fun thumbnailProportions() {
        binding.progressbarLayout?.thumbnail?.apply {
            // VOD example on a 1000 px screen: thumbnail 320 x 208, image 320 x 176 and text 320 x
            // 38. The image and text heights are fractions of the thumbnail width, not of their
            // own widths.
            if (ksPlayItem?.itemType == ItemType.VOD) {
                imageView.visibility = VISIBLE
                // Thumbnail
                layoutParams?.width = (Utils.getScreenWidth(context) * 0.320).toInt()
                layoutParams?.height = (layoutParams?.width!! * 0.650).toInt()
                // VOD Image view
                imageView.layoutParams?.width = (Utils.getScreenWidth(context) * 0.320).toInt()
                imageView.layoutParams?.height = (layoutParams?.width!! * 0.550).toInt()
                imageView.clipToOutline = true
                // VOD Text view
                textView.layoutParams?.width = (Utils.getScreenWidth(context) * 0.320).toInt()
                textView.layoutParams?.height = (layoutParams?.width!! * 0.120).toInt()
                // * drawables
                imageView.clipToOutline = true
                background = AppCompatResources.getDrawable(context, R.drawable.rectangle_8dp_corners_black)
                textView.background =
                    AppCompatResources.getDrawable(context, R.drawable.textview_black_bottom_rounded_corners)
            } else if (ksPlayItem?.itemType == ItemType.START_OVER) {
                imageView.visibility = GONE
                background = null
                textView.background = AppCompatResources.getDrawable(context, R.drawable.rectangle_8dp_corners_black)
            }
        }
    }

    /**
     * Shows a preview bitmap handed over by the base class in the drag thumbnail.
     */
    override fun onImage(bitmap: Bitmap) {
        binding.progressbarLayout?.thumbnail?.setImage(bitmap)
    }

    /**
     * Order matters here: super first, then thumbnail setup and sizing, which read ksPlayItem, and
     * then bundle extraction. The cast requires extra to be a Bundle. title may be null, while the
     * other fields fall back to an empty string.
     */
    override fun onInitialized() {
        super.onInitialized()
        initThumbnail()
        thumbnailProportions()
        bundle = ksPlayItem?.extra as Bundle
        val title = bundle.getString("title")
        val extraInfo = bundle.getString("extraInfo", "")
        val subtitle = bundle.getString("subtitle", "")
        binding.heroLayout?.title?.text = title
        binding.heroLayout?.extraInfo?.text = extraInfo
        binding.heroLayout?.subtitle?.text = subtitle
        binding.heroLayout?.readMoreBtn?.visibility = VISIBLE

        // The preview image is hidden for START_OVER items, or when the playlist's thumbnail path
        // is blank.
        if (ksPlayItem?.itemType == ItemType.START_OVER || playlist?.videoDetails?.thumbnailPath?.isBlank() == true) {
            binding.progressbarLayout?.thumbnail?.imageView?.visibility = GONE
        }
    }

    /**
     * Dispatches by comparing the clicked view against binding views. Each click also records a
     * key-stroke time.
     */
    override fun onClick(view: View?) {
        if (view == null) return
        setLastKeyStroke(System.currentTimeMillis())
        // Restores the controls and progress bar, then reports the tap to the host through
        // setPlayerClick under the key closeBtn.
        if (view == binding.closeBtn) {
            binding.mainControllersLayout?.playBtn?.visibility = VISIBLE
            binding.mainControllersLayout?.forwardBtn?.visibility = VISIBLE
            binding.mainControllersLayout?.rewindBtn?.visibility = VISIBLE
            binding.topButtonsLayout?.root?.visibility = VISIBLE
            binding.closeBtn?.visibility = VISIBLE
            binding.topButtonsLayout?.shareBtn?.visibility = VISIBLE
            binding.heroLayout?.root?.visibility = VISIBLE
            binding.progressbarLayout?.playerProgressBar?.isEnabled = true
            binding.progressbarLayout?.playerProgressBar?.visibility = VISIBLE
            binding.progressbarLayout?.root?.visibility = VISIBLE
            setPlayerClick(bundleOf("closeBtn" to ""))
        } else if (view == binding.mainControllersLayout?.playBtn) {
            play()
        } else if (view == binding.mainControllersLayout?.forwardBtn) {
            // Read-more and more-episodes taps are blocked during a skip;
            // onContentPlayingChanged(true) makes them clickable again.
            binding.heroLayout?.readMoreBtn?.isClickable = false
            binding.progressbarLayout?.bottomLayout?.moreEpisodes?.isClickable = false
            binding.progressbarLayout?.bottomLayout?.moreEpisodesText?.isClickable = false
            // START_OVER moves 10 s ahead of clipIn + progress. If that lands past the current
            // time, it seeks to C.TIME_UNSET instead. Example: progress at now - 5000 relative to
            // clipIn gives now + 5000, which takes the TIME_UNSET branch.
            if (ksPlayItem?.itemType == ItemType.START_OVER) {
                val newPosition =
                    ksPlayItem!!.clipIn + (binding.progressbarLayout?.playerProgressBar?.progress
                        ?: 0) + 10000
                if (newPosition > System.currentTimeMillis()) {
                    ksSeekTo(
                        C.TIME_UNSET, action = ActionReport.SkipForward, reason = ReasonReport.user
                    )
                } else {
                    ksSeekTo(newPosition, action = ActionReport.SkipForward)
                    buttonsBehavior()
                }
            } else {
                // Other types check against contentPosition but seek from the seek-bar progress.
                // Within 10 s of the end, they clamp to contentDuration; for example, position
                // 115000 of 120000 seeks to 120000.
                if (contentPosition + 10000 > contentDuration) {
                    ksSeekTo(
                        contentDuration, action = ActionReport.SkipForward, reason = ReasonReport.user
                    )
                } else {
                    ksSeekTo(
                        (binding.progressbarLayout?.playerProgressBar?.progress?.toLong()
                            ?: 0L) + 10000,
                        action = ActionReport.SkipForward,
                        reason = ReasonReport.user
                    )
                }
            }
        } else if (view == binding.mainControllersLayout?.rewindBtn) {
            binding.heroLayout?.readMoreBtn?.isClickable = false
            binding.progressbarLayout?.bottomLayout?.moreEpisodes?.isClickable = false
            binding.progressbarLayout?.bottomLayout?.moreEpisodesText?.isClickable = false
            // START_OVER moves 10 s back but never before clipIn. Example: progress 4000 gives
            // clipIn - 6000, so it seeks to clipIn with the extra true flag.
            if (ksPlayItem?.itemType == ItemType.START_OVER) {
                val newPosition =
                    ksPlayItem!!.clipIn + (binding.progressbarLayout?.playerProgressBar?.progress
                        ?: 0) - 10000

                if (newPosition < ksPlayItem!!.clipIn) {
                    ksSeekTo(
                        ksPlayItem!!.clipIn,
                        true,
                        ActionReport.SkipBackward,
                        ReasonReport.user
                    )
                } else {
                    ksSeekTo(newPosition, action = ActionReport.SkipBackward, reason = ReasonReport.user)
                }
                buttonsBehavior()
            } else {
                // Other types clamp to 0 when fewer than 10 s have played; for example, position
                // 7000 seeks to 0.
                if (contentPosition - 10000 < 0) {
                    ksSeekTo(0, action = ActionReport.SkipBackward, reason = ReasonReport.user)
                } else {
                    ksSeekTo(
                        (binding.progressbarLayout?.playerProgressBar?.progress?.toLong()
                            ?: 0L) - 10000,
                        action = ActionReport.SkipBackward,
                        reason = ReasonReport.user
                    )
                }
            }
        } else if (view == binding.mainControllersLayout?.pauseBtn) {
            pause(reason = ReasonReport.user)
        } else if (view == binding.heroLayout?.readMoreBtn) {
            // On tablets a DialogReadMore is shown on the activity's fragment manager, which
            // requires the context to be a PlayerActivity. On other devices the controls are
            // hidden and the host is notified under readMoreBtn. Both paths read the bundle filled
            // by onInitialized.
            if (context != null && MainConfig.getIsTablet(context)) {
                pause(reason = ReasonReport.credits)
                val fragmentManager = (context as PlayerActivity).supportFragmentManager
                val dialog = DialogReadMore(
                    bundle.getString("description", ""),
                    bundle.getString("title", ""),
                    bundle.getString("subtitle", ""),
                    bundle.getString("extraInfo", "")
                )
                dialog.show(fragmentManager, "dialog_tag")
            } else {
                pause(reason = ReasonReport.credits)
                hideController()
                setPlayerClick(bundleOf("readMoreBtn" to ""))
            }
        } else if (view == binding.progressbarLayout?.bottomLayout?.nextEpisodeText || view == binding.progressbarLayout?.bottomLayout?.nextEpisode) {
            // Sends the next episode's page URL to the host.
            setPlayerClick(bundleOf("nextEpisodeBtn" to playlist!!.nextEpisode.pageUrl))
        } else if (view == binding.topButtonsLayout?.shareBtn) {
            // The share payload is the direct link and may be null.
            setPlayerClick(bundleOf("shrBtn" to playlist?.videoDetails?.directLink))
        } else if (view == binding.progressbarLayout?.bottomLayout?.moreEpisodesText || view == binding.progressbarLayout?.bottomLayout?.moreEpisodes) {
            // Pauses and hides the controls, then passes newsPageUrl if it is set, otherwise
            // pageUrl.
            pause(reason = ReasonReport.moreEpisode)
            hideController()
            if (!playlist!!.videoDetails.newsPageUrl.isNullOrBlank()) {
                setPlayerClick(bundleOf("moreEpisodesBtn" to playlist!!.videoDetails.newsPageUrl))
            } else {
                setPlayerClick(bundleOf("moreEpisodesBtn" to playlist!!.videoDetails.pageUrl))
            }
        }
    }

    /**
     * A SeekBar's default max is 100, so the duration is applied only while max is still 100,
     * meaning on the first ready callback. START_OVER uses ksContentDuration and other types use
     * contentDuration.
     */
    override fun onPlayerReady() {
        super.onPlayerReady()
        binding.progressbarLayout?.playerProgressBar?.progress = 0
        if (binding.progressbarLayout?.playerProgressBar?.max == 100) {
            if (ksPlayItem?.itemType == ItemType.START_OVER) {
                binding.progressbarLayout.playerProgressBar.max =
                    ksContentDuration.toInt()
                binding.progressbarLayout.fullDuration.text =
                    CoreUtils.msToTimeString(ksContentDuration.toLong())
            } else {
                binding.progressbarLayout.playerProgressBar.max =
                    contentDuration.toInt()
                binding.progressbarLayout.fullDuration.text =
                    CoreUtils.msToTimeString(contentDuration)
            }
        }
    }

    /**
     * While playing, it shows all panels and restores the clickability that skip buttons cleared.
     * Blank extraInfo or subtitle texts are hidden. The share button is shown only when showShare
     * is set, and next-episode only when a next episode with a page URL exists.
     */
    override fun onContentPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            binding.heroLayout?.extraInfo?.apply {
                if (text?.isBlank() == true) visibility = GONE
                else visibility = VISIBLE
            }
            binding.heroLayout?.subtitle?.apply {
                if (text?.isBlank() == true) visibility = GONE
                else visibility = VISIBLE
            }
            playlist?.videoDetails?.apply {
                if (showShare) {
                    binding.topButtonsLayout?.shareBtn?.visibility = VISIBLE
                }
            }
            if (playlist?.nextEpisode?.isNotEmpty() == true) {
                if (!playlist!!.nextEpisode.pageUrl.isNullOrBlank()) {
                    binding.progressbarLayout?.bottomLayout?.nextEpisode?.visibility = VISIBLE
                    binding.progressbarLayout?.bottomLayout?.nextEpisodeText?.visibility = VISIBLE
                }
            }
            // This check dereferences playlist with !!, so a null playlist here throws while
            // playing.
            if (playlist!!.nextEpisode.isNotEmpty()) {
                if (!playlist!!.nextEpisode.pageUrl.isNullOrBlank()) {
                    binding.progressbarLayout?.bottomLayout?.nextEpisode?.visibility = VISIBLE
                    binding.progressbarLayout?.bottomLayout?.nextEpisodeText?.visibility = VISIBLE
                }
            }

            binding.progressbarLayout?.bottomLayout?.speedText?.visibility = VISIBLE
            binding.progressbarLayout?.bottomLayout?.speedRateLayout?.visibility = VISIBLE
            binding.progressbarLayout?.root?.visibility = VISIBLE
            binding.mainControllersLayout?.root?.visibility = VISIBLE
            binding.heroLayout?.root?.visibility = VISIBLE
            binding.topButtonsLayout?.root?.visibility = VISIBLE
            binding.progressbarLayout?.bottomLayout?.root?.visibility = VISIBLE
            binding.heroLayout?.readMoreBtn?.visibility = VISIBLE
            binding.progressbarLayout?.playerProgressBar?.isEnabled = true
            binding.progressbarLayout?.playerProgressBar?.visibility = VISIBLE
            // This is always true inside this branch.
            binding.heroLayout?.readMoreBtn?.isClickable = isPlaying
            // More-episodes controls appear when either page URL is set.
            if (!playlist?.videoDetails?.pageUrl.isNullOrBlank() || !playlist?.videoDetails?.newsPageUrl.isNullOrBlank()) {
                binding.progressbarLayout?.bottomLayout?.moreEpisodesText?.visibility = VISIBLE
                binding.progressbarLayout?.bottomLayout?.moreEpisodes?.visibility = VISIBLE
                binding.progressbarLayout?.bottomLayout?.moreEpisodes?.isClickable = isPlaying
                binding.progressbarLayout?.bottomLayout?.moreEpisodesText?.isClickable = isPlaying
            }
            binding.closeBtn?.visibility = VISIBLE
        }
        // After a skip forward or backward, a not-playing change leaves the play/pause buttons as
        // they are. Otherwise the two buttons simply toggle with the playing state.
        if (ksPlayer?.reportsRepository
                ?.lastActionReported == ActionReport.SkipForward || ksPlayer?.reportsRepository
                ?.lastActionReported == ActionReport.SkipBackward
        ) {
            if (isPlaying) {
                binding.mainControllersLayout?.playBtn?.visibility = GONE
                binding.mainControllersLayout?.pauseBtn?.visibility = VISIBLE
            }
        } else {
            binding.mainControllersLayout?.playBtn?.visibility = if (isPlaying) GONE else VISIBLE
            binding.mainControllersLayout?.pauseBtn?.visibility = if (isPlaying) VISIBLE else GONE
        }
    }

    /**
     * Mirrors player progress onto the seek bar and count-up label. Because the change is not from
     * the user, the drag thumbnail is not moved.
     */
    override fun onProgress(progress: Int) {
        super.onProgress(progress)
        binding.progressbarLayout?.playerProgressBar?.progress = progress
        binding.progressbarLayout?.countUp?.text = CoreUtils.msToTimeString(progress.toLong())
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    /**
     * Enlarges the selected text, which requires the spinner's first child to be a TextView. It
     * maps positions 0 to 3 to speeds 2x, 1x, 0.75x and 0.5x; any other position leaves the speed
     * unchanged.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        setLastKeyStroke(System.currentTimeMillis())
        (parent?.getChildAt(0) as TextView).textSize = 20F
        binding.progressbarLayout?.bottomLayout?.speedRateLayout?.setCardBackgroundColor(
            resources.getColor(R.color.transparent, null)
        )
        when (position) {
            0 -> setSpeed(2F)
            1 -> setSpeed(1F)
            2 -> setSpeed(0.75F)
            3 -> setSpeed(0.5F)
        }
    }

    /**
     * Returns the thumb offset from the start of the track. Example: position 30000 of 120000 on
     * an 800 px track gives 200. A zero duration makes the division produce NaN or infinity.
     */
    fun getThumbPosition(timeBar: View, position: Long, duration: Long): Float {
        val timeBarWidth =
            (timeBar.right - timeBar.left - timeBar.paddingLeft - timeBar.paddingRight).toFloat()
        return position / duration.toFloat() * timeBarWidth
    }

    /**
     * Disables and greys the forward button when the position is within 25 s of dvrEndTimeUTC.
     * Example: dvrEndTimeUTC - 20000 disables it, while - 30000 enables it in white.
     */
    fun buttonsBehavior() {
        if (positionUTC >= dvrEndTimeUTC - 25000) {
            binding.mainControllersLayout?.forwardBtn?.isClickable = false
            binding.mainControllersLayout?.forwardBtn?.isFocusable = false
            binding.mainControllersLayout?.forwardBtn?.setColorFilter(
                ContextCompat.getColor(context, R.color.grey), PorterDuff.Mode.MULTIPLY
            )
        } else {
            binding.mainControllersLayout?.forwardBtn?.isClickable = true
            binding.mainControllersLayout?.forwardBtn?.isFocusable = true
            binding.mainControllersLayout?.forwardBtn?.setColorFilter(
                ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.MULTIPLY
            )
        }
    }
}
