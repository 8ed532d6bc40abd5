/*
 * Reads one routing rule from JSON: a screen name turned into a PageType, plus a list of patterns,
 * each with an expression and an iu string. A missing or unknown screen falls back to
 * PageType.NONE. A missing patterns array gives an empty list.
 */
package com.melbera.mako.VOD.model

import com.melbera.mako.VOD.utils.managers.RoutingManager.PageType
import com.jalnovan.kscore.helpers.Utils

import org.json.JSONArray
import org.json.JSONObject

class Routing(json: JSONObject) {
    var screen: PageType
    var patterns: ArrayList<Pattern>

    init {
        // valueOf needs an exact, case-sensitive enum name; "Foo" throws and is caught below,
        // giving NONE.
        screen = try {
            PageType.valueOf(
                Utils.getJsonStringValue(
                    json,
                    "screen",
                    PageType.NONE.toString()
                )
            )
        } catch (e: Exception) {
            PageType.NONE
        }

        patterns = ArrayList()
        val patternsArray: JSONArray = json.optJSONArray("patterns") ?: JSONArray()
        if (Utils.isNotEmpty(patternsArray)) {
            for (i in 0 until patternsArray.length()) {
                val obj = patternsArray.optJSONObject(i)
                val pattern = Pattern(obj)
                patterns.add(pattern)
            }
        }

    }

    class Pattern constructor(json: JSONObject) {
        /**
         * optString yields an empty string when the key is absent.
         */
        val expression: String = json.optString("pattern")
        val iu: String = json.optString("iu")
    }
}
