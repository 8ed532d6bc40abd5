/*
 * Builds the season list for an all-episodes page from JSON once the shared Page fields are read,
 * and records whether seasons should be shown, which defaults to true.
 */
package com.jalnovan.twelvePlusCore.model.pages

import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.twelvePlusCore.model.menuItems.AllEpisodesSeason
import com.jalnovan.twelvePlusCore.model.menuItems.MenuItem
import org.json.JSONObject

class AllEpisodesPage : Page() {
    val seasons = ArrayList<MenuItem>()
    var showSeasons = true

    override fun initCurrent(json: JSONObject) {
        super.initCurrent(json)
        showSeasons = Utils.getJsonBooleanValue(json, "showSeasons", true)
        // Cleared first so that calling init again replaces the seasons instead of appending to
        // them.
        seasons.clear()
        val arr = Utils.getJsonArray(json, "seasons")
        if (Utils.isNotEmpty(arr)) {
            val len = arr.length()
            for (j in 0 until len) {
                try {
                    // An entry that is not an object, or whose constructor throws, is skipped
                    // while the rest still load.
                    seasons.add(AllEpisodesSeason(arr[j] as JSONObject))
                } catch (ignored: Exception) {
                }
            }
        }
        else
            // Without a seasons list the page itself describes the single season
            seasons.add(AllEpisodesSeason(json))

    }
}
