package com.jalnovan.kscore.ksplayer.model.playList

import com.jalnovan.kscore.ksplayer.helpers.StreamTimeFrame
import org.json.JSONObject

/**
 * The playlist reply of a VCM item: its media (tried in order as fallbacks), the video details,
 * the next episode and the ad parameters. A playlist without media is empty.
 */
class Playlist(json: JSONObject) {
    var consumer: String = ""
    private val media: List<Media> = json.optJSONArray("media")?.let { array ->
        (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(::Media) }
    } ?: emptyList()
    private var selectedIndex = 0
    val selectedMedia: Media get() = media.getOrNull(selectedIndex) ?: Media(JSONObject())
    val videoDetails = VideoDetails(json.optJSONObject("videoDetails") ?: JSONObject())
    val nextEpisode = NextEpisode(json.optJSONObject("nextEpisode") ?: JSONObject())
    /** Seconds from the start where the credits begin; 0 until known. */
    var creditsTime: Float = json.optDouble("creditsTime", 0.0).toFloat()
    val iu: String = json.optString("iu")
    val domoPlay: JSONObject = json.optJSONObject("domoPlay") ?: JSONObject()
    val makoCatDFP: JSONObject = json.optJSONObject("makoCatDFP") ?: JSONObject()
    val custParams: String = json.optString("custParams")
    var streamTimeFrame = StreamTimeFrame.DEFAULT

    val hasMedia get() = media.isNotEmpty()
    val hasNext get() = selectedIndex < media.size - 1

    fun isEmpty() = !hasMedia
    fun isNotEmpty() = hasMedia
    fun isLive() = videoDetails.isLive
    fun isNotLive() = !isLive()

    /** Selects the first media whose clean flag matches, or the first media when none does. */
    fun selectMedia(isCleanMedia: Boolean): Media {
        selectedIndex = media.indexOfFirst { it.clean == isCleanMedia }.coerceAtLeast(0)
        return selectedMedia
    }

    /** Moves to the next media; an empty media when there is none. */
    fun nextMedia(): Media {
        if (selectedIndex < media.size) selectedIndex++
        return selectedMedia
    }

    class VideoDetails(json: JSONObject) {
        val extraParams = ExtraParams(json.optJSONObject("extraParams") ?: JSONObject())
        val hasAds: Boolean = json.optBoolean("hasAds")
        val isLive: Boolean = json.optBoolean("isLive")
        val contentType: String = json.optString("contentType")
        val guid: String = json.optString("guid")
        val programName: String = json.optString("programName")
        val episodeName: String = json.optString("episodeName")
        /** Epoch seconds, 0 when unknown. */
        val programStartDate: Long = json.optLong("programStartDate")
        val directLink: String = json.optString("directLink")
        val vid: String = json.optString("vid")
        val vidId: String = json.optString("vidId")
        val showShare: Boolean = json.optBoolean("showShare")
        val thumbnailPath: String = json.optString("thumbnailPath")
        val pageUrl: String = json.optString("pageUrl")
        val newsPageUrl: String = json.optString("newsPageUrl")
    }

    class ExtraParams(json: JSONObject) {
        val protectedContent: Boolean = json.optBoolean("protectedContent")
        val showEPG: Boolean = json.optBoolean("showEPG")
    }

    class NextEpisode(json: JSONObject) {
        val pageUrl: String = json.optString("pageUrl")
        val title: String = json.optString("title")
        val extraInfo: String = json.optString("extraInfo")
        val mobilePicUrl: String = json.optString("mobilePicUrl")

        fun isNotEmpty() = pageUrl.isNotBlank()
    }
}
