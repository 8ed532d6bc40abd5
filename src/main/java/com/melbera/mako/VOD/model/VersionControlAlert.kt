/*
 * Reads a mandatory and an optional version alert, each from its own sub-object. Every
 * VersionControlItem copies its text fields with Utils defaults: maxAppVersion falls back to "0"
 * as text. isEmpty tells callers whether its sub-object had content.
 */
package com.melbera.mako.VOD.model

import com.jalnovan.kscore.helpers.Utils

import java.io.Serializable

import org.json.JSONObject

class VersionControlAlert(jsonObject: JSONObject) {
    val mandatory: VersionControlItem =
        VersionControlItem(Utils.getJsonObject(jsonObject, "mandatory"))
    val optional: VersionControlItem =
        VersionControlItem(Utils.getJsonObject(jsonObject, "optional"))

    class VersionControlItem(jsonObject: JSONObject) : Serializable {

        // Worked out once at construction from the sub-object as passed in.
        val isNotEmpty = Utils.isNotEmpty(jsonObject)
        val isEmpty = !isNotEmpty

        val maxAppVersion = Utils.getJsonStringValue(jsonObject, "maxAppVersion", "0")
        val icon = Utils.getJsonStringValue(jsonObject, "icon")
        val title = Utils.getJsonStringValue(jsonObject, "title")
        val subtitle = Utils.getJsonStringValue(jsonObject, "subtitle")
        val cancelButton = Utils.getJsonStringValue(jsonObject, "cancelButton")
        val updateButton = Utils.getJsonStringValue(jsonObject, "updateButton")
        // Read as an int through Utils; the default on absence depends on Utils.getJsonIntValue.
        val daysToDisplayAgain = Utils.getJsonIntValue(jsonObject, "daysToDisplayAgain")

    }
}
