/*
 * Theme is an immutable banner value whose fields all default to blank, false or zero.
 * ThemeFactory fills it from a feed JSON object, reading every key through the Utils helpers,
 * which decide what a missing or mistyped key turns into.
 */
package com.jalnovan.kscore.theme

import com.jalnovan.kscore.helpers.Utils
import org.json.JSONObject

/**
 * The "flach" banner of a feed item: its text and link, colors and marked characters.
 */
data class Theme(
    val text: String = "",
    val timestamp: Long = 0L,
    val url: String = "",
    val textColor: String = "",
    val backgroundColor: String = "",
    val outline: Boolean = false,
    val markedCharacters: String = "",
    val stripColor: String = "",
    val markerColor: String = "",
    val picUrl: String = "",
    val openIn: String = "",
    val domoClick: String = ""
)

/**
 * Holds no state; its companion offers the builder, so callers use
 * ThemeFactory.createThemeFromJson without making an instance.
 */
class ThemeFactory {
    companion object {
        /** Keys are the Theme field names; "domoClick" may be an object or a string. */
        fun createThemeFromJson(json: JSONObject) = Theme(
            text = Utils.getJsonStringValue(json, "text"),
            timestamp = Utils.getJsonLongValue(json, "timestamp"),
            url = Utils.getJsonStringValue(json, "url"),
            textColor = Utils.getJsonStringValue(json, "textColor"),
            backgroundColor = Utils.getJsonStringValue(json, "backgroundColor"),
            outline = Utils.getJsonBooleanValue(json, "outline"),
            markedCharacters = Utils.getJsonStringValue(json, "markedCharacters"),
            stripColor = Utils.getJsonStringValue(json, "stripColor"),
            markerColor = Utils.getJsonStringValue(json, "markerColor"),
            picUrl = Utils.getJsonStringValue(json, "picUrl"),
            openIn = Utils.getJsonStringValue(json, "openIn"),
            domoClick = Utils.getJsonStringValue(json, "domoClick")
        )
    }
}
