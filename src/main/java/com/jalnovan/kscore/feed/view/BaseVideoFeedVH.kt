/*
 * Plays one video feed row in a KsPlayerView that sits over a poster image. bind loads the poster
 * and fills the shared KsPlayItem, attaching the row to the window prepares the player from that
 * item, and detaching kills the player. In between, play, pause and stop drive it. Each pause,
 * stop and loop hands a copy of the item with the current player position to the callbacks for
 * saving. Player callbacks hide the poster once the video is ready or playing, start and stop the
 * progress timer, and build a text log that is sent when the player becomes ready.
 */
package com.jalnovan.kscore.feed.view

import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.media3.common.Player
import androidx.media3.ui.AspectRatioFrameLayout
import com.bumptech.glide.Glide
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.databinding.BaseVideoFeedBinding
import com.jalnovan.kscore.feed.model.BaseFeedItem
import com.jalnovan.kscore.feed.model.FeedItem
import com.jalnovan.kscore.helpers.BaseFeedCallBacks
import com.jalnovan.kscore.ksmeasurements.helpers.PlayerState
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.helpers.PlayerCallback
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.ksplayer.model.KsPlayItem
import com.jalnovan.kscore.ksplayer.view.KsPlayerView
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

open class BaseVideoFeedVH(rootView: View,private val callBacks: BaseFeedCallBacks) : BaseFeedVH<FeedItem>(rootView), PlayerCallback{

    override var feedItem: FeedItem?=null
    val baseFeedContainerBinding = BaseVideoFeedBinding.inflate(LayoutInflater.from(itemView.context), itemView as ViewGroup, false)
    var log : String = ""
    val ksplayItem = KsPlayItem(
        itemType = ItemType.SHORT,
        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
        playerState = PlayerState.full_screen
    )

    init {
        (itemView as? ViewGroup)?.addView(baseFeedContainerBinding.root, 0)
        baseFeedContainerBinding.clickArea.setOnClickListener { onClickAreaClicked() }
    }

    val ksPlayerView: KsPlayerView get() = baseFeedContainerBinding.ksPlayerView
    val poster: ImageView get() = baseFeedContainerBinding.poster
    //LIFECYCLE
    fun isPlayerIdle(): Boolean {
        return ksPlayerView.playbackState == Player.STATE_IDLE
    }

    open fun shouldSave() : Boolean {
        return true
    }

    override fun bind(feedItem: BaseFeedItem) {
        val feedItem = feedItem as FeedItem
        this.feedItem = feedItem
        Glide.with(poster.context).load(feedItem.firstFrameImage).into(poster)
        poster.alpha = 1f
        ksplayItem.url = feedItem.video.videoUrl
        // A domoPlay string that is not valid JSON is replaced by an empty object, so the bind
        // does not fail.
        ksplayItem.domoPlay = try { JSONObject(feedItem.video.domoPlay) } catch (e: Exception) {  JSONObject() }
    }

    override fun prepare() {
        Log.d("checkFeed","FeedItemVH prepare: position = $layoutPosition | playback state = ${ksPlayerView.playbackState} | ks state = ${ksPlayerView.ksPlayerState}")
        // Each prepare starts from position 0 and restarts the log, so a row that is reattached
        // after scrolling does not resume where it stopped.
        ksplayItem.seekTo = 0
        log = "${getTimeString(System.currentTimeMillis())} prepare; ${ksplayItem.url};"

        ksPlayerView.prepare(ksplayItem, this)
    }

    override fun play() {
        ksplayItem.playWhenReady = true
        ksPlayerView.play()
    }

    override fun pause(reasonReport: ReasonReport, playWhenReady: Boolean) {
        Log.d("checkDoubleReport","pause position = $absoluteAdapterPosition")
        ksplayItem.playWhenReady = playWhenReady
        saveToDB()
        // Only the pause of a playing video carries the given reason. Otherwise the player is
        // still paused, but with none for both action and reason.
        if (ksPlayerView.isPlaying) {
            ksPlayerView.pause(reasonReport = reasonReport){}
        } else {
            ksPlayerView.pause(ActionReport.none, ReasonReport.none)
        }
    }

    override fun stop(reasonReport: ReasonReport) {
        saveToDB()
        poster.alpha = 1f
        ksPlayerView.killPlayer(reasonReport = if (!ksPlayerView.isPlaying) ReasonReport.none else reasonReport){}
    }

    private fun saveToDB() {
        if (!shouldSave()) return
        feedItem?.let {
            // This saves a copy of the item, so the bound feedItem keeps its original
            // progress.
            callBacks.onSave(it.copy( progress = ksPlayerView.position.toInt()))
        }
    }

    override fun onRecycled() {
    }

    //CONTROLS
    override fun onClickAreaClicked() {
        // Taps are ignored until the player is ready. A user pause passes playWhenReady false so
        // that the video stays paused.
        if (!ksPlayerView.playerReady) return
        if (ksPlayerView.isPlaying) pause(ReasonReport.user, false)
        else play()
    }

    override fun onAttach() {
        prepare()
        poster.alpha = 1f
        log = ""
    }

    override fun onDetach() {
        stop(ReasonReport.none)
        log = ""
    }

    //measurements
    private fun getTimeString(time:Long): String {
        val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault())
        // Log times use a fixed time zone rather than the device's zone.
        timeFormat.timeZone = TimeZone.getTimeZone("Asia/Jerusalem")
        return timeFormat.format(time)
    }

    private fun getName(): String {
        return try {
            val uri = Uri.parse(ksplayItem.url)
            val pathSegments = uri.pathSegments
            // Takes the second-to-last path segment and cuts it at the last underscore. For
            // example, /a/clip_720/index.m3u8 gives segments [a, clip_720, index.m3u8], so index 1
            // yields clip_720 and then clip. A path with fewer than two segments gives an empty
            // name.
            val lastChunk = pathSegments.getOrNull(pathSegments.lastIndex - 1) ?: ""
            lastChunk.substringBeforeLast("_")
        } catch (e:Exception){
            ksplayItem.url
        }
    }
    override fun onPlayerReady() {
        super.onPlayerReady()
        log += "${getTimeString(System.currentTimeMillis())} ready; ${getName()}; ${ksPlayerView.duration/1000}\n"
        // The ready line adds the duration divided by 1000, and the whole accumulated log is sent
        // keyed by the row's adapter position.
        KsCoreManager.logPlayerEvent(absoluteAdapterPosition.toLong(), mapOf(Pair("", log)))
        poster.alpha = 0f
    }

    override fun onContentPlayingChanged(isPlaying: Boolean) {
        super.onContentPlayingChanged(isPlaying)
        if (isPlaying) {
            poster.alpha = 0f
            onPlay()
        }
        else {
            onPause()
        }
    }

    override fun onLog(log: String) {
        this.log += "${getTimeString(System.currentTimeMillis())} fetched; $log;"
    }

    /**
     * Each completed loop saves progress, which keeps the saved position of a looping video
     * current.
     */
    override fun onLoop() {
        saveToDB()
    }

    override fun onTimerTick() {
    }

    override fun handleVolume(isMute: Boolean, shouldReport: Boolean) {
    }

    override fun shouldStartProgress(): Boolean {
        return true
    }
}
