/*
 * Holds one settings entry whose string properties are each read once from the wrapped JSONObject
 * at construction; optString yields an empty string for a missing key.
 */
package com.melbera.mako.VOD.model.settings

import java.io.Serializable

import org.json.JSONObject

/**
 * Only jsonObject is a constructor property, so equals, hashCode and copy use it alone.
 */
data class SettingsObject(val jsonObject: JSONObject) : Serializable {


    var displayName: String = jsonObject.optString("displayName")

    var link: String = jsonObject.optString("link")

    var to: String = jsonObject.optString("to")

    var subject: String = jsonObject.optString("subject")

    var icon: String = jsonObject.optString("icon")

    var type: String = jsonObject.optString("type")

    var buttonTag: String = jsonObject.optString("buttonTag")

}
