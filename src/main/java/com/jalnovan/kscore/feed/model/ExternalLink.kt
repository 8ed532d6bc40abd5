/*
 * Parses an external link that may come either as a nested object with short key names or as the
 * long key names on the item itself.
 */
package com.jalnovan.kscore.feed.model

import com.jalnovan.kscore.helpers.Utils
import org.json.JSONObject

data class ExternalLink(val url: String = "",
                        val text: String = "",
                        val place: Place = Place.none,
                        val domoClick: String = ""
)

class ExternalLinkFactory {
    companion object {
        /**
         * Reads a nested "externalLink" object, or the item itself, whose keys are externalUrl,
         * externalText and externalUrlType.
         */
        fun createFromJson(json: JSONObject): ExternalLink {
            // Each field reads the short key first and falls back to the long key only when the
            // short one reads empty.
            val url = Utils.getJsonStringValue(json, "url").ifEmpty { Utils.getJsonStringValue(json, "externalUrl") }
            val text = Utils.getJsonStringValue(json, "text").ifEmpty { Utils.getJsonStringValue(json, "externalText") }
            val place = Utils.getJsonStringValue(json, "place").ifEmpty { Utils.getJsonStringValue(json, "externalUrlType") }
            // place must match an enum name exactly: "external" matches, but "External" or an
            // unknown value gives Place.none.
            return ExternalLink(url, text, Place.entries.firstOrNull { it.name == place } ?: Place.none, Utils.getJsonStringValue(json, "domoClick"))
        }
    }
}
