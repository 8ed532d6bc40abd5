package com.jalnovan.kscore.ksmeasurements.model.schema

import com.jalnovan.kscore.helpers.Utils
import org.json.JSONObject

class EventFactory {
    companion object {
        /**
         * Reads {"enabled", "endpoints": [url, ...], "schema": {...}}. An empty object is a
         * disabled event; "enabled" defaults to true otherwise.
         */
        fun createEventFromJson(json: JSONObject): Event {
            val endpoints = Utils.getJsonArray(json, "endpoints").let { array ->
                (0 until array.length()).map { array.optString(it) }.filter { it.isNotBlank() }
            }
            return Event(
                enabled = Utils.isNotEmpty(json) && Utils.getJsonBooleanValue(json, "enabled", true),
                schema = json.optJSONObject("schema")?.let { SchemaMapFactory.createMapFromJson(it) },
                endpoints = endpoints
            )
        }
    }
}
