package com.jalnovan.kscore.ksmeasurements.model.item

/**
 * A failed request as the error event reports it: HTTP code (0 when no reply came), time taken in
 * milliseconds, the URL, the body that was sent, and the failure text.
 */
data class ErrorItem(
    val responseCode: Int,
    val responseTime: Long,
    val endpointUrl: String,
    val payloadDataJson: String?,
    val errorMessage: String
)
