/*
 * Builds the bottom navigation bar model from a JSON object: two colour strings plus one Tab per
 * entry of the "tabs" array. isReady reports whether any tab was parsed.
 */
package com.melbera.mako.VOD.model.bottomNavigationBar

import com.jalnovan.kscore.helpers.Utils
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

class Footer(val jsonObject: JSONObject) : Serializable {

    var backgroundColor: String? = ""
    var selectedColor: String? = ""
    var tabs = arrayListOf<Tab>()

    init {
        backgroundColor=jsonObject.optString("backgroundColor")
        selectedColor=jsonObject.optString("selectedColor")

        // A missing or non-array "tabs" key becomes an empty array, so no tabs are added and
        // isReady returns false.
        val tabsArray = jsonObject.optJSONArray("tabs") ?: JSONArray()
        var len = tabsArray.length()
        if (Utils.isNotEmpty(tabsArray)) {
            for (i in 0 until len) {
                val item = tabsArray.optJSONObject(i)
                tabs.add(Tab(item))
            }
        }
    }

    fun isReady(): Boolean = !tabs.isEmpty()
}
