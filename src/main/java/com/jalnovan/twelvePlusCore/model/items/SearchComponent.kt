/*
 * Builds one search-results row from a lobby component JSON object: it reads the row's title,
 * layout, ordering data and the "items" array, and turns each usable item into an ImageItem. Each
 * item gets the row's layout and ordering fields, and the search query is added into its click
 * data. Items that cannot be parsed are left out without notice.
 */
package com.jalnovan.twelvePlusCore.model.items

import android.util.Log

import com.jalnovan.kscore.helpers.Utils

import org.json.JSONObject

class SearchComponent(lobbyComponentObj: JSONObject, val index: Int, val query: String = "") {
    var title: String = Utils.getJsonStringValue(lobbyComponentObj, "orderingTitle")
    var componentLayout: String = Utils.getJsonStringValue(lobbyComponentObj, "componentLayout")
    var mako_ref_comp: String = Utils.getJsonStringValue(lobbyComponentObj, "mako_ref_comp")
    val orderingLocation: Int = Utils.getJsonIntValue(lobbyComponentObj, "orderingLocation", -1)
    val items: ArrayList<Item> = arrayListOf()
    /**
     * Taken from the clock when the object is created, not from the JSON, so two rows built from
     * the same JSON still get different ids.
     */
    val id = System.nanoTime()

    /**
     * Runs after the property initializers above, so componentLayout, mako_ref_comp and
     * orderingLocation are already read when they are copied onto each item.
     */
    init {
        Utils.getJsonArray(lobbyComponentObj, "items").also {
            if(Utils.isNotEmpty(it)) {
                for (i in 0 until it.length()) {
                    // An element that is not a JSONObject, or that makes ImageItem throw, is
                    // skipped, but i still counts raw array positions, so item indexes can have
                    // gaps.
                    try {
                        it.get(i).let { itemObj ->
                            ImageItem(itemObj as JSONObject).let { item ->
                                item.index = i
                                item.rowIndex = index
                                item.componentLayout = componentLayout
                                item.mako_ref_comp = mako_ref_comp
                                item.orderingLocation = orderingLocation

                                try{
                                    // If clickItem is not valid JSON, the error is only logged and
                                    // the item is still added with its clickItem unchanged.
                                    item.clickItem = JSONObject(item.clickItem)
                                        .put("search_query", Utils.encodeOnce(query)).toString()
                                }
                                catch (e: Exception) {
                                    Log.d("checkDomoClick", "$e")
                                }

                                items.add(item)
                            }
                        }
                    } catch (_: Exception) {
                    }
                }
            }
        }
    }
}
