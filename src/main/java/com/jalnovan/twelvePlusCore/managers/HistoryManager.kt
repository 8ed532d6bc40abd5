/*
 * Keeps a watch history in memory, keyed by item VCM id, and syncs it with a server. getHistory
 * downloads the account's list and, when the reply is a JSON object, clears and refills the map
 * through initHistory. saveAndReportItem posts one entry and then stores it locally, and
 * saveAndReportNextEpisode builds that entry from a page lookup. The read members filter or sort
 * the map's values and fall back to an item built from empty JSON when nothing matches.
 */
package com.jalnovan.twelvePlusCore.managers

import android.util.ArrayMap
import android.util.Log
import com.jalnovan.kscore.helpers.NetworkManager
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.user.UserManager
import com.jalnovan.twelvePlusCore.Core
import com.jalnovan.twelvePlusCore.model.items.HistoryItem
import com.jalnovan.twelvePlusCore.model.items.ImageItem
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class HistoryManager {

    /**
     * Keyed by itemVcmId, so a later save with the same id replaces the earlier entry.
     */
    val historyItems = ConcurrentHashMap<String, HistoryItem>()

    val historyItemsComp: List<HistoryItem> get() {

        return historyItems.values
            .asSequence()
            .filter {
                // Elapsed milliseconds are compared directly with historyDays, so that setting
                // acts as a millisecond window.
                !it.fullyWatched && System.currentTimeMillis() - it.statusDatetime < Core.appData.historyDays
            }
            .sortedByDescending {
                it.statusDatetime
            }
            .distinctBy {
                it.programId
            }
            .take(Core.appData.historyItems).toList()
    }

    /**
     * With an empty map this gives an item built from empty JSON instead of null.
     */
    val lastWatched get() = historyItems.values.maxByOrNull { it.statusDatetime } ?: HistoryItem(
        JSONObject()
    )

    suspend fun getHistory(): NetworkResponse {
        val url = Core.appData.getHistory.replace("%DEVICE_ID%", Core.appData.deviceId)
            .replace("%ACCOUNT_ID%", UserManager.getAccountIdOrNull() ?: "")
        val networkResult: NetworkResponse = NetworkManager.get(url, Core.appData.requestTimeout)
        if (networkResult is NetworkResponse.ResponseJSONObject) {
            initHistory(networkResult.response)
        }
        return networkResult
    }

    private suspend fun initHistory(response: JSONObject) {
        // Clearing first means the reply replaces the old history instead of merging with it.
        clear()
        // withContext returns only after the launched child finishes, so getHistory returns with
        // the map already filled.
        withContext(Dispatchers.Default) {
            launch {
                try {
                    val array = Utils.getJsonArray(response, "vods")
                    if (Utils.isNotEmpty(array)) {
                        for (index in 0 until array.length()) {
                            // Each entry has its own try, so a malformed entry is skipped and the
                            // rest are still stored.
                            try {
                                saveHistoryItemLocally(HistoryItem(array[index] as JSONObject))
                            } catch (_: Exception) {
                            }
                        }
                    }
                } catch (_: Exception) {
                }
            }
        }
    }

    suspend fun saveAndReportItem(historyItem: JSONObject) {
        // withContext waits for the launched post to complete, so the local save below runs only
        // after the post call returns.
        withContext(Dispatchers.IO) {
            launch {
                val params = ArrayMap<String, Any>()
                params["json"] = historyItem.toString()
                Log.d("checkHistory", "saveAndReportItem params = $params")
                val url = Core.appData.addHistory.replace("%DEVICE_ID%", Core.appData.deviceId)
                    .replace("%ACCOUNT_ID%", UserManager.getAccountIdOrNull() ?: "")
                NetworkManager.post(url, params)
            }
        }
        saveHistoryItemLocally(HistoryItem(historyItem))
    }

    suspend fun saveAndReportNextEpisode(pageUrl: String) {
        Log.d("checkHistory", "saveAndReportNextEpisode")
        if (pageUrl.isBlank()) return
        var historyUrl = Core.appData.baseUrl.replace("%PAGE_URL%", pageUrl)
        // Without a query string yet, the first parameter has to start with '?'
        if (!historyUrl.contains("?")) {
            historyUrl = historyUrl.replaceFirst("&", "?")
        }
        val networkResult: NetworkResponse = NetworkManager.get(historyUrl)
        if (networkResult is NetworkResponse.ResponseJSONObject) {
            networkResult.response.let { root ->
                val videoObject = Utils.getJsonObject(root, "vod")
                val video = ImageItem(videoObject)
                val historyObject = Utils.getJsonObject(root, "historyObject")
                if (Utils.isNotEmpty(historyObject)) {
                    // Copies identifying fields from the vod object and stamps the current time,
                    // so the new entry ranks newest in history queries.
                    historyObject.put("itemVcmId", video.itemVcmId)
                    historyObject.put("channelId", video.channelId)
                    historyObject.put("galleryChannelId", video.galleryChannelId)
                    historyObject.put("aIL", video.aIL)
                    historyObject.put("aINT", video.aINT)
                    historyObject.put("statusDatetime", System.currentTimeMillis())

                    saveAndReportItem(historyObject)
                }
            }
        }
    }

    fun saveHistoryItemLocally(item: HistoryItem) {
        historyItems.put(item.itemVcmId, item)
    }

    fun getHistoryItemByVcmId(vcmId: String) = historyItems[vcmId] ?: HistoryItem(JSONObject())

    /**
     * Returns false early for a blank id or an empty map; otherwise it relies on the empty
     * fallback item failing isNotEmpty.
     */
    fun itemExists(vcmId: String) = !vcmId.isBlank() && historyItems.isNotEmpty() &&
            getHistoryItemByVcmId(vcmId).isNotEmpty()

    fun getLatestHistoryItemByProgramId(programId: String): HistoryItem {

        return historyItems.values
            .asSequence()
            .filter {
                it.programId == programId
            }
            .maxByOrNull {
                it.statusDatetime
            } ?: HistoryItem(JSONObject())
    }

    fun clear() = historyItems.clear()
}
