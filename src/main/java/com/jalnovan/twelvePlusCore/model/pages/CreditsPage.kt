/*
 * Reads the shared Page fields, then turns each object in the "seasons" array into a CreditsSeason
 * menu item.
 */
package com.jalnovan.twelvePlusCore.model.pages

import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.twelvePlusCore.model.menuItems.CreditsSeason
import com.jalnovan.twelvePlusCore.model.menuItems.MenuItem
import org.json.JSONObject

class CreditsPage : Page() {
    val seasons = ArrayList<MenuItem>()

    override fun initCurrent(json: JSONObject) {
        super.initCurrent(json)
        val arr = Utils.getJsonArray(json, "seasons")
        if (Utils.isNotEmpty(arr)) {
            val len = arr.length()
            for (j in 0 until len) {
                try {
                    // Entries that are not objects, or that throw while parsing, are dropped
                    // silently; an absent or empty array leaves seasons unchanged.
                    seasons.add(CreditsSeason(arr[j] as JSONObject))
                } catch (ignored: Exception) {
                }
            }
        }
    }
}
