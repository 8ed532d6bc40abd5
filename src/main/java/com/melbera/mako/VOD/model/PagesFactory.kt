/*
 * Builds Pages from JSON, reading the hp, search and indexMenu keys through Utils into the
 * matching fields.
 */
package com.melbera.mako.VOD.model

import com.jalnovan.kscore.helpers.Utils

import org.json.JSONObject

class PagesFactory {
    companion object {
        fun createPagesFromJson(jsonObject: JSONObject): Pages {
            return Pages(
                Utils.getJsonStringValue(jsonObject, "hp"),
                Utils.getJsonStringValue(jsonObject, "search"),
                Utils.getJsonStringValue(jsonObject, "indexMenu")
            )
        }
    }
}
