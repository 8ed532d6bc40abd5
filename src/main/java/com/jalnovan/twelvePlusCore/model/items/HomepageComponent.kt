/*
 * Homepage row parsed from a lobby component JSON object: layout, pid, ordering title and
 * position, a page URL, and a list of homepage items built from its items array. promoData is not
 * read from the JSON and stays null until something assigns it.
 */
package com.jalnovan.twelvePlusCore.model.items

import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.user.model.PromoAd
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

open class HomepageComponent(lobbyComponentObj: JSONObject) : Serializable {
    var componentLayout = Utils.getJsonStringValue(lobbyComponentObj, "componentLayout")
    val pid = Utils.getJsonStringValue(lobbyComponentObj, "pid")
    val title = Utils.getJsonStringValue(lobbyComponentObj, "orderingTitle")
    var orderingLocation: Int = Utils.getJsonIntValue(lobbyComponentObj, "orderingLocation", -1)
    val lobbyItems = ArrayList<HomepageItem>()
    var promoData: PromoAd? = null
    val componentPromoUrl = Utils.getJsonStringValue(lobbyComponentObj, "pageUrl", "")

    init {
        val jsonArray: JSONArray = Utils.getJsonArray(lobbyComponentObj, "items")
        if (Utils.isNotEmpty(jsonArray)) {
            for (i in 0 until jsonArray.length()) {
                // Each element is cast and parsed on its own, so an entry that is not an object,
                // or whose item construction throws, is dropped while the rest still load.
                try {
                    val itemObject = jsonArray.get(i) as JSONObject
                    val item = HomepageItem(itemObject)
                    lobbyItems.add(item)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Taken from System.nanoTime when construction reaches this line, which is after the items are
     * parsed.
     */
    val id = System.nanoTime()
}
