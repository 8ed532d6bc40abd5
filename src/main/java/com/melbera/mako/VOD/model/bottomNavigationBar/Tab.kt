/*
 * Holds one bottom-bar tab's text fields, each read with optString, so a missing key gives an
 * empty string.
 */
package com.melbera.mako.VOD.model.bottomNavigationBar

import com.melbera.mako.VOD.controller.fragments.mainFragments.CustomFragment
import java.io.Serializable
import org.json.JSONObject

class Tab(jsonObject: JSONObject) : Serializable {

    var title=""
    var id=""
    var action=""
    var icon: String=""
    var view=""
    var headerTitle=""
    var order=0
    /**
     * Initialised with the other declarations, before init runs.
     */
    val buttonTag = jsonObject.optString("buttonTag")
    /**
     * order and fragments are not read from JSON here. They stay 0 and an empty mutable list
     * unless changed later.
     */
    val fragments = arrayListOf<CustomFragment>()

    init {
        title=jsonObject.optString("title")
        id=jsonObject.optString("id")
        action=jsonObject.optString("action")
        icon=jsonObject.optString("icon")
        view=jsonObject.optString("view")
        headerTitle=jsonObject.optString("headerTitle")
    }
}
