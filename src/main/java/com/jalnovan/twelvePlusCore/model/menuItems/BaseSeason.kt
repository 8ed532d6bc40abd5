/*
 * Base for season menu entries, which shows the season title as the button text.
 */
package com.jalnovan.twelvePlusCore.model.menuItems

import com.jalnovan.kscore.helpers.Utils

import org.json.JSONObject

open class BaseSeason(menuObject: JSONObject) : MenuItem(menuObject) {
    /**
     * True when menuObject has at least one key.
     */
    val isNotEmpty = menuObject.length() != 0
    var current = Utils.getJsonBooleanValue(jsonObject, "current")
    /**
     * Falls back to "title" when "seasonTitle" is blank.
     */
    var seasonTitle = Utils.getJsonStringValue(jsonObject, "seasonTitle").ifBlank {
        Utils.getJsonStringValue(jsonObject, "title")
    }

    init {
        buttonText = seasonTitle
    }
}
