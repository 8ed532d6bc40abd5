/*
 * Builds FeedItem values from JSON text or a JSONObject, reading flat fields through Utils helpers
 * and handing nested parts to the link, video, theme and author factories. Text input is parsed
 * first and then takes the same path as a JSONObject. Any exception on that text path yields a
 * default FeedItem instead of propagating.
 */
package com.jalnovan.kscore.feed.model

import android.util.Log
import com.jalnovan.kscore.helpers.FeedItemType
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.theme.ThemeFactory
import org.json.JSONObject

class FeedItemFactory {
    companion object {
        /**
         * Enum valueOf matches names exactly and is case-sensitive, so any string that is not a
         * constant name becomes FeedItemType.none.
         */
        fun stringToFeedItem(value: String): FeedItemType {
            try {
                return FeedItemType.valueOf(value)
            } catch (e: Exception) {
                return FeedItemType.none
            }
        }

        /**
         * The catch covers both malformed text and any exception thrown while building from the
         * parsed object, logging the message each time.
         */
        fun createFeedItemFromString(feedItemJson: String): FeedItem {
            return try {
                val jsonObject = JSONObject(feedItemJson)
                createFeedItemFromJson(jsonObject)
            } catch (e: Exception) {
                Log.e("FeedItemError", "Failed to parse feed item JSON: ${e.message}")
                FeedItem()
            }
        }

        fun createFeedItemFromJson(json: JSONObject): FeedItem {
            val vcmId = Utils.getJsonStringValue(json, "vcmId")
            // The type string goes through stringToFeedItem, so an unrecognised value becomes none
            // rather than failing the whole item.
            val type = stringToFeedItem(Utils.getJsonStringValue(json, "type"))

            val publishDate = Utils.getJsonLongValue(json, "publishDate")
            val updateDate = Utils.getJsonLongValue(json, "updateDate")

            val thumbnailUrl = Utils.getJsonStringValue(json, "firstFrameImage")
            val description = Utils.getJsonStringValue(json, "description")

            val shareUrl = Utils.getJsonStringValue(json, "shareUrl")
            val feedUrl = Utils.getJsonStringValue(json, "feedUrl")

            val importance = Utils.getJsonIntValue(json, "importance")
            val title = Utils.getJsonStringValue(json, "title")
            val promoTag = Utils.getJsonStringValue(json, "promoTag")

            // Fall back to the item itself when the nested object is missing or empty
            val externalLinkObject = Utils.getJsonObject(json, "externalLink")
            val externalLink = ExternalLinkFactory.createFromJson(if (Utils.isNotEmpty(externalLinkObject)) externalLinkObject else json)

            val videoObject = Utils.getJsonObject(json, "video")
            // Same fallback as the link: without a non-empty video object, VideoFactory reads its
            // fields from the top-level item.
            val video = VideoFactory.createVideoFromJson(if (Utils.isNotEmpty(videoObject)) videoObject else json)

            // Unlike link and video, the theme gets no fallback to the top-level object.
            val flach = ThemeFactory.createThemeFromJson(Utils.getJsonObject(json, "flach"))

            val authorsArray = Utils.getJsonArray(json, "authors")
            var authors = AuthorFactory.createListOfAuthorsFromJsonArray(authorsArray)
            // When the array yields no authors, one author is built from the item itself, so
            // authors is never empty after this point.
            if (authors.isEmpty()) {
                authors = listOf(AuthorFactory.createAuthorFromJson(json))
            }

            // savedDate and progress are always set to zero here, whatever the JSON holds.
            return FeedItem(
                vcmId = vcmId,
                type = type,
                firstFrameImage = thumbnailUrl,
                publishDate = publishDate,
                updateDate = updateDate,
                title = title,
                description = description,
                shareUrl = shareUrl,
                feedUrl = feedUrl,
                importance = importance,
                savedDate = 0,
                progress = 0,
                promoTag = promoTag,
                externalLink = externalLink,
                video = video,
                flach = flach,
                authors = authors
            )
        }
    }
}
