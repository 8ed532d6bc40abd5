package com.jalnovan.kscore.ksplayer.helpers.managers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.jalnovan.kscore.ksplayer.KsPlayer
import com.jalnovan.kscore.ksplayer.helpers.ThumbnailManagerCallbacks

/**
 * Seek-bar preview frames. The playlist's thumbnailPath holds %TIME%, the frame's second rounded
 * down to a multiple of [STEP_SECONDS]. While the thumb moves, every [LAZY_STEP]th call (counted
 * by the controls through onLazyInitCounter) loads a frame, and the next frame in the seek
 * direction is preloaded.
 */
class ThumbnailManager(private val context: Context, private val callbacks: ThumbnailManagerCallbacks) {
    private var thumbnailPath = ""

    fun init(ksPlayer: KsPlayer?) {
        thumbnailPath = ksPlayer?.playlist?.videoDetails?.thumbnailPath ?: ""
    }

    fun getThumbnail(position: Long, isFfw: Boolean, counter: Int) {
        callbacks.onLazyInitCounter()
        if (thumbnailPath.isBlank() || counter % LAZY_STEP != 0) return
        val second = position / 1000 / STEP_SECONDS * STEP_SECONDS
        Glide.with(context.applicationContext).asBitmap().load(frameUrl(second)).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                callbacks.onImage(resource)
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
        Glide.with(context.applicationContext).asBitmap().load(frameUrl(second + if (isFfw) STEP_SECONDS else -STEP_SECONDS)).preload()
    }

    private fun frameUrl(second: Long) = thumbnailPath.replace("%TIME%", second.coerceAtLeast(0).toString())

    private companion object {
        const val STEP_SECONDS = 10L
        const val LAZY_STEP = 3
    }
}
