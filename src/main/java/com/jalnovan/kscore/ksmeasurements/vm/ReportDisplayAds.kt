/*
 * Starts an ads report by building a report map for the ads event with the JSON's
 * is_interstitial_ad flag (false when absent), then fills it on the Default dispatcher.
 */
package com.jalnovan.kscore.ksmeasurements.vm

import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun CoreViewModel.reportDisplayAds(
    domoAdJson: JSONObject
) {
    val reportMap = KsCoreManager.prepareReport(
        EventType.ads,
        System.currentTimeMillis(),
        domoAdJson.optBoolean(
            "is_interstitial_ad",
            false
        )
    )
    // An empty report map means nothing is reported.
    if (reportMap.isNotEmpty()) {
        withContext(Dispatchers.Default) {
            reportDisplayAdsFill(reportMap, domoAdJson)
        }
    }
}
