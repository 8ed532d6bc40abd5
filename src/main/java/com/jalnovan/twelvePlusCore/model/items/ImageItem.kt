/*
 * Image-backed item that reads channel, program, schedule, promo, caption and layout strings from
 * the item JSON on top of Item. domoPlay is transient, so this class's own serialization hooks
 * save it as a string; they run in addition to BaseItem's hooks.
 */
package com.jalnovan.twelvePlusCore.model.items

import com.jalnovan.kscore.helpers.Utils
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import org.json.JSONObject

open class ImageItem(itemObject: JSONObject) : Item(itemObject) {
    var channelId = Utils.getJsonStringValue(jsonObject, "channelId")
    var galleryChannelId: String = Utils.getJsonStringValue(jsonObject, "galleryChannelId")
    /**
     * Falls back to channelId when programId is blank, so an entry with only a channel still has a
     * program id.
     */
    var programId = Utils.getJsonStringValue(jsonObject, "programId")
        .ifBlank { channelId }
    var sch: String = Utils.getJsonStringValue(jsonObject, "sch")
    var iPromoType: String = Utils.getJsonStringValue(jsonObject, "iPromoType")
    var isLive = Utils.getJsonBooleanValue(jsonObject, "isLive")
    var reduceLogo = Utils.getJsonStringValue(jsonObject, "reduceLogo")
    var programName: String = Utils.getJsonStringValue(jsonObject, "programName")
    /**
     * Each @ becomes a spaced bullet, e.g. "Drama@Comedy" becomes "Drama ∙ Comedy".
     */
    var extraInfo: String = Utils.getJsonStringValue(jsonObject, "extraInfo").replace("@", " \u2219 ")
    var caption: String = Utils.getJsonStringValue(jsonObject, "caption")
    var subtitle: String = Utils.getJsonStringValue(jsonObject, "subtitle")
    var shortsLogoUrl = Utils.getJsonStringValue(jsonObject, "logo")
    var teaserLocation = Utils.getJsonIntValue(jsonObject, "teaserLocation", -1)
    /**
     * rowIndex, orderingLocation, componentLayout and mako_ref_comp are not read from the JSON;
     * they start at these defaults.
     */
    var rowIndex: Int = 0
    var duration = Utils.getJsonStringValue(jsonObject, "duration")
    var orderingLocation: Int = -1
    var componentLayout: String = ""
    var mako_ref_comp: String = ""
    @Transient var domoPlay: JSONObject = Utils.getJsonObject(jsonObject, "domoPlay")

    /**
     * True when Utils.isNotEmpty accepts the source JSON or any of the listed strings is
     * non-blank.
     */
    fun isNotEmpty(): Boolean {
        return Utils.isNotEmpty(jsonObject) || channelId.isNotBlank() || galleryChannelId.isNotBlank() || programId.isNotBlank() || subtitle.isNotBlank() || extraInfo.isNotBlank() || sch.isNotBlank()
    }

    fun isEmpty(): Boolean {
        return !isNotEmpty()
    }

    private fun writeObject(out: ObjectOutputStream) { out.defaultWriteObject(); out.writeObject(domoPlay.toString()) }

    private fun readObject(input: ObjectInputStream) { input.defaultReadObject(); domoPlay = JSONObject(input.readObject() as String) }
}
