/*
 * Fills the page-view map and calls reportEvents once the filling has finished.
 */
package com.jalnovan.kscore.ksmeasurements.vm

import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaObject
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import java.util.EnumMap

//Report and Await
internal suspend fun CoreViewModel.reportPvAwait(reportMap: EnumMap<Name, SchemaObject>) {
    // Because async is followed straight away by await, reportPvFill runs to completion before
    // reportEvents starts.
    coroutineScope {
        async {
            reportPvFill(reportMap)
        }.await()
    }
    reportEvents()
}
