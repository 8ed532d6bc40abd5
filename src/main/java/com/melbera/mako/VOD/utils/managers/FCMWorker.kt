/*
 * Background worker whose doWork returns Result.success() immediately and does nothing else.
 */
package com.melbera.mako.VOD.utils.managers

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

class FCMWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    override fun doWork(): Result {
        return Result.success()
    }
}
