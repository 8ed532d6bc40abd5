package com.melbera.mako.VOD.view

/**
 * Lets the hero row show or hide the lobby's mute controls while its teaser plays.
 */
interface LobbyAdapterCallBack {
    fun showMute()
    fun hideMute()
}
