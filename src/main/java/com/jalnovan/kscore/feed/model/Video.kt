package com.jalnovan.kscore.feed.model

import com.jalnovan.kscore.helpers.Utils
import org.json.JSONObject

/**
 * domoPlay holds the play report's JSON object as text.
 */
data class Video(val domoPlay: String = "",
                 val videoUrl: String = ""
)

class VideoFactory {
    companion object {
        /**
         * Reads a nested "video" object, or the item itself, whose URL key is videoURL.
         */
        fun createVideoFromJson(json: JSONObject): Video {
            val videoUrl = Utils.getJsonStringValue(json, "videoUrl").ifEmpty { Utils.getJsonStringValue(json, "videoURL") }
            return Video(Utils.getJsonStringValue(json, "domoPlay"), videoUrl)
        }
    }
}
