/*
 * Credit entry read from a menu JSON object: key, text and value strings, plus the pageUrl and
 * click data parsed by the base item.
 */
package com.jalnovan.twelvePlusCore.model.items

import com.jalnovan.kscore.helpers.Utils
import org.json.JSONObject

class CreditItem(menuObject: JSONObject) : BaseItem(menuObject) {
    val key: String = Utils.getJsonStringValue(menuObject, "key")
    val text: String = Utils.getJsonStringValue(menuObject, "text")
    val value: String = Utils.getJsonStringValue(menuObject, "value")
}
