/*
 * Hands play items to a cast receiver from one shared instance bound to the application context.
 * cast() either loads an item's url at once, or first prepares a copy through KsPlayerHelper and,
 * for protected content, fetches a token. The successful paths end in load(), which sends the
 * media info to the current session's remote media client. The framework listener and a successful
 * load both write the published state.
 */
package com.jalnovan.kscore.ksplayer.helpers.managers

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.mediarouter.app.MediaRouteButton

import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.SessionProvider
import com.jalnovan.kscore.ksplayer.helpers.KsPlayerHelper
import com.jalnovan.kscore.ksplayer.helpers.OnPreparedListener
import com.jalnovan.kscore.ksplayer.helpers.PlayerCastState
import com.jalnovan.kscore.ksplayer.model.KsPlayItem
import com.jalnovan.kscore.ksplayer.model.playList.Media
import com.jalnovan.kscore.ksplayer.model.playList.Playlist

/**
 * Casting through the Cast framework. castState follows the framework's cast state and becomes
 * casting once the receiver has loaded an item (currentVcmId). Without the framework (no Play
 * services) the state stays none.
 */
class CastManager private constructor(private val context: Context) {
    private val _castState = MutableLiveData(PlayerCastState.none)
    val castState: LiveData<PlayerCastState> = _castState
    var currentVcmId: String? = null
        private set

    /**
     * Any framework exception leaves this null; later uses check it, so the button stays
     * unconfigured and load() sends nothing.
     */
    private val castContext: CastContext? = try {
        CastContext.getSharedInstance(context)
    } catch (e: Exception) {
        null
    }

    init {
        castContext?.addCastStateListener { state ->
            if (state != CastState.CONNECTED) currentVcmId = null
            // CONNECTING and CONNECTED map across and every other framework state becomes none; a
            // later CONNECTED event sets connected again, replacing casting.
            _castState.value = when (state) {
                CastState.CONNECTING -> PlayerCastState.connecting
                CastState.CONNECTED -> PlayerCastState.connected
                else -> PlayerCastState.none
            }
        }
    }

    fun setUpMediaRouteButton(button: MediaRouteButton) {
        if (castContext != null) CastButtonFactory.setUpMediaRouteButton(context, button)
    }

    /**
     * Plays [ksPlayItem] on the receiver from [position] ms. An item without a url is first
     * resolved through its playlist, fetched with the cast consumer, and its token when protected.
     */
    fun cast(ksPlayItem: KsPlayItem, position: Long, playlist: Playlist) {
        // A non-blank url is cast as is; the return only ends cast() early, since load() returns
        // Unit.
        if (ksPlayItem.url.isNotBlank()) return load(ksPlayItem, ksPlayItem.url, position, playlist)
        val helper = KsPlayerHelper().apply { this.ksPlayItem = ksPlayItem.copy() }
        // Only onPrepared is overridden, so a failed preparation falls to the empty default
        // onError and nothing is cast.
        helper.prepare(context, helper.ksPlayItem, object : OnPreparedListener {
            override fun onPrepared() {
                val media: Media = helper.playlist.selectMedia(ksPlayItem.isCleanMedia)
                if (!helper.playlist.videoDetails.extraParams.protectedContent)
                    return load(ksPlayItem, media.url, position, helper.playlist)
                // Protected media need a token first, fetched for this media and the item's VCM
                // id.
                helper.fetchToken(context, media, ksPlayItem.videoVcmId, object : OnPreparedListener {
                    // Casts helper.ksPlayItem.url rather than media.url; as with prepare, a failed
                    // token fetch casts nothing.
                    override fun onPrepared() = load(ksPlayItem, helper.ksPlayItem.url, position, helper.playlist)
                })
            }
        })
    }

    private fun load(ksPlayItem: KsPlayItem, url: String, position: Long, playlist: Playlist) {
        // Needs a live session: with no Cast context, session or remote media client it returns
        // before building anything.
        val client = castContext?.sessionManager?.currentCastSession?.remoteMediaClient ?: return
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE).apply {
            putString(MediaMetadata.KEY_TITLE, ksPlayItem.title.ifBlank { playlist.videoDetails.programName })
            putString(MediaMetadata.KEY_SUBTITLE, ksPlayItem.subtitle.ifBlank { playlist.videoDetails.episodeName })
        }
        // The url doubles as the content id; the stream type follows videoDetails.isLive.
        val mediaInfo = MediaInfo.Builder(url)
            .setContentType("application/x-mpegURL")
            .setStreamType(if (playlist.isLive()) MediaInfo.STREAM_TYPE_LIVE else MediaInfo.STREAM_TYPE_BUFFERED)
            .setMetadata(metadata)
            .build()
        client.load(MediaLoadRequestData.Builder().setMediaInfo(mediaInfo).setAutoplay(true).setCurrentTime(position).build())
            .setResultCallback {
                // A failed load leaves both the VCM id and the state as they were.
                if (it.status.isSuccess) {
                    currentVcmId = ksPlayItem.videoVcmId
                    _castState.value = PlayerCastState.casting
                }
            }
    }

    /** The Cast options the manifest names: the default media receiver. */
    class OptionsProvider : com.google.android.gms.cast.framework.OptionsProvider {
        override fun getCastOptions(context: Context): CastOptions = CastOptions.Builder()
            .setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
            .build()

        override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? = null
    }

    companion object {
        @Volatile
        private var instance: CastManager? = null

        /**
         * Double-checked locking over the volatile field; only the application context is kept, so
         * no Activity passed in is held for the life of the process.
         */
        fun getSharedInstance(context: Context): CastManager = instance ?: synchronized(this) {
            instance ?: CastManager(context.applicationContext).also { instance = it }
        }
    }
}
