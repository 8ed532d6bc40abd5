/*
 * Menu entry for a genre, which shows its title as the button text.
 */
package com.jalnovan.twelvePlusCore.model.menuItems

import com.jalnovan.kscore.helpers.Utils

import org.json.JSONObject

open class Genre(menuObject: JSONObject): MenuItem(menuObject) {
    var title = Utils.getJsonStringValue(jsonObject, "title")
    var pageType = Utils.getJsonStringValue(jsonObject, "pageType")
    var mako_ref_comp = Utils.getJsonStringValue(jsonObject, "mako_ref_comp")

    init {
        buttonText = title
        // Keeps a page URL that MenuItem already set and falls back to the "url" key only when it
        // is blank.
        if (pageUrl.isBlank())
            pageUrl = Utils.getJsonStringValue(jsonObject, "url")

    }
}
