/*
 * Show menu entry with ids and a channel, whose button text comes straight from the "buttonText"
 * key.
 */
package com.jalnovan.twelvePlusCore.model.menuItems

import com.jalnovan.kscore.helpers.Utils

import org.json.JSONObject

open class ShowMenuItem(menuObject: JSONObject) : MenuItem(menuObject) {
    val id = Utils.getJsonStringValue(jsonObject, "id")
    val makoRefComp = Utils.getJsonStringValue(jsonObject, "makoRefComp")
    val vcmId = Utils.getJsonStringValue(jsonObject, "vcmid")
    val channelId = Utils.getJsonStringValue(jsonObject, "channelId")

    init {
        // Unlike Genre and BaseSeason, the label is not derived from a title.
        buttonText = Utils.getJsonStringValue(jsonObject, "buttonText")
    }
}
