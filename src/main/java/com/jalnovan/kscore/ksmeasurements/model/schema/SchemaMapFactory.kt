package com.jalnovan.kscore.ksmeasurements.model.schema

import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksmeasurements.helpers.CustomReportValue
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import java.util.EnumMap
import org.json.JSONObject

class SchemaMapFactory {
    companion object {
        fun createEmptyMap() = EnumMap<Name, SchemaObject>(Name::class.java)

        /**
         * Each key of `json` that is a Name becomes a field: {"mandatory": Boolean, "value": a
         * preset value, "schema": nested fields, "items": list item spec}. Other keys are skipped.
         */
        fun createMapFromJson(json: JSONObject): EnumMap<Name, SchemaObject> {
            val map = createEmptyMap()
            json.keys().forEach { key ->
                val name = runCatching { Name.valueOf(key) }.getOrNull() ?: return@forEach
                val field = Utils.getJsonObject(json, key)
                map[name] = SchemaObject(
                    reportValue = if (field.isNull("value")) CustomReportValue.none else field.get("value"),
                    mandatory = Utils.getJsonBooleanValue(field, "mandatory"),
                    schema = field.optJSONObject("schema")?.let { createMapFromJson(it) },
                    items = field.optJSONObject("items")
                )
            }
            return map
        }

        /**
         * Replaces the field's entry with a copy holding `value`, so a map cloned from a stored
         * schema never writes into it. A key the schema lacks is not added.
         */
        fun setReportValue(map: EnumMap<Name, SchemaObject>, key: Name, value: Any) {
            map[key]?.let { map[key] = it.copy(reportValue = value) }
        }

        @JvmName("setReportValueOf")
        fun EnumMap<Name, SchemaObject>.setReportValue(key: Name, value: Any) =
            setReportValue(this, key, value)

        /**
         * Copies every key of `json` that names a field of the map.
         */
        fun setReportValues(map: EnumMap<Name, SchemaObject>, json: JSONObject) {
            json.keys().forEach { key ->
                val name = runCatching { Name.valueOf(key) }.getOrNull() ?: return@forEach
                if (!json.isNull(key)) setReportValue(map, name, json.get(key))
            }
        }

        /**
         * The body sent to an endpoint: fields still `none` are left out, `force_error` is sent
         * as "error", `error` too when the field is mandatory (left out otherwise), and a field
         * with nested fields becomes an object of them.
         */
        fun createPayload(map: EnumMap<Name, SchemaObject>): Map<String, Any> {
            val payload = LinkedHashMap<String, Any>()
            map.forEach { (name, field) ->
                val value: Any? = when {
                    field.reportValue == CustomReportValue.none ->
                        field.schema?.let { createPayload(it) }?.takeIf { it.isNotEmpty() }
                    field.reportValue == CustomReportValue.force_error -> "error"
                    field.reportValue == CustomReportValue.error -> "error".takeIf { field.mandatory }
                    else -> field.reportValue
                }
                value?.let { payload[name.name] = it }
            }
            return payload
        }
    }
}
