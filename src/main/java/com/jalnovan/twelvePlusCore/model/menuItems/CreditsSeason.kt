/*
 * A season that also parses its "credits" array into CreditItems and skips entries that are not
 * JSON objects.
 */
package com.jalnovan.twelvePlusCore.model.menuItems

import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.twelvePlusCore.model.items.CreditItem

import org.json.JSONObject

class CreditsSeason : Season {
    constructor(menuObject: JSONObject) : super(menuObject) {
        val creditsJson = Utils.getJsonArray(jsonObject, "credits")
        for (i in 0 until creditsJson.length()) {
            try {
                val credit = creditsJson[i] as JSONObject
                credits.add(CreditItem(credit))
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Already initialized when the constructor body fills it, since class-body initializers run
     * first.
     */
    val credits = arrayListOf<CreditItem>()
}
