/*
 * Content playback states: unset, playing, stopped, resuming and seeking.
 */
package com.jalnovan.kscore.ksplayer.helpers

enum class KsPlayerState {
    UNSET, CONTENT_PLAYING, CONTENT_STOP, CONTENT_RESUMING, CONTENT_SEEK
}
