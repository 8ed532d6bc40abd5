package com.jalnovan.kscore.ksmeasurements.vm

import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.ksmeasurements.helpers.CustomReportValue
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaMapFactory
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaObject
import java.util.EnumMap
import org.json.JSONObject

/**
 * Events whose values arrive ready as JSON (clicks, web-view bridge events): the schema of the
 * event type is filled from the JSON and sent.
 */
object RepositoryReportHandler {

    /** The page view's fields first, then the event's own JSON over them. */
    fun genericReportBlock(type: EventType, timeStamp: Long, vm: CoreViewModel, json: JSONObject) {
        val reportMap = KsCoreManager.prepareReport(type, timeStamp)
        if (reportMap.isEmpty()) return
        vm.setDomoPageViewParams(reportMap)
        fillAndSend(type, reportMap, json)
    }

    fun sendClickReportBlock(timeStamp: Long, domoClick: JSONObject) {
        val reportMap = KsCoreManager.prepareReport(EventType.click, timeStamp)
        if (reportMap.isNotEmpty()) fillAndSend(EventType.click, reportMap, domoClick)
    }

    /** Mandatory fields the JSON leaves unset are sent as error. */
    private fun fillAndSend(type: EventType, reportMap: EnumMap<Name, SchemaObject>, json: JSONObject) {
        SchemaMapFactory.setReportValues(reportMap, json)
        reportMap.filterValues { it.reportValue == CustomReportValue.none && it.mandatory }.keys.forEach {
            SchemaMapFactory.setReportValue(reportMap, it, CustomReportValue.error)
        }
        KsCoreManager.report(type, reportMap)
    }
}
