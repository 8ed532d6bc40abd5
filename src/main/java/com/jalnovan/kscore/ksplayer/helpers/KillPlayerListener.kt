/*
 * Single-method callback, usable as a lambda, run once the player is killed.
 */
package com.jalnovan.kscore.ksplayer.helpers

fun interface KillPlayerListener {
    fun onKilled()
}
