/*
 * Fills an ads report map from an ad JSON object and then hands it on for I/O. Shared page-view
 * parameters are set first, and only entries whose reportValue is still CustomReportValue.none are
 * then visited. Each handled key copies the matching JSON string when it is non-blank, and
 * otherwise leaves the entry at none. Keys with no branch become CustomReportValue.error if they
 * are mandatory. The map is changed in place and then passed to reportDisplayAdsIo on the IO
 * dispatcher.
 */
package com.jalnovan.kscore.ksmeasurements.vm

import android.util.Log
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksmeasurements.helpers.CustomReportValue
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaMapFactory
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.EnumMap

//Build Event
suspend fun CoreViewModel.reportDisplayAdsFill(
    reportMap: EnumMap<Name, SchemaObject>,
    domoAdJson: JSONObject
) {

    setDomoPageViewParams(reportMap)

    // The keys are collected before the loop, so values written below don't change which keys are
    // visited, and any entry that already holds a value at this point is skipped.
    val displayAdKeys = reportMap.filter { element ->
        element.value.reportValue == CustomReportValue.none
    }.keys

    for (key in displayAdKeys) {
        when (key) {
            Name.creative_advertiser_id -> {
                val value = Utils.getJsonStringValue(
                    domoAdJson,
                    "creative_advertiser_id"
                )
                // A blank result leaves the entry at none instead of storing an empty string.
                if (value.isNotBlank()) {
                    SchemaMapFactory.setReportValue(reportMap, key, value)
                }
            }

            Name.campaign_id -> {
                val value = Utils.getJsonStringValue(domoAdJson, "campaign_id")
                if (value.isNotBlank()) {
                    SchemaMapFactory.setReportValue(reportMap, key, value)
                }
            }

            Name.creative_id -> {
                val value = Utils.getJsonStringValue(domoAdJson, "creative_id")
                if (value.isNotBlank()) {
                    SchemaMapFactory.setReportValue(reportMap, key, value)
                }
            }

            // network ignores the JSON and is always set to the literal "dfp".
            Name.network -> {
                SchemaMapFactory.setReportValue(reportMap, key, "dfp")
            }

            Name.type -> {
                val value = Utils.getJsonStringValue(domoAdJson, "type")
                if (value.isNotBlank()) {
                    SchemaMapFactory.setReportValue(reportMap, key, value)
                }
            }

            Name.sub_type -> {
                val value = Utils.getJsonStringValue(domoAdJson, "sub_type")
                if (value.isNotBlank()) {
                    SchemaMapFactory.setReportValue(reportMap, key, value)
                }
            }

            Name.error_message -> {
                val value = Utils.getJsonStringValue(domoAdJson, "error_message")
                if (value.isNotBlank()) {
                    SchemaMapFactory.setReportValue(reportMap, key, value)
                }
            }

            Name.error_code -> {
                val value = Utils.getJsonStringValue(
                    domoAdJson,
                    "error_code"
                )
                if (value.isNotBlank()) {
                    SchemaMapFactory.setReportValue(reportMap, key, value)
                }
            }

            else -> {
                Log.d("unsuccessful", "reportAd: Unhandled ADS key = $key: ")
                // This checks again that the entry is still none. Only mandatory entries are set
                // to error, and optional ones stay none.
                if (reportMap[key]?.reportValue == CustomReportValue.none) {
                    if (reportMap[key]?.mandatory == true) {
                        SchemaMapFactory.setReportValue(
                            reportMap,
                            key,
                            CustomReportValue.error
                        )
                    }
                }
            }
        }
    }

    // This runs after every key is handled, so the I/O step sees the finished map.
    withContext(Dispatchers.IO) {
        reportDisplayAdsIo(reportMap)
    }
}
