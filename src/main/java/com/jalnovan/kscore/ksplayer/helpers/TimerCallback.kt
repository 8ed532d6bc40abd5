/*
 * Told when a timer finishes, with a title, subtitle and iu.
 */
package com.jalnovan.kscore.ksplayer.helpers

interface TimerCallback {
    fun onTimerFinished(title: String, subTitle: String, iu: String)
}
