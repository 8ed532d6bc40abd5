/*
 * Builds Author values from feed JSON: a name plus the author image's theme, which ThemeFactory
 * parses from the nested authorImageTheme object.
 */
package com.jalnovan.kscore.feed.model

import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.theme.Theme
import com.jalnovan.kscore.theme.ThemeFactory
import org.json.JSONArray
import org.json.JSONObject

data class Author(val author: String = "",
                  val authorImageTheme: Theme = Theme()
)

class AuthorFactory {
    companion object {
        fun createAuthorFromJson(json: JSONObject): Author {
            return Author(
                Utils.getJsonStringValue(json, "author"),
                ThemeFactory.createThemeFromJson(Utils.getJsonObject(json, "authorImageTheme"))
            )
        }

        /**
         * Entries that are not objects are skipped.
         */
        fun createListOfAuthorsFromJsonArray(jsonArray: JSONArray): List<Author> {
            // mapNotNull drops every entry that is not an object, so [{…}, 5, {…}] yields two
            // authors and the list can be shorter than the array.
            return (0 until jsonArray.length()).mapNotNull { i -> jsonArray.optJSONObject(i)?.let { createAuthorFromJson(it) } }
        }
    }
}
