/*
 * Mobile show menu entry that also parses its episode list and credits into item lists while it is
 * being built.
 */
package com.jalnovan.twelvePlusCore.model.menuItems

import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.twelvePlusCore.model.items.CreditItem
import com.jalnovan.twelvePlusCore.model.items.ImageItem

import org.json.JSONObject

class ShowMenuItemMobile(menuObject: JSONObject) : ShowMenuItem(menuObject) {
    /**
     * Each ImageItem is numbered by its raw array position, so skipped elements leave gaps in the
     * indexes.
     */
    val vods = arrayListOf<ImageItem>().apply {
        Utils.getJsonArray(menuObject, "vods").also {
            for (i in 0 until it.length()) {
                try {
                    it.getJSONObject(i).also { vod ->
                        add(ImageItem(vod).also { item ->
                            item.index = i
                        })
                    }
                } catch (_: Exception) {
                }
            }
        }
    }


    /**
     * Reads the inherited jsonObject rather than menuObject. A credit that is not a JSONObject
     * fails the cast and is skipped.
     */
    val credits = arrayListOf<CreditItem>().apply {
        Utils.getJsonArray(jsonObject, "credits").also { creditsJson ->
            for (i in 0 until creditsJson.length()) {
                try {
                    creditsJson[i].also {
                        add(CreditItem(it as JSONObject))
                    }
                } catch (_: Exception) {
                }
            }
        }
    }

}
