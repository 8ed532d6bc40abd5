/*
 * Builds a page-view report for the given timestamp, applies the shared and page-specific
 * parameters, and reports it on the IO dispatcher. If prepareReport returns an empty map, nothing
 * happens.
 */
package com.jalnovan.kscore.ksmeasurements.vm

import android.util.Log
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.EnumMap

suspend fun CoreViewModel.reportPv(
    timeStamp: Long,
    isRefreshed: Boolean,
    isCommercial: Boolean,
    isInterstitial: Boolean
) {
    // Unlike the ads path, no interstitial flag is passed here, so isInterstitial only reaches
    // setPageParams.
    val reportMap: EnumMap<Name, SchemaObject> = KsCoreManager.prepareReport(
        EventType.page_view,
        timeStamp
    )
    if (reportMap.isNotEmpty()) {
        setDomoPageViewParams(reportMap)
        setPageParams(
            reportMap,
            isRefreshed,
            isCommercial,
            isInterstitial
        )
        Log.d("checkReportPv", "reportPv: report")
        withContext(Dispatchers.IO) {
            reportPvAwait(reportMap)
        }
    }
}
