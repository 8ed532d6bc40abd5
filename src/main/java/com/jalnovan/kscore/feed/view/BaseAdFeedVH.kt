/*
 * Shows a native video ad as one feed item. It inflates its own layout into the item view, gives
 * the ad's media content to a media view, and covers it with a poster image until playback starts.
 * The ad's VideoController lifecycle callbacks drive reporting: onPlay, onPause and onVideoEnd
 * write an action and a reason onto the AdFeedItem and then pass it to callBacks.onAdReport.
 * Report state, the view count and canScroll live on the item rather than the holder, so they
 * carry over when the item is bound again. pause and stop only record a reason, which the next
 * onPause report sends.
 */
package com.jalnovan.kscore.feed.view

import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.google.android.gms.ads.VideoController
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.databinding.BaseAdFeedBinding
import com.jalnovan.kscore.feed.model.AdFeedItem
import com.jalnovan.kscore.feed.model.BaseFeedItem
import com.jalnovan.kscore.helpers.BaseFeedCallBacks
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.AdFeedCallback
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport

open class BaseAdFeedVH(rootView: View, private val callBacks: BaseFeedCallBacks) :
    BaseFeedVH<AdFeedItem>(rootView), AdFeedCallback {

    override var feedItem: AdFeedItem? = null
    /**
     * Inflated without attaching; init adds it at index 0, so it sits beneath any views the item
     * view already holds.
     */
    val baseFeedContainerBinding =
        BaseAdFeedBinding.inflate(LayoutInflater.from(itemView.context), itemView as ViewGroup, false)
    val poster get() = baseFeedContainerBinding.poster
    val mediaView get() = baseFeedContainerBinding.feedAdView
    /**
     * These three getters fall back to zero or none while no item is bound.
     */
    val sequenceViewNum get() = feedItem?.sequenceViewNum ?:0
    val lastReasonReported get() = feedItem?.lastReasonReported ?: ReasonReport.none
    val lastActionReported get() = feedItem?.lastActionReported ?: ActionReport.none
    /**
     * These states read the media view's content, not the bound ad, so before prepare runs they
     * can describe the previously shown ad.
     */
    val isPlayerIdle get() = mediaView.mediaContent?.videoController?.playbackState == VideoController.PLAYBACK_STATE_UNKNOWN
    val isPlaying get() = mediaView.mediaContent?.videoController?.playbackState == VideoController.PLAYBACK_STATE_PLAYING
    val isPaused get() = mediaView.mediaContent?.videoController?.playbackState == VideoController.PLAYBACK_STATE_PAUSED
    // Loaded once the ad's video controller reports a state other than PLAYBACK_STATE_UNKNOWN
    val didLoad get() = feedItem?.ad?.mediaContent?.videoController?.playbackState != null && feedItem?.ad?.mediaContent?.videoController?.playbackState != VideoController.PLAYBACK_STATE_UNKNOWN

    init {
        (itemView as? ViewGroup)?.addView(baseFeedContainerBinding.root, 0)
        baseFeedContainerBinding.clickArea.apply {
            setOnClickListener {
                Log.d("OnTouchListener", "click")
                onClickAreaClicked()
            }
            // Returning false leaves the touch unconsumed, so the click listener above still
            // fires.
            setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    return false
                }
            })
        }
    }

    override fun bind(feedItem: BaseFeedItem) {
        this.feedItem = feedItem as AdFeedItem
        Log.d("didLoad", "didLoad: ${didLoad }")
        // The poster stays transparent while media content is attached and is made visible again
        // only if the ad has not loaded; a rebound ad that is already playing keeps its poster
        // hidden.
        poster.alpha = 0f
        prepare()
        poster.setImageWithTag("POSTER_IMAGE")
        if (!didLoad){
            poster.alpha = 1f
        }
    }

    override fun prepare() {
        val aspectRatio = feedItem?.ad?.mediaContent?.aspectRatio
        Log.d("checkRatio", "BaseAdFeedVH prepare: aspectRatio = $aspectRatio")
        val position = layoutPosition
        val playbackState = mediaView.mediaContent?.videoController?.playbackState
        Log.d("checkFeed", "BaseAdFeedVH prepare: position = $position | playback state = $playbackState ")
        // Content is replaced only when the ad has media content; otherwise the media view keeps
        // whatever it showed before.
        this.feedItem?.ad?.mediaContent?.let { mediaView.mediaContent = it }
        mediaView.mediaContent?.videoController?.apply {
            // Registered again on each prepare, this forwards every controller event to this
            // holder's handlers, which do the reporting.
            setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
                override fun onVideoStart() {
                    this@BaseAdFeedVH.onVideoStart()
                }

                override fun onVideoPlay() {
                    this@BaseAdFeedVH.onPlay()
                }

                override fun onVideoPause() {
                    this@BaseAdFeedVH.onPause()
                }

                override fun onVideoEnd() {
                    this@BaseAdFeedVH.onVideoEnd()
                }

                override fun onVideoMute(isMute: Boolean) {
                    this@BaseAdFeedVH.onVideoMute(isMute)
                }
            })

        }
    }

    /**
     * Only logs; onClickAreaClicked starts playback itself through the video controller.
     */
    override fun play() {
        Log.d("returnBug", "BaseAdFeedVH play: ")
        Log.d("checkAdPlay", "BaseAdFeedVH play: isPlaying = $isPlaying | podIndex = ${feedItem?.index}")
    }

    override fun pause(reasonReport: ReasonReport, playWhenReady: Boolean) {
        Log.d("videoAdLifeCycle", "pause")

        Log.d("checkAdPlay", "BaseAdFeedVH pause: isPlaying = $isPlaying | reasonReport = $reasonReport | lastActionReported = $lastActionReported | podIndex = ${feedItem?.index}")
        // Does not pause the video; it only stores the reason that the following onPause report
        // will carry.
        pauseAndReport(reasonReport)
    }


    override fun stop(reasonReport: ReasonReport) {
        Log.d("videoAdLifeCycle", "stop")
        Log.d("checkAdPlay", "BaseAdFeedVH stop: isPlaying = $isPlaying | reasonReport = $reasonReport | lastActionReported = $lastActionReported | podIndex = ${feedItem?.index}")

        pauseAndReport(reasonReport)
    }

    override fun onClickAreaClicked() {
        // Taps are ignored until the controller reports a known playback state.
        if (didLoad) {
            if (isPlaying) {
                Log.d("checkAdPlay", "**** BaseAdFeedVH: pause from click area")
                // The user reason is stored before the controller pauses, so it is already on the
                // item when onVideoPause triggers the pause report.
                pause(reasonReport = ReasonReport.user, playWhenReady = false)
                mediaView.mediaContent?.videoController?.pause()
            } else {
                Log.d("checkAdPlay", "**** BaseAdFeedVH: play from click area")

                play()
                mediaView.mediaContent?.videoController?.play()
            }
        }
    }

    override fun shouldStartProgress(): Boolean {
        return true
    }

    override fun onDetach() {
        Log.d("checkAdPlay", "**** BaseAdFeedVH: stop from onDetach")

        // With ReasonReport.none, pauseAndReport records nothing.
        stop(ReasonReport.none)
    }

    override fun onAttach() {

    }

    override fun onRecycled() {
    }

    override fun onTimerTick() {
        // A missing time counts as zero. For example, with bumperSkipTime 5 and currentTime 5.2,
        // scrolling is unlocked; nothing here locks it again.
        if ((mediaView.mediaContent?.currentTime ?: 0f) >= KsCoreConfig.params.bumperSkipTime) {
            feedItem?.canScroll = true
        }
    }

    override fun onFinishExit() {
        super.onFinishExit()
        Log.d("checkAdPlay", "**** BaseAdFeedVH: pause from onFinishExit")
        pause(ReasonReport.swipe, false)
    }

    override fun onVideoStart() {
        Log.d("onAdReport", "onVideoStart: sequenceViewNum = $sequenceViewNum")
    }

    override fun onPlay() {
        super.onPlay()
        Log.d(
            "checkAdPlay",
            "BaseAdFeedVH onPlay: isPlaying = $isPlaying | podIndex = ${feedItem?.index}"
        )
        Log.d("onAdReport", "onPlay: sequenceViewNum = $sequenceViewNum , ${feedItem?.ad?.mediaContent?.currentTime}")
        // Posted to the media view so the 200 ms poster fade runs on its UI thread after the
        // current callback.
        mediaView.post {
            poster.animate().alpha(0f).setDuration(200).start()
        }

        // After a pause the play is reported as resume with the stored reason, for example pause
        // with reason user becomes resume/user. After none or complete it is reported as adStart
        // with no reason.
        val action =
            if (lastActionReported != ActionReport.complete && lastActionReported != ActionReport.none) ActionReport.resume else ActionReport.adStart
        val reason = if (action == ActionReport.adStart) ReasonReport.none else lastReasonReported
        feedItem?.apply {
            this.lastActionReported = action
            this.lastReasonReported = reason
            callBacks.onAdReport(this, baseFeedContainerBinding.root.context)
            // Both fields are cleared after reporting, so a play that is not preceded by a pause
            // is reported as adStart.
            this.lastActionReported = ActionReport.none
            this.lastReasonReported = ReasonReport.none
        }
    }

    override fun onPause() {
        super.onPause()
        Log.d("videoAdLifeCycle", "onVideoPause")
        // The reason is neither set nor cleared here. The report carries whatever pauseAndReport
        // stored, and pause stays as the last action until the next onPlay.
        feedItem?.apply {
            this.lastActionReported = ActionReport.pause
            callBacks.onAdReport(this, baseFeedContainerBinding.root.context)
        }
    }
    override fun onVideoMute(isMute: Boolean) {
    }

    override fun onVideoEnd() {
        Log.d("onAdReport", "onVideoEnd")
        feedItem?.apply {
            // Setting complete makes the next onPlay report adStart again.
            lastActionReported = ActionReport.complete
            lastReasonReported = ReasonReport.none
            callBacks.onAdReport(this, baseFeedContainerBinding.root.context)
            // Incremented only after the report, so the completion is reported with the count for
            // the view that just ended; the controller then replays the ad.
            sequenceViewNum +=1
        }
        Log.d("checkAdPlay", "**** BaseAdFeedVH: play from onVideoEnd")
        mediaView.mediaContent?.videoController?.play()
    }

    override fun handleVolume(isMute: Boolean, shouldReport: Boolean) {

    }

    /**
     * Preference order: a loaded drawable, then the image URI, then the tag's text as a URL. The
     * view is hidden when none of these is available, and nothing happens when no item is bound.
     */
    fun ImageView.setImageWithTag(tag: String) {
        feedItem?.let { adFeedItem ->
            val posterImage = adFeedItem.ad.getImage(tag)?.drawable
            val imageUrl = adFeedItem.ad.getImage(tag)?.uri
            val urlPoster = adFeedItem.ad.getText(tag)
            when {
                posterImage != null -> {
                    Log.d("videoAdLifeCycle", "Drawable image")
                    setImageDrawable(posterImage)
                    isVisible = true
                }

                imageUrl != null -> {
                    Log.d("videoAdLifeCycle", "Uri Drawable")
                    Glide.with(poster.context).load(imageUrl).into(poster)
                    isVisible = true
                }

                urlPoster.isNullOrBlank() -> {
                    Log.d("videoAdLifeCycle", "no image")
                    isVisible = false
                }

                else -> {
                    Log.d("videoAdLifeCycle", "Url Drawable")
                    Glide.with(poster.context).load(urlPoster).into(poster)
                    isVisible = true
                }
            }
        }

    }

    fun pauseAndReport(reasonReport: ReasonReport) {
        // A reason is stored only if it is not none, no pause is already pending, and the video is
        // playing. For example, stop(ReasonReport.none) from onDetach, or a second pause, stores
        // nothing.
        if (reasonReport != ReasonReport.none && lastActionReported != ActionReport.pause && isPlaying) {
            Log.d("onAdReport", "pauseAndReport | isPlaying = ${isPlaying}")
            feedItem?.apply {
                lastReasonReported = reasonReport
            }
        }
    }

}
