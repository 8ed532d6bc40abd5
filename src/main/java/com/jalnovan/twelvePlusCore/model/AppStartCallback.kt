/*
 * Declares one suspend method, onAppStartFinish, which implementers provide for callers.
 */
package com.jalnovan.twelvePlusCore.model

interface AppStartCallback {
    suspend fun onAppStartFinish()
}
