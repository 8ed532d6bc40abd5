package com.jalnovan.kscore.ksplayer.model.playList

import org.json.JSONObject

/**
 * One stream of a playlist. duration is in seconds, startIn in milliseconds (UTC, set only for
 * start-over streams). A clean media is one without burnt-in overlays.
 */
class Media(json: JSONObject) {
    val url: String = json.optString("url")
    val cdn: String = json.optString("cdn")
    var token: String = ""
    val ssai: Boolean = json.optBoolean("ssai")
    val clean: Boolean = json.optBoolean("clean")
    val duration: Long = json.optLong("duration")
    val startIn: Long = json.optLong("startIn")

    fun isNotEmpty() = url.isNotBlank()
}
