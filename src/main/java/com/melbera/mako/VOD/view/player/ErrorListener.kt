package com.melbera.mako.VOD.view.player

/**
 * Answers of the player's message page (ErrorMessageLayout).
 */
interface ErrorListener {
    fun closeErrorView()
    fun tryAgain(errorType: Int)
    fun continueWatching()
}
