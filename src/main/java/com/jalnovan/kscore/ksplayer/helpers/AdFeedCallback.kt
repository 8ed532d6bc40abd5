/*
 * Receives a feed video's start, end and mute changes.
 */
package com.jalnovan.kscore.ksplayer.helpers

interface AdFeedCallback {
    fun onVideoStart()
    fun onVideoEnd()
    fun onVideoMute(isMute: Boolean)
}
