/*
 * Fills a show page from JSON on top of the base page setup. The "vod" object becomes an image
 * item whose sch fills current.sch when that is blank. A history object, when present, is stamped
 * with that item's identifiers and the current time. The subclasses call this first and then fill
 * menuItems themselves.
 */
package com.jalnovan.twelvePlusCore.model.pages

import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.twelvePlusCore.model.items.ImageItem
import com.jalnovan.twelvePlusCore.model.menuItems.MenuItem
import org.json.JSONObject

open class ShowPage : Page() {
    var vodItem = ImageItem(JSONObject())
    var serviceHistoryItem: JSONObject = JSONObject()
    val menuItems = ArrayList<MenuItem>()

    override fun initCurrent(json: JSONObject) {
        super.initCurrent(json)
        vodItem = ImageItem(Utils.getJsonObject(json, "vod"))

        if (current.sch.isBlank()) {
            current.sch = vodItem.sch
        }

        serviceHistoryItem = Utils.getJsonObject(json, "historyObject")
        if (Utils.isNotEmpty(serviceHistoryItem)) {
            serviceHistoryItem.put("itemVcmId", vodItem.itemVcmId)
            serviceHistoryItem.put("channelId", vodItem.channelId)
            serviceHistoryItem.put("galleryChannelId", vodItem.galleryChannelId)
            serviceHistoryItem.put("aIL", vodItem.aIL)
            serviceHistoryItem.put("aINT", vodItem.aINT)
            // Epoch milliseconds of this call, so each re-init restamps the history object.
            serviceHistoryItem.put("statusDatetime", System.currentTimeMillis())
        }
    }
}
