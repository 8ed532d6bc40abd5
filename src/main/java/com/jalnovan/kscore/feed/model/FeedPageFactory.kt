/*
 * Builds a FeedPage from a channel JSON object by reading its header fields through Utils and
 * turning its "shorts" array into FeedItems. createPageFromJson reads the scalar fields, hands the
 * ad configuration object to MakoCatDFPFactory, then calls createListOfItems for the items. That
 * loop skips entries rejected by Utils.isNotEmpty and entries whose conversion throws, so one bad
 * item does not abort the page.
 */
package com.jalnovan.kscore.feed.model

import com.jalnovan.kscore.helpers.MakoCatDFPFactory
import com.jalnovan.kscore.helpers.Utils
import org.json.JSONObject

class FeedPageFactory {
    companion object {

        fun createEmptyList(): MutableList<FeedItem> {
            return mutableListOf()
        }

        fun createListOfItems(componentObj: JSONObject): MutableList<FeedItem> {
            val itemsArray = Utils.getJsonArray(componentObj, "shorts")
            val list = createEmptyList()
            if (Utils.isNotEmpty(itemsArray)) {
                for (i in 0 until itemsArray.length()) {
                    try {
                        // optJSONObject gives null for an element that is not an object, so it is
                        // swapped for an empty object and the isNotEmpty check decides.
                        val item = itemsArray.optJSONObject(i) ?: JSONObject()
                        if (Utils.isNotEmpty(item)) {
                            list.add(FeedItemFactory.createFeedItemFromJson(item))
                        }
                    } catch (e:Exception) {
                        // An exception from one item drops only that item and moves on to the next
                        // index.
                        continue
                    }
                }
            }
            return list
        }

        fun createPageFromJson(json: JSONObject): FeedPage {
            val channelName = Utils.getJsonStringValue(json, "channelName")
            val lastUpdate = Utils.getJsonStringValue(json, "lastUpdate")
            val timestamp = Utils.getJsonLongValue(json, "timestamp")
            val logo = Utils.getJsonStringValue(json, "headerLogo")
            val channelKey = Utils.getJsonStringValue(json, "channelVcmId")
            // 60 and true are passed as fallback values for these two keys.
            val historyFilterDays = Utils.getJsonIntValue(json, "historyFilterDays", 60)
            val random = Utils.getJsonBooleanValue(json, "random", true)
            val makoCatDFP = MakoCatDFPFactory.createMakoCatDFPFromJson(Utils.getJsonObject(json, "makoCatDFP"), channelName)
            val list = createListOfItems(json)
            return FeedPage(
                lastUpdate,
                timestamp,
                list,
                logo,
                channelName,
                channelKey,
                historyFilterDays,
                random,
                makoCatDFP
            )
        }
    }
}
