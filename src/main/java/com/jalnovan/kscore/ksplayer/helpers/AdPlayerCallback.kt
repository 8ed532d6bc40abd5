package com.jalnovan.kscore.ksplayer.helpers

/**
 * Events of the video ad player; pod indexes are the values of AdPlayer.PodIndex.
 */
interface AdPlayerCallback {
    fun onAdFailed(errorMessage: String, errorCode: Int, killAdPlayerAndResumeContent: Boolean)
    fun onAdBuffering()
    fun onAdLoaded()
    fun onAdBreakReady(podIndex: Int)
    fun onAdStarted()
    fun onAdProgress()
    fun onAdPlayClicked()
    fun onAdPauseClicked()
    fun onAdPaused()
    fun onAdResumed()
    fun onSkipButton()
    fun onSkipped()
    fun onAdCompleted()
    fun onContentPauseRequested(podIndex: Int)
    fun onContentResumeRequested(podIndex: Int)
    fun allAdsCompleted()
    fun onAdCanceled()
}
