/*
 * Carries the player's events to its host: setup and errors, loading, play state and progress, ad
 * pauses, credits, clicks, control visibility and logs.
 */
package com.jalnovan.kscore.ksplayer.helpers

import android.os.Bundle

/**
 * Player events; every method has an empty default so listeners override only what they need.
 */
interface PlayerCallback {
    fun onInitialized() {}
    fun onError(messageType: Int, showMessage: Boolean) {}
    fun onCacheStatus(uri: String, cacheStatus: String) {}
    fun showLoader() {}
    fun onPlayerReady() {}
    fun onContentPlayingChanged(isPlaying: Boolean) {}
    fun onLoop() {}
    fun onPlayerFinish(nextEpisodeExists: Boolean) {}
    /**
     * The Int and Long overloads are separate methods, so overriding one leaves the other empty.
     */
    fun onProgress(progress: Int) {}
    fun onProgress(progress: Long) {}
    fun onStopWatchingTime() {}
    fun onPauseForAds() {}
    fun onResumeAfterAds() {}
    fun onCreditTime() {}
    fun onPlayerClick(data: Bundle) {}
    fun onControlsVisibilityChange(visibility: Int) {}
    fun onCancel() {}
    fun onLog(log: String) {}
    fun onPosterLoaded() {}
}
