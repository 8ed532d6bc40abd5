/*
 * Season entry that adds channel fields and an analytics page-view object adjusted for the user's
 * region.
 */
package com.jalnovan.twelvePlusCore.model.menuItems

import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.twelvePlusCore.Core

import org.json.JSONObject

open class Season(menuObject: JSONObject) : BaseSeason(menuObject) {
    var channelId = Utils.getJsonStringValue(jsonObject, "channelId")
    var sch = Utils.getJsonStringValue(jsonObject, "sch")
    var channelName = Utils.getJsonStringValue(jsonObject, "channelName")
    /**
     * The object is changed in place. For example, with {"israel":true,"international":false} and
     * isAbroad true, is_blocked_content becomes false, and the key is removed if the region key is
     * missing.
     */
    val domoPageView = Utils.getJsonObject(menuObject, "domoPageView").let {
        // keep only the blocked-content value for the user's region
        it.put(
            "is_blocked_content", Utils.getJsonObject(it, "is_blocked_content").opt(
                if (Core.appData.isAbroad) "international" else "israel")
        )
        // This put returns the object itself, so domoPageView holds the changed JSONObject.
        it.put("page_url", Utils.encodeOnce(Utils.getJsonStringValue(it, "page_url")))

    }
}
