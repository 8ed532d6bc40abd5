/*
 * One guide programme read leniently from JSON, with missing fields falling to 0 or empty text;
 * liveness and future status compare its times with the device clock.
 */
package com.jalnovan.kscore.ksplayer.model.epg

import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONObject

/**
 * One programme of the channel's guide; times are UTC epoch milliseconds.
 */
class EpgItem(json: JSONObject) {
    val startTime: Long = json.optLong("startTime")
    val endTime: Long = json.optLong("endTime")
    val programName: String = json.optString("programName")
    val picture: String = json.optString("picture")
    var isPlaying = false

    /**
     * Half-open: at exactly endTime the programme is no longer live.
     */
    val isLive: Boolean get() = System.currentTimeMillis() in startTime until endTime
    val isFuture: Boolean get() = startTime > System.currentTimeMillis()
    val displayStartTime: String get() = SimpleDateFormat("HH:mm", Locale.getDefault()).format(startTime)

    fun isNotEmpty() = endTime > 0
}
