package com.melbera.mako.VOD.view.player

interface ReadMoreViewListener {
    /**
     * shouldResume tells whether playback should continue once the text is closed.
     */
    fun onCloseReadMore(shouldResume: Boolean)
}
