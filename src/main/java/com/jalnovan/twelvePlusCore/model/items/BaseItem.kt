package com.jalnovan.twelvePlusCore.model.items

import com.jalnovan.kscore.helpers.Utils
import java.io.Serializable
import org.json.JSONObject

/**
 * Every item keeps its source JSON, and subclasses read their fields from it.
 */
open class BaseItem(val jsonObject: JSONObject) : Serializable {
    var pageUrl = Utils.getJsonStringValue(jsonObject, "pageUrl")
    var clickItem: String = Utils.getJsonStringValue(jsonObject, "domoClick")
}
