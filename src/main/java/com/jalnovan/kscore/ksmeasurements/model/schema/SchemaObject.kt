package com.jalnovan.kscore.ksmeasurements.model.schema

import com.jalnovan.kscore.ksmeasurements.helpers.CustomReportValue
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import java.util.EnumMap
import org.json.JSONObject

/**
 * One field of an event schema: its value (a CustomReportValue until filled), whether the
 * schema requires it, the nested fields of an object field, and the item spec of a list field.
 */
data class SchemaObject(
    val reportValue: Any = CustomReportValue.none,
    val mandatory: Boolean = false,
    val schema: EnumMap<Name, SchemaObject>? = null,
    val items: JSONObject? = null
)

/**
 * An event of the schema: whether it is reported, its fields, and the URLs it is sent to.
 */
data class Event(
    val enabled: Boolean,
    val schema: EnumMap<Name, SchemaObject>?,
    val endpoints: List<String>
)
