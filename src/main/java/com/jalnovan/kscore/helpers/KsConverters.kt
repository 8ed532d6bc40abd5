/*
 * Converts feed-table columns to and from strings for Room. FeedItemType and Place are stored by
 * name, while themes and author lists are written through themeToJson. On reading, the parsed JSON
 * is handed to ThemeFactory or AuthorFactory, and text that fails to parse becomes an empty JSON
 * object or array instead of an exception.
 */
package com.jalnovan.kscore.helpers

import androidx.room.TypeConverter
import com.jalnovan.kscore.feed.model.Author
import com.jalnovan.kscore.feed.model.AuthorFactory
import com.jalnovan.kscore.feed.model.FeedItemFactory
import com.jalnovan.kscore.feed.model.Place
import com.jalnovan.kscore.theme.Theme
import com.jalnovan.kscore.theme.ThemeFactory
import org.json.JSONArray
import org.json.JSONObject

/**
 * Room type converters of the feed table. Themes and authors are stored as JSON text in the keys
 * their factories read, so '' (the migration default) reads back as Theme() and an empty list.
 */
class KsConverters {

    @TypeConverter
    fun fromFeedItemType(type: FeedItemType): String = type.name

    /**
     * Reading goes through FeedItemFactory.stringToFeedItem rather than enum valueOf, so that
     * factory decides what unknown names map to.
     */
    @TypeConverter
    fun toFeedItemType(value: String): FeedItemType = FeedItemFactory.stringToFeedItem(value)

    @TypeConverter
    fun fromThemeString(theme: Theme): String = themeToJson(theme).toString()

    @TypeConverter
    fun fromStringToTheme(value: String): Theme = ThemeFactory.createThemeFromJson(toJsonObject(value))

    @TypeConverter
    fun fromAuthorListToString(authors: List<Author>): String = JSONArray(authors.map {
        // Each author is an object with "author" and "authorImageTheme", the theme built by the
        // same themeToJson used for theme columns.
        JSONObject().put("author", it.author).put("authorImageTheme", themeToJson(it.authorImageTheme))
    }).toString()

    @TypeConverter
    fun fromStringToAuthorList(value: String): List<Author> =
        AuthorFactory.createListOfAuthorsFromJsonArray(try { JSONArray(value) } catch (e: Exception) { JSONArray() })

    @TypeConverter
    fun fromPlace(place: Place): String = place.name

    /**
     * An unknown name falls back to Place.none, where Place.valueOf would throw.
     */
    @TypeConverter
    fun toPlace(value: String): Place = Place.entries.firstOrNull { it.name == value } ?: Place.none

    private fun toJsonObject(value: String): JSONObject = try { JSONObject(value) } catch (e: Exception) { JSONObject() }

    private fun themeToJson(theme: Theme): JSONObject = with(theme) {
        // Each Theme field must be read back by ThemeFactory under the same key, or it is lost on
        // reload.
        JSONObject().put("text", text).put("timestamp", timestamp).put("url", url).put("textColor", textColor)
            .put("backgroundColor", backgroundColor).put("outline", outline).put("markedCharacters", markedCharacters)
            .put("stripColor", stripColor).put("markerColor", markerColor).put("picUrl", picUrl)
            .put("openIn", openIn).put("domoClick", domoClick)
    }
}
