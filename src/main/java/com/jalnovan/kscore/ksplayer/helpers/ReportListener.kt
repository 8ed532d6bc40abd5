/*
 * Single-method callback, usable as a lambda, run when a report finishes.
 */
package com.jalnovan.kscore.ksplayer.helpers

fun interface ReportListener {
    fun onFinish()
}
