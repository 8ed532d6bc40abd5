package com.jalnovan.kscore.ksplayer.model.epg

import org.json.JSONObject

/**
 * The channel's guide, ordered by start time. The programme on air is marked playing when the
 * guide is read.
 */
class Epg(json: JSONObject) {
    val epgList: ArrayList<EpgItem> = json.optJSONArray("programs")?.let { array ->
        (0 until array.length()).mapNotNullTo(ArrayList()) { array.optJSONObject(it)?.let(::EpgItem) }
    }?.apply { sortBy { it.startTime } } ?: ArrayList()

    init {
        currentLiveItem().isPlaying = true
    }

    fun isEmpty() = epgList.isEmpty()
    fun isNotEmpty() = epgList.isNotEmpty()

    /** Drops the programmes that ended before the DVR window starts. */
    fun modifyEpgList(dvrStartTimeUTC: Long) {
        epgList.removeAll { it.endTime <= dvrStartTimeUTC }
    }

    fun currentLiveItem(): EpgItem = epgList.firstOrNull { it.isLive } ?: EpgItem(JSONObject())

    fun currentLivePosition(): Int = epgList.indexOfFirst { it.isLive }

    /** The programme being watched: the one marked playing, else an empty item. */
    fun currentPlayingItem(): EpgItem = epgList.firstOrNull { it.isPlaying } ?: EpgItem(JSONObject())

    fun getItemPosition(item: EpgItem): Int = epgList.indexOf(item)

    /** The programme after [item], or an empty item when [item] is the last or not in the guide. */
    fun getNextItem(item: EpgItem): EpgItem =
        getItemPosition(item).takeIf { it >= 0 }?.let { epgList.getOrNull(it + 1) } ?: EpgItem(JSONObject())
}
