/*
 * Preparation result: onPrepared must be implemented, and onError defaults to doing nothing.
 */
package com.jalnovan.kscore.ksplayer.helpers

interface OnPreparedListener {
    fun onPrepared()
    fun onError(messageType: Int, showMessage: Boolean) {}
}
