/*
 * Turns a JSON array into a list of SettingsObject entries, one per element and in array order;
 * isReady reports whether at least one entry was parsed.
 */
package com.melbera.mako.VOD.model.settings

import com.jalnovan.kscore.helpers.Utils

import org.json.JSONArray
import org.json.JSONObject

class Settings(array: JSONArray) {

    var items = arrayListOf<SettingsObject>()

    init {
        if (Utils.isNotEmpty(array)) {
            for (i in 0 until array.length()) {
                val jsonObject: JSONObject = array.optJSONObject(i)
                items.add(SettingsObject(jsonObject))
            }
        }
    }

    fun isReady(): Boolean {
        return items.isNotEmpty()
    }

}
