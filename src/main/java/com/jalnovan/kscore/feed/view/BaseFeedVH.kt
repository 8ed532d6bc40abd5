/*
 * Defines the playback contract shared by feed rows: subclasses supply the player hooks, while the
 * base runs a progress timer and does visibility checks. onPlay starts the timer only if
 * shouldStartProgress agrees, and onPause stops it. While the timer runs, onTimerTick is called on
 * the main thread about every 10 ms. By default onFinishEnter plays the row.
 */
package com.jalnovan.kscore.feed.view

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalnovan.kscore.feed.model.BaseFeedItem
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport

abstract class BaseFeedVH<T: BaseFeedItem>(rootView: View) : RecyclerView.ViewHolder(rootView) {
    abstract var feedItem: T?
    protected var progressRunnable: Runnable? = null
    private val progressHandler = Handler(Looper.getMainLooper())
    open fun onFinishExit() {}
    open fun onFinishEnter() {
        Log.d("checkAdPlay","**** BaseFeedVH: play from onFinishEnter")
        play()
    }
    /**
     * This is true only while the parent RecyclerView is being dragged or is settling. A row that
     * is not attached to a RecyclerView counts as not scrolling.
     */
    fun isScrolling(): Boolean {
        val scrollState = (itemView.parent as? RecyclerView)?.scrollState
        return scrollState == RecyclerView.SCROLL_STATE_DRAGGING || scrollState == RecyclerView.SCROLL_STATE_SETTLING
    }
    open fun onPlay() {
        if (shouldStartProgress()) startProgress()
    }
    open fun onPause() {
        stopProgress()
    }
   /**
    * The runnable posts itself again after each tick, so the loop ends only when stopProgress
    * removes it.
    */
   fun startProgress() {
        progressRunnable = object : Runnable {
            override fun run() {
                onTimerTick()
                progressHandler.postDelayed(this, 10)
            }
        }
        progressRunnable?.let { progressHandler.post(it) }
    }

  fun stopProgress() {
        progressRunnable?.let { progressHandler.removeCallbacks(it) }
        progressRunnable = null
    }
    //HELPERS
    fun isFullyVisible(): Boolean {
        val rect = Rect()
        val canGetRect = itemView.getGlobalVisibleRect(rect)
        val visibleHeight = rect.height()
        // Fully visible means the on-screen rect is as tall as the view. For example, a 1920 px
        // row that shows only 1800 px is not fully visible, and a row that is entirely off screen
        // fails through canGetRect.
        val isFullyVisible = visibleHeight == itemView.height && canGetRect
        Log.d("isVideoVisible","root height = ${itemView.height} visible height = $visibleHeight | canGetRect = $canGetRect | isFullyVisible = $isFullyVisible")
        return isFullyVisible
    }

    //LIFECYCLE
    abstract fun onAttach()
    abstract fun pause(reasonReport: ReasonReport, playWhenReady: Boolean)
    abstract fun stop(reasonReport: ReasonReport)
    abstract fun play()
    abstract fun prepare()
    abstract fun onDetach()
    abstract fun onRecycled()
    //CONTROLS
    abstract fun onTimerTick()
    abstract fun onClickAreaClicked()
    abstract fun bind(feedItem: BaseFeedItem)
    abstract fun shouldStartProgress(): Boolean
    abstract fun handleVolume(isMute:Boolean, shouldReport: Boolean = false)
}
