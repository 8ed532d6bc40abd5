package com.jalnovan.kscore.user.model

import com.jalnovan.kscore.helpers.Utils
import org.json.JSONObject

/**
 * A promo banner: open and closed images, its link and ad unit, and the click reports of each
 * state.
 */
class PromoAd(json: JSONObject = JSONObject()) {
    val image = Utils.getJsonStringValue(json, "image")
    val imageClose = Utils.getJsonStringValue(json, "imageClose")
    val clickUrl = Utils.getJsonStringValue(json, "clickUrl")
    val iu = Utils.getJsonStringValue(json, "iu")
    val domoClick: JSONObject = Utils.getJsonObject(json, "domoClick")
    val domoClickClose: JSONObject = Utils.getJsonObject(json, "domoClickClose")

    fun isNotEmpty() = image.isNotBlank() || clickUrl.isNotBlank()
}
