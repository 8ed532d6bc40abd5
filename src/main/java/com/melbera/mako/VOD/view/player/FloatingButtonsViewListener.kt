package com.melbera.mako.VOD.view.player

import android.view.View

/**
 * Clicks of the credits-time buttons and taps on the double-tap areas. The three button callbacks
 * do nothing unless overridden.
 */
interface FloatingButtonsViewListener {
    fun closeFloatingButtonsWindow() {}
    fun creditsPressed() {}
    fun nextEpisode() {}
    fun floatingButtonsSingleClick()
    fun floatingButtonsDoubleTap(view: View, secondsToJump: Int)
}
