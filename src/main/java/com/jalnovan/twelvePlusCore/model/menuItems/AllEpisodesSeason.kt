/*
 * A season that also parses its "vods" array into ImageItems, numbering each one by its position
 * in the array and skipping elements that fail to parse.
 */
package com.jalnovan.twelvePlusCore.model.menuItems

import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.twelvePlusCore.model.items.ImageItem

import org.json.JSONObject

class AllEpisodesSeason : Season {
    constructor(menuObject: JSONObject) : super(menuObject) {
        val vodsJson = Utils.getJsonArray(menuObject, "vods")
        for (i in 0 until vodsJson.length()) {
            try {
                val vod = vodsJson.getJSONObject(i)
                vods.add(ImageItem(vod).also { it.index = i })
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Initialized before the constructor body runs, because the secondary constructor's body comes
     * after all class-body initializers.
     */
    val vods = arrayListOf<ImageItem>()
}
