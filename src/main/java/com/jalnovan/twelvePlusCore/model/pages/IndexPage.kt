/*
 * Holds an index page's items, loaded by initCurrent from "items", and its genre menu, loaded
 * separately by initMenu from "menuItems".
 */
package com.jalnovan.twelvePlusCore.model.pages

import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.twelvePlusCore.model.items.Item
import com.jalnovan.twelvePlusCore.model.menuItems.Genre
import com.jalnovan.twelvePlusCore.model.menuItems.MenuItem
import org.json.JSONObject

class IndexPage : Page() {
    var indexItems = ArrayList<Item>()
    val genres = ArrayList<MenuItem>()

    override fun initCurrent(json: JSONObject) {
        super.initCurrent(json)
        indexItems.clear()
        val arr = Utils.getJsonArray(json, "items")
        for (i in 0 until arr.length()) {
            try {
                val item = Item(arr[i] as JSONObject)
                // The index is the position in the JSON array, so skipped bad entries leave gaps:
                // if entry 1 fails, the kept items carry 0 and 2.
                item.index = i
                indexItems.add(item)
            } catch (ignored: Exception) {
            }
        }
    }

    fun initMenu(json: JSONObject) {
        // This also overwrites the shared current fields with values from the menu JSON.
        super.initCurrent(json)
        genres.clear()
        val arr = Utils.getJsonArray(json, "menuItems")
        if (Utils.isNotEmpty(arr)) {
            for (i in 0 until arr.length()) {
                try {
                    genres.add(Genre(arr[i] as JSONObject))
                } catch (ignored: Exception) {
                }
            }
        }
    }
}
