/*
 * Serves as the base page model: initCurrent copies shared fields from page JSON into current and
 * rebuilds the ad settings object, while source is only reset by clearSource. The subclasses shown
 * override initCurrent and call super first.
 */
package com.jalnovan.twelvePlusCore.model.pages

import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.twelvePlusCore.Core
import com.jalnovan.twelvePlusCore.model.Hero
import java.io.Serializable
import org.json.JSONObject

open class Page : Serializable {
    var hero: Hero = Hero(JSONObject())
    var source = PageParams()
    var current = PageParams()
    var makoCatDfp = MakoCatDFP()

    open fun initCurrent(json: JSONObject) {
        current.lastUpdate = Utils.getJsonStringValue(json, "lastUpdate")
        current.timestamp = Utils.getJsonLongValue(json, "timestamp")
        current.friendlyUrl = Utils.getJsonStringValue(json, "friendlyUrl")
        current.channelName = Utils.getJsonStringValue(json, "channelName")
        val channelVcmId = Utils.getJsonStringValue(json, "channelVcmId")
        // A blank channelVcmId falls back to channelId.
        current.channelVcmId =
            if (channelVcmId.isBlank()) Utils.getJsonStringValue(json, "channelId") else channelVcmId
        current.sch = Utils.getJsonStringValue(json, "sch")
        val vcmId = Utils.getJsonStringValue(json, "vcmId")
        // vcmId is tried under three spellings in order, vcmId, vcmID, then vcmid, and the first
        // non-blank value is kept.
        current.vcmId = when {
            vcmId.isBlank() -> Utils.getJsonStringValue(json, "vcmID")
            else -> vcmId
        }
        current.vcmId =
            if (current.vcmId.isBlank()) Utils.getJsonStringValue(json, "vcmid") else current.vcmId
        current.pageUrl = Utils.getJsonStringValue(json, "pageUrl")
        current.pageType = Utils.getJsonStringValue(json, "pageType")
        current.mako_ref_comp = Utils.getJsonStringValue(json, "mako_ref_comp")
        val makoDFPObj = Utils.getJsonObject(json, "makoCatDFP")
        // preload is read from the page JSON itself, not from the makoCatDFP object, and defaults
        // to true.
        makoCatDfp = MakoCatDFP(makoDFPObj, preload = Utils.getJsonBooleanValue(json, "preload", true))
    }

    fun clearSource() {
        source = PageParams()
    }

    data class MakoCatDFP(
        val jsonObject: JSONObject = JSONObject(),
        val defaultIU: String = Core.appData.secondaryIU,
        val preload: Boolean = true
    ) : Serializable {
        /**
         * Computed once at construction from jsonObject and defaultIU, so later changes to appData
         * do not alter it.
         */
        val iu = createIU()
        val cust_params: JSONObject = Utils.getJsonObject(jsonObject, "cust_params")
        private fun createIU(): String {
            val prefix = addSlash(Utils.getJsonStringValue(jsonObject, "iu"))
            // A non-blank "iu" such as "a" becomes "a/" plus the interstitial ad unit, and a blank
            // one yields defaultIU alone.
            return if (prefix.isBlank()) defaultIU else prefix + Core.appData.interstitialAdUnit
        }

        private fun addSlash(value: String): String {
            return if (value.isBlank()) "" else if (!value.endsWith("/")) "$value/" else value
        }
    }
}
