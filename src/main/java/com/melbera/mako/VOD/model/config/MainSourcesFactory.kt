/*
 * Builds a MainSources from a parsed JSON configuration object. Each string field is read by key
 * through the kscore Utils helpers, and the nested "pages" object is passed to PagesFactory. The
 * results then go positionally into the MainSources constructor.
 */
package com.melbera.mako.VOD.model.config

import com.melbera.mako.VOD.model.Pages
import com.melbera.mako.VOD.model.PagesFactory
import com.jalnovan.kscore.helpers.Utils.getJsonObject
import com.jalnovan.kscore.helpers.Utils.getJsonStringValue
import org.json.JSONObject

class MainSourcesFactory {
    companion object {
        /**
         * Reads the given object in one pass and keeps no state, so it can be called again on
         * another config.
         */
        fun createSourcesFromJson(jsonObject: JSONObject): MainSources {
            val ksCoreConfig = getJsonStringValue(jsonObject, "ksCoreConfig")
            val baseUrl = getJsonStringValue(jsonObject, "baseUrl")
            val pages: Pages = PagesFactory.createPagesFromJson(getJsonObject(jsonObject, "pages"))
            // The JSON key here is "settings", not "settingsUrl", so renaming either side breaks
            // this mapping.
            val settingsUrl = getJsonStringValue(jsonObject, "settings")
            val getHistory = getJsonStringValue(jsonObject, "getHistory")
            val addHistory = getJsonStringValue(jsonObject, "addHistory")
            val gdt = getJsonStringValue(jsonObject, "gdt")
            val entitlements = getJsonStringValue(jsonObject, "entitlements")
            val routing = getJsonStringValue(jsonObject, "routing")
            val sendLog = getJsonStringValue(jsonObject, "sendLog")
            val reportAppUsage = getJsonStringValue(jsonObject, "reportAppUsage")
            val setPushTags = getJsonStringValue(jsonObject, "setPushTags")
            val live = getJsonStringValue(jsonObject, "live")
            val isAbroad =  getJsonStringValue(jsonObject, "isAbroad")
            val userGroup = getJsonStringValue(jsonObject, "userGroup")
            // This key is the snake_case "event_schemas", unlike the camelCase keys around it.
            val eventSchemas = getJsonStringValue(jsonObject, "event_schemas")
            val ipService = getJsonStringValue(jsonObject, "ipService")
            val eventSchemasFallback = getJsonStringValue(jsonObject, "eventSchemasFallback")
            val initSessionFallback = getJsonStringValue(jsonObject, "initSessionFallback")
            val errorEventEndpoint = getJsonStringValue(jsonObject, "errorEventEndpoint")
            val externalEvents = getJsonStringValue(jsonObject, "externalEvents")

            // The arguments are positional, so they must follow the constructor's declared order
            // (baseUrl before ksCoreConfig), not the read order above, and swapping two String
            // arguments would still compile.
            return MainSources(baseUrl, ksCoreConfig, pages, settingsUrl, getHistory, addHistory, gdt, entitlements, routing, sendLog, reportAppUsage, setPushTags, live,
                isAbroad, userGroup, eventSchemas, ipService, eventSchemasFallback, initSessionFallback, errorEventEndpoint, externalEvents)
        }
    }
}
