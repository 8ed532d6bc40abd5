/*
 * Rebuilds the TV menu on each call and records the position of its "specificEpisode" item.
 */
package com.jalnovan.twelvePlusCore.model.pages

import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.twelvePlusCore.model.menuItems.ShowMenuItem
import org.json.JSONObject

class ShowPageTv : ShowPage() {
    var playMenuIndex = -1

    override fun initCurrent(json: JSONObject) {
        super.initCurrent(json)

        menuItems.clear()
        // -1 means no "specificEpisode" item was found. With several matches, the last index wins.
        playMenuIndex = -1
        val jsonMenu = Utils.getJsonArray(json, "menu")
        if (Utils.isNotEmpty(jsonMenu)) {
            for (i in 0 until jsonMenu.length()) {
                val menuItem = ShowMenuItem(jsonMenu.get(i) as JSONObject)
                if (menuItem.id == "specificEpisode") playMenuIndex = i
                menuItems.add(menuItem)
            }
        }
    }
}
