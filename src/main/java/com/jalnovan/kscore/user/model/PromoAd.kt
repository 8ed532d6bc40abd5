/*
 * A promo banner read once from JSON into read-only strings. It is Serializable with custom hooks
 * because JSONObject is not: the two click-report objects are transient and travel as JSON text.
 */
package com.jalnovan.kscore.user.model

import com.jalnovan.kscore.helpers.Utils
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import org.json.JSONObject

/**
 * A promo banner: open and closed images, its link and ad unit, and the click reports of each
 * state.
 */
class PromoAd(json: JSONObject = JSONObject()) : Serializable {
    val image = Utils.getJsonStringValue(json, "image")
    val imageClose = Utils.getJsonStringValue(json, "imageClose")
    val clickUrl = Utils.getJsonStringValue(json, "clickUrl")
    val iu = Utils.getJsonStringValue(json, "iu")
    @Transient var domoClick: JSONObject = Utils.getJsonObject(json, "domoClick")
        private set
    @Transient var domoClickClose: JSONObject = Utils.getJsonObject(json, "domoClickClose")
        private set

    /**
     * Present when it has an image or a link; imageClose and iu alone do not make it non-empty.
     */
    fun isNotEmpty() = image.isNotBlank() || clickUrl.isNotBlank()

    private fun writeObject(out: ObjectOutputStream) { out.defaultWriteObject(); out.writeObject(domoClick.toString()); out.writeObject(domoClickClose.toString()) }

    /**
     * Must read the two strings in the order writeObject wrote them: domoClick first, then
     * domoClickClose.
     */
    private fun readObject(input: ObjectInputStream) { input.defaultReadObject(); domoClick = JSONObject(input.readObject() as String); domoClickClose = JSONObject(input.readObject() as String) }
}
