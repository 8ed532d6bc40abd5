/*
 * Five ad player stages: unset, loading, ready, playing and paused.
 */
package com.jalnovan.kscore.ksplayer.helpers

enum class AdPlayerState {
    UNSET, LOADING, READY, PLAY, PAUSE
}
